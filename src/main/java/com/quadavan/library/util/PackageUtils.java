package com.quadavan.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.UUID;

public class PackageUtils {

    /**
     * SharedPrefUtils key of the id made by getAppId.
     */
    private static final String APP_UNIQUE_ID = "app_unique_id";

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * versionName of this app, e.g. "2.0.4".
     */
    public static String getVersion(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * versionCode of this app, e.g. 204.
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * False for an empty package name.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the package's launcher activity in a new task; does nothing when it has none.
     */
    public static void startApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Random id of this installation, made on first use and kept in SharedPrefUtils, so it stays
     * the same until the app data is cleared.
     */
    public static String getAppId() {
        String id = SharedPrefUtils.get(APP_UNIQUE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharedPrefUtils.put(APP_UNIQUE_ID, id);
        }
        return id;
    }
}
