package com.quadavan.mwbox.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the float window on while the setting is on: each start shows the small window unless a
 * float window is already up. The caller removes the windows before it stops the service.
 */
public class FloatWindowService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!MyWindowManager.isWindowShowing()) {
            MyWindowManager.createSmallWindow(getApplicationContext());
        }
        return START_STICKY;
    }
}
