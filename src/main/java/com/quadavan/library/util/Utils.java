package com.quadavan.library.util;

import android.content.Context;

public class Utils {

    /**
     * versionName of this app, the same as PackageUtils.getVersion.
     */
    public static String getVersionName(Context context) {
        return PackageUtils.getVersion(context);
    }
}
