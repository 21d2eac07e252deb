/*
 * Answers whether a user is signed in, using the app-wide uid and the stored login user, and
 * forwards login requests to the host app.
 */
package com.duowan.bbs.common;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.login.LoginStatus;
import com.quadavan.library.BaseApplication;

public class BBSApi {

    /**
     * 是否登录
     */
    public static boolean isLogin() {
        String uid = BaseApplication.APP_UID;
        // Short-circuits, so LoginStatus is consulted only for a non-empty uid other than "0".
        return !TextUtils.isEmpty(uid) && !"0".equals(uid) && LoginStatus.getLoginUser().isLogin();
    }

    public static void toLogin(Context context) {
        HostApi.toLogin(context, 0);
    }
}
