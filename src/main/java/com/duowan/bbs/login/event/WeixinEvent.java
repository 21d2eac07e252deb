package com.duowan.bbs.login.event;

import android.os.Bundle;

/**
 * 微信回调结果。code 为微信的 errCode；登录成功时 values 带 "code"，state 不符时带 "ex"。
 */
public class WeixinEvent {
    public Bundle values;
    public int code;
}
