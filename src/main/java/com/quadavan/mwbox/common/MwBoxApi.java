/*
 * Reads the current account from UserPrefs_, building a new UserPrefs_ on each call, and starts
 * the login screen.
 */
package com.quadavan.mwbox.common;

import android.content.Context;

import com.quadavan.mwbox.user.LoginActivity_;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

/**
 * 当前盒子账号的读取与登录入口；账号信息来自 UserPrefs。
 */
public class MwBoxApi {

    /**
     * 有保存的账号且不是游客。
     */
    public static boolean isLogin(Context context) {
        UserPrefs_ prefs = new UserPrefs_(context);
        // A guest session can have a positive id but a nonzero guest flag and counts as not logged
        // in; for example id 42 with guest 1 gives false.
        return prefs.id().get() > 0 && prefs.guest().get() == 0;
    }

    public static void toLogin(Context context) {
        LoginActivity_.intent(context).start();
    }

    /**
     * 盒子 uid，未登录为 0。
     */
    public static long getUid(Context context) {
        return new UserPrefs_(context).id().get();
    }

    public static long getYYUID(Context context) {
        return new UserPrefs_(context).yyuid().get();
    }

    public static String getNick(Context context) {
        return new UserPrefs_(context).nick().get();
    }
}
