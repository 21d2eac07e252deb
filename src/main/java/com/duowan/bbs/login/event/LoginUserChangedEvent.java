/*
 * A plain event holder for the new LoginUser, set in the constructor and exposed as a public
 * field.
 */
package com.duowan.bbs.login.event;

import com.duowan.bbs.login.LoginUser;

/**
 * 论坛登录用户变化（登录、注销、恢复保存的用户）。
 */
public class LoginUserChangedEvent {
    public LoginUser loginUser;

    public LoginUserChangedEvent(LoginUser loginUser) {
        this.loginUser = loginUser;
    }
}
