/*
 * Rebuilds a LoginUser from the extras of a login-result Intent, using extra keys prefixed with
 * the package name.
 */
package com.duowan.bbs.login;

import android.content.Intent;

public class LoginUtils {
    private static final String USER_ID = "com.duowan.bbs.login.USER_ID";
    private static final String USER_NAME = "com.duowan.bbs.login.USER_NAME";
    private static final String USER_COOKIE = "com.duowan.bbs.login.USER_COOKIE";
    private static final String YY_UID = "com.duowan.bbs.login.YY_UID";
    private static final String TOKEN = "com.duowan.bbs.login.TOKEN";

    public static LoginUser getLoginResultFromIntent(Intent data) {

        // USER_ID, USER_NAME and USER_COOKIE are required, and null is returned if any is missing.
        // YY_UID and TOKEN are optional and fall back to 0 and null.
        if (data == null
                || !data.hasExtra(USER_ID)
                || !data.hasExtra(USER_NAME)
                || !data.hasExtra(USER_COOKIE)) {
            return null;
        }

        int userId = data.getIntExtra(USER_ID, 0);
        String userName = data.getStringExtra(USER_NAME);
        String userCookie = data.getStringExtra(USER_COOKIE);
        long yyuid = data.getLongExtra(YY_UID, 0);
        String token = data.getStringExtra(TOKEN);

        return new LoginUser(userId, userName, userCookie, yyuid, token);
    }
}
