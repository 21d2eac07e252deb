/*
 * Drives the forum's friend, favourite and followed-forum screens against the stub server and
 * checks the results both on screen and in the store's users records. Those records are found by
 * box uid, for example 10001, while the screens take forum uids, for example 200001. has() checks
 * one value in one named array of a user's record. Tests that need a relation write it into the
 * store first, then log in, then build the activity, so the page loads the seeded state. The list
 * helpers assume the activity's first fragment is a BaseRecyclerViewFragment.
 */
package com.duowan.bbs.user;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumLogin;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
import com.duowan.bbs.common.util.bbcode.BBCodeUtils;
import com.duowan.bbs.message.SystemMessageActivity_;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.user.SeedSession;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The forum's own friend, favourite and followed-forum actions, from the screens that offer them. */
@RunWith(RobolectricTestRunner.class)
public class ForumRelationsTest {

    /**
     * Started before each test and stopped after it; has() reads its store.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    static BaseRecyclerViewFragment<?> list(FragmentActivity a) {
        // Takes the first fragment from the manager and casts it. An activity whose first fragment
        // is of another type fails here with a ClassCastException.
        return (BaseRecyclerViewFragment<?>) a.getSupportFragmentManager().getFragments().get(0);
    }

    /** The first data row of the activity's list, laid out. */
    static View firstRow(FragmentActivity a) {
        RecyclerView recycler = list(a).getView().findViewById(R.id.recycler_view);
        // The return value is ignored. The call stays before findViewHolderForAdapterPosition,
        // which gives a holder only for a position that is laid out.
        SeedSession.texts(recycler);
        // Header rows come before the data, so the header count is the adapter position of the
        // first data row. With one header, the row taken is position 1.
        int first = ((BaseRecyclerViewAdapter<?>) recycler.getAdapter()).getHeaderCount();
        return recycler.findViewHolderForAdapterPosition(first).itemView;
    }

    /**
     * True when the user record with box uid uid has value in its array named key.
     */
    static boolean has(StubServer server, long uid, String key, long value) {
        return Store.arrayHas(server.store.find("users", "uid", uid), key, value);
    }

    /** One's own page (the forum uid, not the box uid) offers editing, not the follow/friend row. */
    @Test
    public void ownPageOffersEdit() throws Exception {
        // Box user 10001 views forum uid 200001, which is the same person, so the page treats it
        // as the user's own page.
        ForumLogin.as(10001);
        AuthorCreationActivity_ a = Robolectric.buildActivity(AuthorCreationActivity_.class,
                AuthorCreationActivity_.intent(RuntimeEnvironment.getApplication()).targetUid(200001).get()).setup().get();
        ForumLogin.until(() -> "方块建筑师".contentEquals(a.userName.getText()));
        // GONE shows the follow/friend row is not offered on one's own page.
        assertEquals(View.GONE, a.authorLl.getVisibility());
    }

    /** On the page of a user who asked to be your friend, 加好友 accepts: both are friends. */
    @Test
    public void userPageAcceptsFriend() throws Exception {
        // Box user 10004 views forum user 200002 (box 10002), whose friend request the test relies
        // on being present in the seeded data.
        ForumLogin.as(10004);
        AuthorCreationActivity_ a = Robolectric.buildActivity(AuthorCreationActivity_.class,
                AuthorCreationActivity_.intent(RuntimeEnvironment.getApplication()).targetUid(200002).get()).setup().get();
        ForumLogin.until(() -> "红石小能手".contentEquals(a.userName.getText()));
        Ui.tap(a.friendBtn);
        // Accepting must write both sides, so the wait checks each record for the other user's box
        // uid.
        ForumLogin.until(() -> has(server, 10004, "friends", 10002) && has(server, 10002, "friends", 10004));
        ForumLogin.until(() -> "删除好友".contentEquals(a.friendBtn.getText()));
    }

