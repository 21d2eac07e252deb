package com.duowan.bbs.bbs;

import com.duowan.bbs.common.BBSApi;
import com.quadavan.library.BaseApplication;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.user.UserApi;

/** Test helper: logs a seeded box user in to the forum through the program's own verifyToken call. */
public final class ForumLogin {

    private ForumLogin() {
    }

    /** The list a BBsBaseListFragment shows (its protected items). */
    public static java.util.List<?> items(com.duowan.bbs.common.BBsBaseListFragment fragment) throws Exception {
        java.lang.reflect.Field f = com.duowan.bbs.common.BBsBaseListFragment.class.getDeclaredField("items");
        f.setAccessible(true);
        return (java.util.List<?>) f.get(fragment);
    }

    /** Like Stubs.waitUntil, but lets the main looper's clock run too, so frames (layout, binding) happen. */
    public static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        Stubs.waitUntil(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.call();
        });
    }

    public static void as(long uid) throws Exception {
        BaseApplication.APP_UID = String.valueOf(uid);
        BaseApplication.APP_TOKEN = "seedtoken" + uid;
        UserApi.bbsVerifyToken(50000000 + uid, "seedtoken" + uid, uid);
        Stubs.waitUntil(BBSApi::isLogin);
    }
}
