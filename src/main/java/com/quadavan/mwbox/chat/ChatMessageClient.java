/*
 * Routes server frames for the chat feature into local storage, notifications and EventBus events.
 * Text from the base client is kept only when it looks like a JSON object, then parsed on a
 * background thread and dispatched on "code" and "bType". Batch entries go through
 * onNotificationMessage to handleNotificationMessage, which posts a system notification. Chat
 * messages are stored through ChatDbUtils by addMessageInfo, and the unread badge total is the
 * stored friend-apply count plus the database unread count. The constructor registers the instance
 * on EventBus so that each LoginEvent triggers a reconnect.
 */
package com.quadavan.mwbox.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.push.ChatBaseMessageClient;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.MainActivity_;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.db.ChatDbUtils;
import com.quadavan.mwbox.chat.db.local.ChatInfo;
import com.quadavan.mwbox.chat.event.ChatAddEvent;
import com.quadavan.mwbox.chat.event.ChatCountEvent;
import com.quadavan.mwbox.chat.event.ChatFriendApplyEvent;
import com.quadavan.mwbox.chat.event.ChatHasAuthEvent;
import com.quadavan.mwbox.chat.event.ChatLineCountEvent;
import com.quadavan.mwbox.chat.event.ChatListRefreshEvent;
import com.quadavan.mwbox.chat.event.ChatMessageEvent;
import com.quadavan.mwbox.chat.event.ChatMsgChangeEvent;
import com.quadavan.mwbox.chat.event.ChatSuccessEvent;
import com.quadavan.mwbox.chat.response.ChatMessageItem;
import com.quadavan.mwbox.user.event.LoginEvent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton scope gives one shared instance, obtained elsewhere through the generated
 * ChatMessageClient_.getInstance_, so EventBus registration in the constructor happens only for
 * that instance.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ChatMessageClient extends ChatBaseMessageClient {

    public static final int BLACK_CONTENT_TYPE = 12;

    /**
     * Preference key for a running total of friend applications, which changeChatCount adds to the
     * database unread count.
     */
    public static final String FRIEND_APPLY = "friendApply";
    public ChatMessageClient() {
        super();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onTextMessage(Context appContext,String message) {
        // Trimming first keeps a JSON object with surrounding whitespace; arrays and plain text
        // fail the brace check and are dropped.
        message = message.trim();
        if(message.startsWith("{") && message.endsWith("}")){
            // 处理消息
            onMessage(appContext,message);
        }
    }

    @Override
    protected void onBind(Context appContext,String uid) {

    }

    @Background
    void onMessage(Context context, String customContentString) {

        // Any exception in the branches below is caught at the end, so a bad frame is dropped;
        // inside the msgList loop it also stops the remaining entries of that batch.
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject obj = new JSONObject(customContentString);
                String code = obj.optString("code");
                if (code.equals("message")) {
                    // 处理批量消息
                    if (obj.has("msgList")) {
                        JSONArray messageList = obj.getJSONArray("msgList");
                        for (int i = 0; i < messageList.length(); i++) {
                            JSONObject messageObject = messageList.getJSONObject(i);
                            Log.v("ChatBaseMessageClient", "onMessage: " + messageObject != null ? messageObject.toString() : "");
                            // Each entry's "content" and "custom" strings are handed on; only a
                            // custom object with type 1000 leads to a notification.
                            onNotificationMessage(context,
                                    messageObject.optString("content"),
                                    messageObject.optString("custom"));
                        }
                    }
                } else {
                    // optInt returns 0 when "bType" is missing, which matches no branch, so such
                    // frames are ignored.
                    int type = obj.optInt("bType");
                    if (type == 11) {
                        // online count
                        EventBus.getDefault().post(new ChatLineCountEvent(obj.optInt("count"), obj.optInt("groupId")));
                    } else if (type == 1) {
                        Gson gson = new Gson();
                        // The whole frame is mapped to a ChatMessageItem and posted as is; unlike
                        // type 10, nothing is written to the database.
                        ChatMessageItem item = gson.fromJson(customContentString, ChatMessageItem.class);
                        EventBus.getDefault().post(new ChatMessageEvent(item));
                    } else if (type == 51) {
                        // Here "code" is read as an int; a missing code also yields 0, so only a
                        // non-empty "msg" is required.
                        if (obj.optInt("code") == 0 && !StringUtils.isEmpty(obj.optString("msg"))) {
                            EventBus.getDefault().post(new ChatMsgChangeEvent(obj.optString("msg")));
                        }
                    } else if (type == 10) {
                        // Stored as an online message, so list and add events are posted; the
                        // badge refresh runs after a delay.
                        addMessageInfo(customContentString,false);
                        changeCount();
                    } else if (type == 52) {
                        // send confirmation
                        if (obj.optInt("code") == 0) {
                            // The index identifies which sent message was confirmed; a missing
                            // index becomes 0.
                            int index = obj.optInt("index");
                            EventBus.getDefault().post(new ChatSuccessEvent(index));
                        }
                    } else if (type == 53) {
                        //下线消息
                        JSONArray messageList = obj.getJSONArray("messages");
                        // getJSONArray throws if "messages" is missing, which the outer catch
                        // absorbs. Each element is a JSON string stored with isOffline true, so
                        // one count refresh follows the whole loop instead of per-message events.
                        int len = messageList.length();
                        for (int i = 0; i < len; i++) {
                            String message = messageList.getString(i);
                            addMessageInfo(message,true);
                        }

                        changeCount();
                    } else if (type == 54) {
                        // friend applications
                        int count = obj.optInt("count");
                        // Adds to the stored total, e.g. a stored 2 plus a count of 3 saves 5, and
                        // the badge is recomputed at once rather than after a delay.
                        SharedPrefUtils.put(FRIEND_APPLY,SharedPrefUtils.get(FRIEND_APPLY,0)+count);
                        EventBus.getDefault().post(new ChatFriendApplyEvent());
                        changeChatCount();
                    }else if(type == 61){
                        EventBus.getDefault().post(new ChatHasAuthEvent(obj.optInt("hasAuth")));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * addMessageInfo runs as its own background task, so the 2000 ms delay gives its inserts time
     * to land before the unread count is read; the delay does not guarantee that order.
     */
    @Background(delay = 2000)
    void changeCount() {
        changeChatCount();
    }

    /**
     * Runs on the caller's thread and queries the database; for example 5 pending applications and
     * 7 unread messages post a ChatCountEvent of 12.
     */
    public void changeChatCount(){
        int count = SharedPrefUtils.get(FRIEND_APPLY,0)+ChatDbUtils.getInstance().getNoReadCount();
        EventBus.getDefault().post(new ChatCountEvent(count));
    }

    @Background
    void addMessageInfo(String customContentString,boolean isOffline) {
        Gson gson = new Gson();
        ChatMessageItem item = gson.fromJson(customContentString, ChatMessageItem.class);
        if (item != null && item.sender != null) {
            // Messages whose sender uid equals the app's own uid are skipped. APP_UID must parse
            // as a long, otherwise parseLong throws and nothing is stored.
            if (item.sender.uid != Long.parseLong(BaseApplication.APP_UID)) {
                // The conversation row for the sender is added first, then updated with this
                // message as its latest content.
                ChatDbUtils.getInstance().addChatListInfo(item.sender.uid, item.sender.nick, item.sender.head, item.sender.yyuid);
                ChatDbUtils.getInstance().updateChatListInfoById(item.sender.uid, item.msg, item.contentType,-1);
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.chatId = item.sender.uid;
                chatInfo.contentType = item.contentType;
                chatInfo.msg = item.msg;
                // The stored time is the local receive time, not a value taken from the message.
                chatInfo.sendTime = System.currentTimeMillis();
                chatInfo.sendHead = item.sender.head;
                chatInfo.sendNick = item.sender.nick;
                chatInfo.sendUID = item.sender.uid;
                chatInfo.sendYYUID = item.sender.yyuid;
                ChatDbUtils.getInstance().addChatInfo(chatInfo);

                // Offline batches skip per-message UI events; their caller refreshes the count
                // once at the end.
                if(!isOffline){
                    EventBus.getDefault().post(new ChatListRefreshEvent(item.sender.uid));

                    ChatAddEvent chatAddEvent = new ChatAddEvent(chatInfo);

                    EventBus.getDefault().post(chatAddEvent);
                }
            }
        }
    }

    @Background
    void onNotificationMessage(Context context, String message, String customContentString) {
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject obj = new JSONObject(customContentString);
                // A missing "type" reads as 0 and is ignored.
                int type = obj.optInt("type");
                if (type == 1000) {
                    handleNotificationMessage(context, obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendMessageToServer(ChatMessageItem message){
        // Outgoing items are serialized with fastjson, while incoming frames are parsed with Gson;
        // sendMessage comes from the base client.
        String json = JSON.toJSONString(message);
        Logger.d("send json: %s",json);
        sendMessage(json);
    }

    @Background
    void handleNotificationMessage(Context context, JSONObject obj) {
        long endTime = obj.optLong("endTime");
        // An endTime of 0, including a missing one, means no expiry; otherwise the notice is
        // dropped once the current time passes it.
        if (endTime == 0 || System.currentTimeMillis() <= endTime) {
            // Without a recordId the current time is used. The value becomes the notification id
            // via an int cast and abs, e.g. 4294967301 casts to 5.
            long recordId = obj.optLong("recordId", System.currentTimeMillis());
            String title = obj.optString("title", context.getString(R.string.app_name));
            String text = obj.optString("content");
            String uri = obj.optString("uri");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            int defaults = 0;
            // Only the default sound is requested; vibration and lights are not.
            defaults = defaults | Notification.DEFAULT_SOUND;
            Bitmap icon = null;
            try {
                // If decoding fails the icon stays null and the notification is built without a
                // large icon.
                icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            builder.setDefaults(defaults)
                    .setTicker(text)
                    .setContentInfo(context.getResources().getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(icon)
                    .setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setContentText(text);
            Intent notificationIntent = new Intent(context,
                    MainActivity_.class);
            // The uri travels as an extra to the launched activity when the notification is
            // tapped.
            notificationIntent.putExtra("uri", uri);
            // The request code is the notification's id, so each notice keeps its own uri.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    Math.abs((int) recordId), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            @SuppressWarnings("deprecation")
            Notification notification = builder.build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The same id as the request code means a later notice with an equal recordId replaces
            // the earlier one.
            notificationManager.notify(Math.abs((int) recordId), notification);
        }
    }

    public void onEvent(LoginEvent event){
        // Each login reconnects using the application context, not an activity.
        connect(BaseApplication.app);
    }
}
