package com.quadavan.mwbox.user;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginUser;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

/** Test helper: signs in as a seeded user (stubs/server/seed.json: uid 1000n, yyuid 5001000n, forum member 20000n). */
public final class SeedSession {

    private SeedSession() {
    }

    public static void login(int n) {
        long uid = 10000 + n, yyuid = 50010000 + n;
        String token = "seedtoken" + uid;
        new UserPrefs_(BaseApplication.app).edit().id().put(uid).yyuid().put(yyuid).token().put(token).guest().put(0).apply();
        UserApi.refreshPrefs();
        String cookie = StringUtils.getUserCookie("seedauth" + uid, "salt" + n, yyuid) + ";ouid=" + uid + ";otoken=" + token;
        LoginController.getInstance().login(new LoginUser(200000 + n, "user" + n, cookie, yyuid, token));
    }

    /** Lays the view out on a phone-sized screen and joins the texts it shows, for assertions. */
    public static String texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The view of that id in the newest window that holds one (a popup, a floating view). */
    public static View inWindows(int id) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View found = WindowManagerGlobal.getInstance().getRootView(names[i]).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
