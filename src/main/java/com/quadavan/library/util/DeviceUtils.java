package com.quadavan.library.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    /**
     * SharedPrefUtils key of the token made by deviceToken.
     */
    private static final String DEVICE_TOKEN = "device_token";

    /**
     * Android's ANDROID_ID of this device and user; when the system gives none, deviceToken
     * stands in for it.
     */
    public static String uniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = deviceToken(context);
        }
        return id;
    }

    /**
     * Token the servers know this installation by: 32 hex digits, made once and kept in
     * SharedPrefUtils.
     */
    public static String deviceToken(Context context) {
        String token = SharedPrefUtils.get(DEVICE_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            SharedPrefUtils.put(DEVICE_TOKEN, token);
        }
        return token;
    }
}
