package com.quadavan.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quadavan.library.BaseApplication;

import java.util.Locale;

public class NetworkUtils {

    /**
     * SharedPrefUtils key of the forum's current form hash (the formhash field of its responses).
     */
    private static final String FORM_HASH = "form_hash";

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when some network is connected.
     */
    public static boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", another connected type's name in lower case (e.g. "ethernet"), or "none".
     */
    public static String getType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return info.getTypeName().toLowerCase(Locale.US);
        }
    }

    /**
     * The form hash the forum sent last, stored under FORM_HASH; "" before any was stored.
     */
    public static String getFormHash() {
        return SharedPrefUtils.get(FORM_HASH, "");
    }
}
