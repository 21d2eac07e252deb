/*
 * Push service whose message client is the shared ChatMessageClient_ instance; onBind returns
 * null, so the service cannot be bound.
 */
package com.quadavan.mwbox;

import android.content.Intent;
import android.os.IBinder;

import com.quadavan.library.push.ChatBaseMessageClient;
import com.quadavan.library.push.PushService;
import com.quadavan.mwbox.chat.ChatMessageClient_;

import org.androidannotations.annotations.EService;

@EService
public class MessageService extends PushService {

    @Override
    protected ChatBaseMessageClient newClient() {
        // Returns the shared singleton rather than a new client.
        return ChatMessageClient_.getInstance_(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
