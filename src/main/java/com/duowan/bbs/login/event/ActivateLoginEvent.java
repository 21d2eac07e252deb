/*
 * A plain event object for a successful account activation. It carries the response entity plus
 * the yyuid and token, all set once in the constructor.
 */
package com.duowan.bbs.login.event;

import com.duowan.bbs.login.db.AuthGuestResponse;

/**
 * 论坛账号激活成功（activeUser）。带上激活返回的 Variables，以及第三方登录得到的 yyuid 和 token。
 */
public class ActivateLoginEvent {
    public AuthGuestResponse response;
    public long yyuid;
    public String token;

    public ActivateLoginEvent(AuthGuestResponse response, long yyuid, String token) {
        this.response = response;
        this.yyuid = yyuid;
        this.token = token;
    }
}
