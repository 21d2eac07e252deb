package com.quadavan.library;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quadavan.library.event.OnForegroundEvent;

import de.greenrobot.event.EventBus;

/**
 * Base application of the apps built on this library. It holds the process-wide session values
 * (uid, token, cookie, ...) and the app settings read from the manifest meta-data.
 */
public class BaseApplication extends Application {

    /** meta-data keys in the manifest's application element */
    private static final String META_APP_ID = "APP_ID";
    private static final String META_CHANNEL = "UMENG_CHANNEL";
    private static final String META_PRODUCTION = "APP_PRODUCTION";

    public static BaseApplication app;

    /** 应用 id，数字字符串，如 "1001"；push job id 和 cookie appid 用它 */
    public static String APP_ID = "";
    /** 渠道名 */
    public static String APP_CHANNEL = "";
    /** false 时连接测试环境 */
    public static boolean APP_PRODUCTION = true;
    /** 可调试的包 (debuggable) */
    public static boolean APP_DEBUG = false;

    /** 当前用户 uid，数字字符串，"0" 表示没有用户 */
    public static String APP_UID = "0";
    public static String APP_TOKEN = "";
    /** 论坛登录 cookie，LoginController 维护 */
    public static String cookie = "";
    /** 游戏迷你号，0 表示未知 */
    public static long MINI;
    /** 当前聊天室 id，0 表示不在聊天室 */
    public static long groupId;

    /**
     * Activities started and not stopped yet; going from 0 to 1 means the app came to the
     * foreground.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        APP_DEBUG = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        readMetaData();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0) {
                    EventBus.getDefault().post(new OnForegroundEvent());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * A missing key keeps the default. aapt stores a numeric value as a number, so APP_ID is read
     * as an object and turned into a string.
     */
    private void readMetaData() {
        Bundle metaData;
        try {
            metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            throw new IllegalStateException(e);
        }
        if (metaData == null) {
            return;
        }
        if (metaData.containsKey(META_APP_ID)) {
            APP_ID = String.valueOf(metaData.get(META_APP_ID));
        }
        if (metaData.containsKey(META_CHANNEL)) {
            APP_CHANNEL = String.valueOf(metaData.get(META_CHANNEL));
        }
        APP_PRODUCTION = metaData.getBoolean(META_PRODUCTION, APP_PRODUCTION);
    }
}
