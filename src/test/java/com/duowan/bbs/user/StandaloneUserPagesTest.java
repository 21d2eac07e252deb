/*
 * Builds each of the forum app's personal pages straight from its generated intent and checks what
 * the page loads from the stub server. Box user 10001 is logged in through ForumLogin.as before
 * each test. List pages are read through list(), which takes the first fragment as a
 * BaseRecyclerViewFragment. The test casts the first item to the page's own item type to compare
 * one field. Profile pages are checked through their name and uid views instead, and the font size
 * test checks a stored preference rather than server data.
 */
package com.duowan.bbs.user;

import com.duowan.bbs.bbs.ForumLogin;
import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
import com.duowan.bbs.user.db.GetAttentionListVar;
import com.duowan.bbs.user.db.GetUserFavoritesVar;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** The forum app's own "my" pages, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneUserPagesTest {

    /**
     * Started before each test and stopped after it.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        // Logged in before any page is built, so each page loads as forum member 200001.
        ForumLogin.as(10001);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    static BaseRecyclerViewFragment<?> list(android.support.v4.app.FragmentActivity a) {
        // Casts the first fragment of the activity; pages whose first fragment is not a
        // BaseRecyclerViewFragment fail here.
        return (BaseRecyclerViewFragment<?>) a.getSupportFragmentManager().getFragments().get(0);
    }

    /** My favourites list the threads favourited on the server. */
    @Test
    public void favouritesListed() throws Exception {
        // Seeded before the activity is built, so its first load sees exactly this one favourite.
        Store.arraySet(server.store.find("users", "uid", 10001), "favThreads", 46072104, true);
        UserFavoritesActivity_ a = Robolectric.buildActivity(UserFavoritesActivity_.class,
                UserFavoritesActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ForumLogin.until(() -> list(a).getDataList().size() == 1);
        // The item's tid must equal the thread id written into favThreads above.
        assertEquals(46072104, ((GetUserFavoritesVar.CollectionItem) list(a).getDataList().get(0)).tid);
    }

    /** Followed forums list the user's forums. */
    @Test
    public void followedForumsListed() throws Exception {
        // No uid is passed here, unlike in ForumRelationsTest, so the list comes from the
        // logged-in user alone.
        FollowForumsActivity_ a = Robolectric.buildActivity(FollowForumsActivity_.class,
                FollowForumsActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ForumLogin.until(() -> list(a).getDataList().size() == 1);
        assertEquals("迷你世界", ((GetAttentionListVar.AttentionForum) list(a).getDataList().get(0)).forum_name);
    }

    /** My friends list the user's forum friends. */
    @Test
    public void friendsListed() throws Exception {
        SelectFriendActivity_ a = Robolectric.buildActivity(SelectFriendActivity_.class,
                SelectFriendActivity_.intent(RuntimeEnvironment.getApplication()).type(1).get()).setup().get();
        ForumLogin.until(() -> list(a).getDataList().size() == 1);
        assertEquals("红石小能手", ((com.duowan.bbs.user.db.GetFriendVar.FriendItem) list(a).getDataList().get(0)).username);
    }

    /** My messages list each conversation with its last message. */
    @Test
    public void messagesListed() throws Exception {
        // The activity lives in the message package and is named in full because only the user
        // package is imported.
        com.duowan.bbs.message.UserMessageActivity_ a = Robolectric.buildActivity(com.duowan.bbs.message.UserMessageActivity_.class,
                com.duowan.bbs.message.UserMessageActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ForumLogin.until(() -> list(a).getDataList().size() == 1);
        assertEquals("你的城堡能分享存档吗？", ((com.duowan.bbs.message.db.GetChatListVar.ChatListItem) list(a).getDataList().get(0)).content);
    }

    /** A user's profile page shows the forum member's data. */
    @Test
    public void profileShown() throws Exception {
        UserInfoActivity_ a = Robolectric.buildActivity(UserInfoActivity_.class,
                UserInfoActivity_.intent(RuntimeEnvironment.getApplication()).targetUid(200002).get()).setup().get();
        // Waiting on the name ensures the profile has loaded before the uid view is read.
        ForumLogin.until(() -> "红石小能手".contentEquals(a.userName.getText()));
        // The uid view shows the forum uid 200002 as text, not a box uid.
        assertEquals("200002", a.uid.getText().toString());
    }

    /** System messages list the user's forum notices. */
    @Test
    public void systemMessagesListed() throws Exception {
        com.duowan.bbs.message.SystemMessageActivity_ a = Robolectric.buildActivity(com.duowan.bbs.message.SystemMessageActivity_.class,
                com.duowan.bbs.message.SystemMessageActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ForumLogin.until(() -> list(a).getDataList().size() == 1);
        assertEquals("欢迎加入迷你世界社区！", ((com.duowan.bbs.message.db.GetMessageListVar.SystemMessage) list(a).getDataList().get(0)).note);
    }

    /** A forum user's page shows the user; following from it is stored. */
    @Test
    public void userPageFollows() throws Exception {
        // 200004 is a forum user the logged-in user does not yet follow.
        AuthorCreationActivity_ a = Robolectric.buildActivity(AuthorCreationActivity_.class,
                AuthorCreationActivity_.intent(RuntimeEnvironment.getApplication()).targetUid(200004).get()).setup().get();
        ForumLogin.until(() -> "冒险家小白".contentEquals(a.userName.getText()));
        Ui.tap(a.followBtn);
        // The follow is stored as forum uid 200004 in box user 10001's following array.
        ForumLogin.until(() -> Store.arrayHas(server.store.find("users", "uid", 10001), "following", 200004));
    }

    /** The font size setting stores the size a thread's floors are shown in (2 = small). */
    @Test
    public void fontSizeSetting() throws Exception {
        com.duowan.bbs.setting.SettingFontSizeActivity_ a = Robolectric.buildActivity(com.duowan.bbs.setting.SettingFontSizeActivity_.class,
                com.duowan.bbs.setting.SettingFontSizeActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        // Tapping the small option is all that is needed; no confirm step follows before the
        // preference is read.
        Ui.tap(a.findViewById(com.duowan.bbs.R.id.rl_font_size_small));
        // The preference is read with default 0, so a value of 2 shows the tap wrote it.
        assertEquals(Integer.valueOf(2), com.quadavan.library.util.SharedPrefUtils.get("bbs_font_size", 0));
        // The small option's check mark becomes visible once selected.
        assertEquals(android.view.View.VISIBLE, a.findViewById(com.duowan.bbs.R.id.iv_font_size_small).getVisibility());
    }
}
