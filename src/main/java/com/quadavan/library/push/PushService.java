package com.quadavan.library.push;

import android.app.Service;
import android.content.Intent;

/**
 * Keeps the push client connected. Started by Push.start and by PushJobService; each start asks
 * the client to connect (it skips when already connected). Stopped by Push.stop, which closes the
 * client.
 */
public abstract class PushService extends Service {

    private ChatBaseMessageClient client;

    protected abstract ChatBaseMessageClient newClient();

    @Override
    public void onCreate() {
        super.onCreate();
        client = newClient();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (client != null) {
            client.connect(this);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (client != null) {
            client.stop(this);
        }
        super.onDestroy();
    }
}
