package com.duowan.bbs.login.event;

/**
 * 第三方登录流程结束。收到后登录页关闭并返回 RESULT_OK；isLogin 为 true 时提示登录成功。
 */
public class LoginEvent {
    public boolean isLogin;
}
