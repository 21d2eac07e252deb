/*
 * Checks that notices pushed through server.push become Android notifications. Each notification's
 * content intent targets MainActivity_ with a "uri" extra, and MainActivity_ routes that uri to
 * the screen it names as it is created. Its third test checks that the unread count carried by
 * ChatCountEvent adds up offline messages, live messages and friend requests, and drops once a
 * conversation is read. The test class itself is the EventBus subscriber: onEvent stores the
 * latest count in badge, which that test waits on. tearDown unregisters it and resets the chat
 * singletons before the server stops.
 */
package com.quadavan.mwbox.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quadavan.mwbox.MainActivity_;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.chat.db.ChatDbUtils;
import com.quadavan.mwbox.chat.event.ChatCountEvent;
import com.quadavan.mwbox.map.MapInfoActivity_;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push notice becomes a notification whose tap routes to the screen its uri names; unread counts from push frames. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private StubServer server;
    /**
     * -1 means no ChatCountEvent yet; volatile so a count written from another thread is seen by
     * the waiting test.
     */
    private volatile int badge = -1;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        ChatTestSupport.reset();
        server.stop();
    }

    @Test
    public void noticeOpensTheMapItNames() throws Exception {
        ChatTestSupport.login(10001, "seedtoken10001", "方块建筑师");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // notice must report true for the test to go on.
        assertTrue(server.push.notice(10001, "新地图", "快来看看", "mwbox://toMapDetail?mapId=3"));
        Stubs.waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新地图", shadowOf(n).getContentTitle().toString());

        // getSavedIntent gives back the intent the PendingIntent wraps, so it can be started as a
        // tap would.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // the notice is routed as MainActivity is created
        Robolectric.buildActivity(MainActivity_.class, tap).create();
        Intent next;
        // Other screens may be started on create too, so intents are drained until the map detail
        // one; if none matches, next ends null and the check below throws.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !MapInfoActivity_.class.getName().equals(next.getComponent().getClassName()));
        // mapId=3 in the uri becomes the long extra 3.
        assertEquals(3L, next.getLongExtra(MapInfoActivity_.MAP_ID_EXTRA, 0));
    }

    /** A later notice does not take over an earlier one's uri: each opens the screen it names. */
    @Test
    public void twoNoticesKeepTheirOwnUri() throws Exception {
        ChatTestSupport.login(10001, "seedtoken10001", "方块建筑师");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(server.push.notice(10001, "新地图", "快来看看", "mwbox://toMapDetail?mapId=3"));
        Stubs.waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertTrue(server.push.notice(10001, "新资讯", "版本更新", "mwbox://toHeadlineDetail?headlineId=2"));
        Stubs.waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 2);

        // A set, because the order in which notifications are listed is not checked.
        Set<String> uris = new HashSet<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity_.class.getName(), tap.getComponent().getClassName());
            uris.add(tap.getStringExtra("uri"));
        }
        // Two distinct uris show the second notice's PendingIntent did not overwrite the first
        // one's extra.
        assertEquals(new HashSet<>(Arrays.asList("mwbox://toMapDetail?mapId=3", "mwbox://toHeadlineDetail?headlineId=2")), uris);
    }

    /**
     * EventBus of this version finds subscribers by the method name onEvent and the parameter
     * type.
     */
    public void onEvent(ChatCountEvent event) {
        badge = event.count;
    }

    @Test
    public void unreadBadgeCountsOfflineAndLiveMessagesAndFriendRequestsUntilRead() throws Exception {
        // a message sent while 10001 is offline arrives (bType 53) when it connects
        ChatTestSupport.Peer peer = new ChatTestSupport.Peer(10002, "seedtoken10002");
        Stubs.waitUntil(() -> peer.open);
        peer.socket.send("{\"bType\":10,\"contentType\":1,\"msg\":\"离线\",\"receiveUid\":10001,\"index\":1}");
        // The sender's bType 52 frame is awaited before 10001 connects, so the message is held as
        // offline.
        Stubs.waitUntil(() -> peer.got("\"bType\":52"));
        // Registered before login so the count posted when the socket connects and the offline
        // message (bType 53) arrives is caught.
        EventBus.getDefault().register(this);
        ChatTestSupport.login(10001, "seedtoken10001", "方块建筑师");
        Stubs.waitUntil(() -> badge == 1);

        ChatMessageClient client = ChatMessageClient_.getInstance_(RuntimeEnvironment.getApplication());
        // Frames are fed straight into the client: two friend requests raise the count from 1 to
        // 3.
        client.onMessage("{\"bType\":54,\"count\":2}");
        Stubs.waitUntil(() -> badge == 3);
        String msg = "{\"bType\":10,\"contentType\":1,\"msg\":\"%s\",\"receiveUid\":10001,"
                + "\"sender\":{\"uid\":10002,\"yyuid\":50010002,\"nick\":\"红石小能手\"}}";
        client.onMessage(String.format(msg, "一"));
        // Two unread now: the offline message plus the first live one.
        Stubs.waitUntil(() -> ChatDbUtils.getInstance().getNoReadCount() == 2);
        client.onMessage(String.format(msg, "二"));
        // own echoes are not counted
        client.onMessage("{\"bType\":10,\"msg\":\"我\",\"sender\":{\"uid\":10001}}");
        Stubs.waitUntil(() -> ChatDbUtils.getInstance().getNoReadCount() == 3);
        // Three unread messages plus two friend requests give 5.
        Stubs.waitUntil(() -> badge == 5);

        // reading the conversation clears its unread messages
        Robolectric.buildActivity(ChatActivity_.class, ChatActivity_.intent(RuntimeEnvironment.getApplication())
                .id(10002).get()).setup().get().finish();
        // Opening and finishing the chat with 10002 marks its three messages read: 5 − 3 = 2, the
        // friend requests left.
        Stubs.waitUntil(() -> badge == 2);
    }
}
