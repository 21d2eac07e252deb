// Stand-in for Baidu push: the notification settings for pushed messages (stored only).
package com.baidu.android.pushservice;

import android.net.Uri;

public class BasicPushNotificationBuilder {
    int notificationFlags;
    int statusbarIcon;
    int notificationDefaults;
    long[] notificationVibrate;
    Uri notificationSound;

    public void setNotificationFlags(int flags) {
        notificationFlags = flags;
    }

    public void setStatusbarIcon(int icon) {
        statusbarIcon = icon;
    }

    public void setNotificationDefaults(int defaults) {
        notificationDefaults = defaults;
    }

    public void setNotificationVibrate(long[] vibrate) {
        notificationVibrate = vibrate;
    }

    public void setNotificationSound(Uri sound) {
        notificationSound = sound;
    }
}
