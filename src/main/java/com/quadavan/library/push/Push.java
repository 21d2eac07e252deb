package com.quadavan.library.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quadavan.library.BaseApplication;

import java.util.UUID;

/**
 * Entry point of the websocket push. init stores the app id and server, start enables push and
 * starts the app's PushService through the action "ouj.service.PushJobService." + app id (the
 * same intent PushJobService fires), stop disables it, so the clients no longer reconnect.
 */
public class Push {

    public static boolean DEBUG = false;

    private static final String PREFS = "lib_push";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_SERVER = "server";
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_ENABLE = "enable";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @param server websocket address, e.g. ws://host; the clients append /connect?...
     */
    public static void init(Context context, String appId, String server) {
        DEBUG = BaseApplication.APP_DEBUG;
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit()
                .putString(KEY_APP_ID, appId)
                .putString(KEY_SERVER, server);
        // 每次安装生成一次，之后不变
        if (TextUtils.isEmpty(prefs.getString(KEY_PUSH_ID, null))) {
            editor.putString(KEY_PUSH_ID, UUID.randomUUID().toString());
        }
        editor.apply();
    }

    public static void start(Context context) {
        prefs(context).edit().putBoolean(KEY_ENABLE, true).apply();
        context.startService(serviceIntent(context));
    }

    /**
     * Called when the server says the account logged in elsewhere.
     */
    public static void stop(Context context) {
        prefs(context).edit().putBoolean(KEY_ENABLE, false).apply();
        context.stopService(serviceIntent(context));
    }

    public static boolean isEnable(Context context) {
        return prefs(context).getBoolean(KEY_ENABLE, false);
    }

    public static String getAppId(Context context) {
        return prefs(context).getString(KEY_APP_ID, null);
    }

    public static String getServer(Context context) {
        return prefs(context).getString(KEY_SERVER, null);
    }

    /**
     * Empty until init has run; the clients do not connect without it.
     */
    public static String getPushId(Context context) {
        return prefs(context).getString(KEY_PUSH_ID, null);
    }

    private static Intent serviceIntent(Context context) {
        Intent intent = new Intent("ouj.service.PushJobService." + getAppId(context));
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
