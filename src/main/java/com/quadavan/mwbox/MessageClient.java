/*
 * Handles push frames for the whole app as a singleton. onTextMessage accepts only text frames
 * holding a JSON object whose code is message, and passes each msgList entry's content and custom
 * strings to onMessage. onMessage runs as a background task through the generated subclass. For
 * custom payloads of type 101 it increments a per-user, per-status counter in shared preferences,
 * then posts MessageStatusEvent, which MainActivity uses to refresh its badge. A LoginEvent
 * restarts the connection unless it opened within the last 5 s.
 */
package com.quadavan.mwbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quadavan.library.BaseApplication;
import com.quadavan.library.push.Push;
import com.quadavan.library.push.PushClient;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.mwbox.user.db.DatabaseHelper;
import com.quadavan.mwbox.user.db.GroupDao;
import com.quadavan.mwbox.user.db.MessageDao;
import com.quadavan.mwbox.user.event.LoginEvent;
import com.quadavan.mwbox.user.event.MessageStatusEvent;

import de.greenrobot.event.EventBus;

import okhttp3.Response;
import okhttp3.WebSocket;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class MessageClient extends PushClient {

    /**
     * Registering in the constructor lets the singleton receive LoginEvent for as long as it
     * lives; this class has no unregister call.
     */
    public MessageClient() {
        EventBus.getDefault().register(this);
    }

    @AfterInject
    void init() {
    }

    @OrmLiteDao(helper = DatabaseHelper.class)
    GroupDao groupDao;
    @OrmLiteDao(helper = DatabaseHelper.class)
    MessageDao messageDao;

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
    }

    @Override
    protected void onTextMessage(Context context, String string) {
        String message = string.trim();
        // The brace check skips frames that cannot be a JSON object. A parse error is caught below
        // and drops the whole frame.
        if (message.startsWith("{") && message.endsWith("}")) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                // Frames whose code is not message, or that lack msgList, are ignored.
                if (jsonObject.has("code") && jsonObject.getString("code").equals("message")) {
                    if (jsonObject.has("msgList")) {
                        JSONArray msgList = jsonObject.getJSONArray("msgList");
                        for (int i = 0; i < msgList.length(); i++) {
                            JSONObject msgObject = msgList.getJSONObject(i);
                            if (Push.DEBUG) {
                                Log.w("Push", "onMessage: " + msgObject != null ? msgObject.toString() : "");
                            }
                            // optString yields an empty string for a missing field, so an entry
                            // without custom is skipped by onMessage's isEmpty check.
                            onMessage(context, msgObject.optString("content"), msgObject.optString("custom"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onBind(Context context, String userId) {
    }


    @Background
    void onMessage(final Context context, String message, String customContentString) {

        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject obj = new JSONObject(customContentString);
                // optInt gives 0 for a missing field, so only an explicit type of 101 is counted;
                // a missing status counts under status 0. For example, uid 42 with status 1 gives
                // the key message_42_1.
                int type = obj.optInt("type");
                if (type == 101) {
                    int status = obj.optInt("status");
                    String key = String.format("message_%s_%s", BaseApplication.APP_UID, status);
                    // Notices of one frame run on parallel background threads: one count at a time.
                    synchronized (MessageClient.class) {
                        int number = SharedPrefUtils.get(key, 0);
                        number++;
                        SharedPrefUtils.put(key, number);
                    }
                    // Posted after the new count is saved, so handlers reading the preference see
                    // the updated value.
                    EventBus.getDefault().post(new MessageStatusEvent());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onEvent(LoginEvent event) {
        // openTime comes from PushClient. A connection opened 3 s before the login is kept; one
        // opened 6 s before, or never opened, is stopped and reconnected.
        if (openTime == 0 || System.currentTimeMillis() - openTime >= 5000L) {
            stop(BaseApplication.app);
            connect(BaseApplication.app);
        }
    }
}
