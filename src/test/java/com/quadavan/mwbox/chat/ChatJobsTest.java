/*
 * Each test starts a StubServer and signs in a seed user through ChatTestSupport.login. Most tests
 * also open a ChatTestSupport.Peer, whose own socket lets the test send frames as a second user
 * and check what that user receives. Screens are reached as a user reaches them: the "me" tab
 * fragment is hosted in a bare AppCompatActivity, an entry is tapped, and next() runs whatever
 * activity the app asked to start. Checks combine the texts a screen lays out (via shown), the
 * peer's received frames and the records in server.store. tearDown resets the chat singletons
 * before stopping the server.
 */
package com.quadavan.mwbox.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.chat.db.ChatDbUtils;
import com.quadavan.mwbox.friends.FriendsHelperActivity_;
import com.quadavan.mwbox.user.AuthorCreationActivity_;
import com.quadavan.mwbox.user.fragment.UserFragment_;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.quadavan.mwbox.chat.ChatTestSupport.login;
import static com.quadavan.mwbox.chat.ChatTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CH1–CH5: chat list, official room, who is online, private chat, friends; two users on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Fresh for every test; its store is read directly to see what the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // The chat client is stopped and its singletons forgotten while the server is still up,
        // then the server goes.
        ChatTestSupport.reset();
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume with the given intent, so its
     * views and loaders are live on return.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the next screen the program asked to start. */
    private Activity next() {
        // Takes the oldest queued start off the application's queue; if nothing was started the
        // intent is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // Loads the class named in the intent's component and checks it is an Activity, so the
            // real target screen runs with the very extras the app put in.
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks an entry of the "me" tab and opens the screen it starts. */
    private Activity fromMeTab(int entry) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before the entry is
        // tapped.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, UserFragment_.builder().build()).commitNow();
        Ui.tap(host.findViewById(entry));
        return next();
    }

    private Activity chatList() throws Exception {
        Activity list = fromMeTab(R.id.chatFl);
        // The chat list counts as loaded once the official room's name is among its texts.
        Stubs.waitUntil(() -> shown(list).contains("迷你世界官方聊天室"));
        return list;
    }

    @Test
    public void chatListShowsRoomWithOnlineCountAndReceivedPrivateMessage() throws Exception {
        login(10001, "seedtoken10001", "方块建筑师");
        ChatTestSupport.Peer peer = new ChatTestSupport.Peer(10002, "seedtoken10002");
        Stubs.waitUntil(() -> peer.open);
        // A bType 10 private text to 10001 with index 1, sent as 10002 before the list is opened.
        peer.socket.send("{\"bType\":10,\"contentType\":1,\"msg\":\"在吗\",\"receiveUid\":10001,\"index\":1}");
        // An unread count of 1 in the local database shows the message was stored before the list
        // reads it.
        Stubs.waitUntil(() -> ChatDbUtils.getInstance().getNoReadCount() == 1);

        Activity list = chatList();
        // the room row, the friend helper row and the conversation with 10002
        Stubs.waitUntil(() -> shown(list).contains("1在线"));
        String s = shown(list);
        // s is passed as the failure message, so a miss prints everything the screen showed.
        assertTrue(s, s.contains("红石小能手") && s.contains("在吗"));

        // tapping the conversation opens the private chat with 10002
        Ui.tap(list.getWindow().getDecorView(), "红石小能手");
        Activity chat = next();
        assertTrue(chat instanceof ChatActivity_);
        // The default 0 makes a missing extra fail the check instead of passing silently.
        assertEquals(10002, chat.getIntent().getLongExtra(ChatActivity_.ID_EXTRA, 0));
    }

    @Test
    public void officialRoomShowsRecentMessagesAndSendsToOtherMembers() throws Exception {
        login(10001, "seedtoken10001", "方块建筑师");
        ChatTestSupport.Peer peer = new ChatTestSupport.Peer(10003, "seedtoken10003");
        Stubs.waitUntil(() -> peer.open);
        // A bType 11 frame for groupId 1 from the peer, sent before 10001 enters the room; the
        // later peer.got check on the room message depends on it.
        peer.socket.send("{bType:11,groupId:1}");
        Activity list = chatList();
        Ui.tap(list.getWindow().getDecorView(), "迷你世界官方聊天室");
        Activity room = next();
        Stubs.waitUntil(() -> shown(room).contains("大家好！"));
        // Entering the room adds 10001 to group 1's members array in the store.
        assertTrue(Store.arrayHas(server.store.find("chatGroups", "id", 1), "members", 10001));

        ((EditText) room.findViewById(R.id.editText)).setText("我来了");
        Ui.tap(room.findViewById(R.id.send));
        Stubs.waitUntil(() -> peer.got("我来了"));
        assertTrue(shown(room).contains("我来了"));
        // Both the seeded recent message and the one just sent are in group 1's store, hence 2.
        assertEquals(2, server.store.where("groupMessages", "groupId", 1).size());

        room.finish();
        // Finishing the room screen removes 10001 from the members again, so the group is left on
        // close.
        Stubs.waitUntil(() -> !Store.arrayHas(server.store.find("chatGroups", "id", 1), "members", 10001));
    }

    @Test
    public void onlineScreenListsRoomMembersAndOpensBulletin() throws Exception {
        login(10001, "seedtoken10001", "方块建筑师");
        ChatTestSupport.Peer peer = new ChatTestSupport.Peer(10003, "seedtoken10003");
        Stubs.waitUntil(() -> peer.open);
        peer.socket.send("{bType:11,groupId:1}");
        Activity list = chatList();
        // Two online in the room row: the peer after its bType 11 frame and 10001.
        Stubs.waitUntil(() -> shown(list).contains("2在线"));
        Ui.tap(list.getWindow().getDecorView(), "迷你世界官方聊天室");
        Activity room = next();
        // The title bar's right button of the room opens the online screen.
        Ui.tap(room.findViewById(R.id.right));
        Activity online = next();
        Stubs.waitUntil(() -> shown(online).contains("迷你攻略组") && shown(online).contains("方块建筑师"));

        // The notice row opens the bulletin screen, whose text is checked at once.
        Ui.tap(online.findViewById(R.id.noticeLl));
        assertTrue(shown(next()).contains("文明聊天，禁止刷屏"));
    }

    @Test
    public void privateChatSendsIsConfirmedAndAsksFriendshipAndBlocks() throws Exception {
        login(10001, "seedtoken10001", "方块建筑师");
        ChatTestSupport.Peer peer = new ChatTestSupport.Peer(10003, "seedtoken10003");
        Stubs.waitUntil(() -> peer.open);
        // from the user's page: 私信 opens once the user's info has loaded
        Activity page = open(AuthorCreationActivity_.class, AuthorCreationActivity_.intent(RuntimeEnvironment.getApplication())
                .targetId(50010003).get());
        // The tap is retried inside the wait because the private-message button only starts the
        // chat after the user's info has loaded; peek leaves the intent queued for next().
        Stubs.waitUntil(() -> {
            Ui.tap(page.findViewById(R.id.sendMsg));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Activity chat = next();
        assertTrue(chat instanceof ChatActivity_);
        // not friends yet: the add-friend and block options show
        Stubs.waitUntil(() -> chat.findViewById(R.id.optionLl).getVisibility() == View.VISIBLE);

        ((EditText) chat.findViewById(R.id.editText)).setText("你好");
        Ui.tap(chat.findViewById(R.id.send));
        Stubs.waitUntil(() -> peer.got("你好"));
        // The first stored entry for 10003 (page 1, page size 10) turns isSuccess to 1 once the
        // server confirms the send.
        Stubs.waitUntil(() -> ChatDbUtils.getInstance().getChatInfos(10003, 1, 10).get(0).isSuccess == 1);
        assertTrue(shown(chat).contains("你好"));

        Ui.tap(chat.findViewById(R.id.addFriendLl));
        // The friend request reaches the peer as a bType 54 frame.
        Stubs.waitUntil(() -> peer.got("\"bType\":54"));
        assertTrue(Store.arrayHas(server.store.find("users", "uid", 10003), "applies", 10001));

        Ui.tap(chat.findViewById(R.id.blackLL));
        // Blocking adds 10003 to 10001's blacks in the store; the screen then shows both the
        // unblock option and the blocked notice.
        Stubs.waitUntil(() -> Store.arrayHas(server.store.find("users", "uid", 10001), "blacks", 10003));
        Stubs.waitUntil(() -> shown(chat).contains("取消屏蔽") && shown(chat).contains("您已屏蔽对方"));
    }

    @Test
    public void friendHelperAcceptsRequestGreetsAndFriendListShowsFriend() throws Exception {
        // 10004 is the seeded receiver of a friend request from 10002, which the helper screen
        // lists.
        login(10004, "seedtoken10004", "冒险家小白");
        ChatTestSupport.Peer peer = new ChatTestSupport.Peer(10002, "seedtoken10002");
        Stubs.waitUntil(() -> peer.open);
        Activity helper = open(FriendsHelperActivity_.class, FriendsHelperActivity_.intent(RuntimeEnvironment.getApplication()).get());
        Stubs.waitUntil(() -> shown(helper).contains("红石小能手"));
        Ui.tap(helper.getWindow().getDecorView(), "同意");
        Stubs.waitUntil(() -> peer.got("我通过了你的好友请求"));
        // Accepting adds 10004 to 10002's friends and removes 10002 from 10004's pending applies.
        assertTrue(Store.arrayHas(server.store.find("users", "uid", 10002), "friends", 10004));
        assertFalse(Store.arrayHas(server.store.find("users", "uid", 10004), "applies", 10002));
        assertTrue(shown(helper).contains("已同意"));

        // The friend list is opened fresh from the "me" tab and must now include 10002's nickname.
        Activity friends = fromMeTab(R.id.friendsFl);
        Stubs.waitUntil(() -> shown(friends).contains("红石小能手"));
    }
}
