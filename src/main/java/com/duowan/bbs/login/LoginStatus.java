/*
 * Process-wide holder of the current LoginUser: only code in this package can replace it, and each
 * replacement is posted as a LoginUserChangedEvent on the default EventBus.
 */
package com.duowan.bbs.login;

import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.duowan.bbs.user.db.GetUserProfileVar;

import de.greenrobot.event.EventBus;

public class LoginStatus {
    private static LoginUser sLoginUser;

    public static GetUserProfileVar userInfo;

    public static LoginUser getLoginUser() {
        return sLoginUser;
    }

    static void setLoginUser(LoginUser user) {
        sLoginUser = user;
        EventBus.getDefault().post(new LoginUserChangedEvent(user));
    }
}
