// Stand-in for Baidu push: there is no push service here, so work never starts (not bound);
// the settings are kept.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";

    static BasicPushNotificationBuilder defaultBuilder;
    static int[] noDisturb;

    public static void resumeWork(Context context) {
        Log.i(TAG, "push service not bound");
    }

    public static void stopWork(Context context) {
    }

    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        noDisturb = new int[]{startHour, startMinute, endHour, endMinute};
    }

    public static void setDefaultNotificationBuilder(Context context, BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }
}