    /** On a friend's page, 删除好友 ends the friendship on both sides. */
    @Test
    public void userPageDeletesFriend() throws Exception {
        Store.arraySet(server.store.find("users", "uid", 10002), "following", 200001, true);   // is_friend: following each other
        ForumLogin.as(10001);
        AuthorCreationActivity_ a = Robolectric.buildActivity(AuthorCreationActivity_.class,
                AuthorCreationActivity_.intent(RuntimeEnvironment.getApplication()).targetUid(200002).get()).setup().get();
        // The button showing the delete label confirms the page loaded the friend state seeded
        // above before it is tapped.
        ForumLogin.until(() -> "删除好友".contentEquals(a.friendBtn.getText()));
        Ui.tap(a.friendBtn);
        // Deleting must clear both sides, not only the viewer's record.
        ForumLogin.until(() -> !has(server, 10001, "friends", 10002) && !has(server, 10002, "friends", 10001));
        ForumLogin.until(() -> "加好友".contentEquals(a.friendBtn.getText()));
    }

    /** A friend request's notice carries the accept link; tapping it makes both friends. */
    @Test
    public void noticeAcceptsFriend() throws Exception {
        ForumLogin.as(10004);
        SystemMessageActivity_ a = Robolectric.buildActivity(SystemMessageActivity_.class,
                SystemMessageActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        // The logged-in user has exactly one notice, the friend request.
        ForumLogin.until(() -> list(a).getDataList().size() == 1);
        TextView note = firstRow(a).findViewById(R.id.tv_content);
        // The accept link is a BBCodeUtils.UrlSpan inside the notice text. Calling the first
        // span's onClick directly performs the same action as touching the link.
        BBCodeUtils.UrlSpan[] links = ((Spanned) note.getText()).getSpans(0, note.getText().length(), BBCodeUtils.UrlSpan.class);
        links[0].onClick(note);
        ForumLogin.until(() -> has(server, 10004, "friends", 10002) && has(server, 10002, "friends", 10004));
        // The request is removed from 10004's applies array once it has been accepted.
        assertFalse(has(server, 10004, "applies", 10002));
    }

    /** A long press on a favourite and 取消收藏 remove it from the list and the server. */
    @Test
    public void favouriteRemoved() throws Exception {
        // Thread 46072104 is written into 10001's favThreads before login and build, so the list
        // loads exactly that one favourite.
        Store.arraySet(server.store.find("users", "uid", 10001), "favThreads", 46072104, true);
        ForumLogin.as(10001);
        UserFavoritesActivity_ a = Robolectric.buildActivity(UserFavoritesActivity_.class,
                UserFavoritesActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ForumLogin.until(() -> list(a).getDataList().size() == 1);
        View row = firstRow(a);
        Ui.assertShown(row);
        // The remove option comes from a long press; tv_text is the option tapped in the window it
        // opens.
        row.performLongClick();
        Ui.tap(SeedSession.inWindows(R.id.tv_text));
        // An empty data list shows the row was dropped; the store check then confirms the server
        // side.
        ForumLogin.until(() -> list(a).getDataList().isEmpty());
        assertFalse(has(server, 10001, "favThreads", 46072104));
    }

    /** On my followed forums, a long press and 取消关注 unfollow the forum. */
    @Test
    public void followedForumUnfollowed() throws Exception {
        ForumLogin.as(10001);
        // Opened for forum uid 200001, the logged-in user's own forums.
        FollowForumsActivity_ a = Robolectric.buildActivity(FollowForumsActivity_.class,
                FollowForumsActivity_.intent(RuntimeEnvironment.getApplication()).uid(200001).get()).setup().get();
        ForumLogin.until(() -> list(a).getDataList().size() == 1);
        View row = firstRow(a);
        Ui.assertShown(row);
        row.performLongClick();
        Ui.tap(SeedSession.inWindows(R.id.tv_text));
        ForumLogin.until(() -> list(a).getDataList().isEmpty());
        // 2721 is the id of the one followed forum expected in 10001's seeded followForums.
        assertFalse(has(server, 10001, "followForums", 2721));
    }
}
