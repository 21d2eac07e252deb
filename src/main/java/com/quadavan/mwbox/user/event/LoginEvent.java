/*
 * Event pairing a login-state flag with the authentication response, stored as passed with no null
 * check.
 */
package com.quadavan.mwbox.user.event;

import com.quadavan.mwbox.user.db.remote.AuthGuestResponse;

public class LoginEvent {
    public boolean isLogin;
    public AuthGuestResponse response;

    public LoginEvent(boolean isLogin, AuthGuestResponse response){
        this.isLogin = isLogin;
        this.response = response;
    }

}
