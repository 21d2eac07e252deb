/*
 * Sets up the push service for the app in four independent static calls that share no state. They
 * read a string from the manifest meta-data, pause or resume push delivery, set the quiet-hours
 * window, and install a notification builder. That builder's sound, vibration and lights are
 * chosen from stored message-alert preferences.
 */
package com.duowan.bbs.common.util;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.android.pushservice.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.quadavan.library.util.SharedPrefUtils;

public class PushUtils {
    public static final String TAG = PushUtils.class.getSimpleName();

    /**
     * Reads the app's own ApplicationInfo with GET_META_DATA and returns the string stored under
     * metaKey. It returns null when context or key is null, when the package has no meta-data,
     * when the key is absent, or when the lookup throws NameNotFoundException, which is swallowed.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }


    /**
     * true resumes push work and false stops it, both on the given context.
     */
    public static void enablePush(Context context, boolean enable) {
        if (enable) {
            PushManager.resumeWork(context);
        } else {
            PushManager.stopWork(context);
        }
    }


    /**
     * The window is given as start and end hour and minute. When on, 0:00 to 23:59 spans the whole
     * day. When off, start and end are both 0:00, giving a zero-length window.
     */
    public static void setNoDisturbMode(Context context, boolean noDisturbMode) {
        int startHour, startMinute,endHour, endMinute;
        if (noDisturbMode) {
            startHour = 0;
            startMinute = 0;
            endHour = 23;
            endMinute = 59;
        } else {
            startHour = 0;
            startMinute = 0;
            endHour = 0;
            endMinute = 0;
        }
        PushManager.setNoDisturbMode(context.getApplicationContext(), startHour, startMinute, endHour, endMinute);
    }

    /**
     * Notifications built here clear themselves when tapped and show the app's own icon in the
     * status bar.
     */
    public static void setNotificationBuilder(Context context) {
        BasicPushNotificationBuilder notificationBuilder = new BasicPushNotificationBuilder();
        notificationBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        notificationBuilder.setStatusbarIcon(context.getApplicationInfo().icon);

        // Branches are tested in order and the first match wins. bbs_message_alert defaults to
        // false, while voice and vibration default to true. So with no stored values the second
        // branch applies and gives DEFAULT_ALL. Example: voice true and vibration false fail
        // branch two and land in branch three.
        if (SharedPrefUtils.get("bbs_message_alert", false)) {
            notificationBuilder.setNotificationDefaults(Notification.DEFAULT_LIGHTS);
        } else if (SharedPrefUtils.get("bbs_message_alert_voice", true) && SharedPrefUtils.get("bbs_message_alert_vibration", true)) {
            notificationBuilder.setNotificationDefaults(Notification.DEFAULT_ALL);
        } else if (SharedPrefUtils.get("bbs_message_alert_voice", true)) {
            notificationBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            // A one-element pattern {0} has a delay and no on-segment, so sound plays without a
            // vibrate pulse.
            notificationBuilder.setNotificationVibrate(new long[]{0});
        } else if (SharedPrefUtils.get("bbs_message_alert_vibration", true)) {
            // Reached when voice is off and vibration is on. The sound is
            // cleared and the vibrate default is kept.
            notificationBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            notificationBuilder.setNotificationSound(null);
        } else {
            // Neither sound nor vibration: only lights remain.
            notificationBuilder.setNotificationDefaults(Notification.DEFAULT_LIGHTS);
            notificationBuilder.setNotificationSound(null);
        }
        // Preferences are read only at this point, so a later change to them takes effect only
        // after this method runs again.
        PushManager.setDefaultNotificationBuilder(context, notificationBuilder);
    }

}
