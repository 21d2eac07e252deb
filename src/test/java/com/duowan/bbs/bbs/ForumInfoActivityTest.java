/*
 * Robolectric tests of ForumInfoActivity for forum 2721. setUp calls ForumLogin.as(10004), and the
 * stub server's store is checked after each follow change. setUp also sets the MockWebServer
 * logger to INFO. firstFollowButton builds ModeratorListActivity from a captured intent and waits
 * for its first row. One test calls it twice to show the follow state survives a freshly built
 * activity.
 */
package com.duowan.bbs.bbs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.duowan.bbs.R;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumInfoActivityTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        java.util.logging.Logger.getLogger("okhttp3.mockwebserver.MockWebServer").setLevel(java.util.logging.Level.INFO);
        ForumLogin.as(10004);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Forum info shows the forum with its one moderator and unfollows it. */
    @Test
    public void forumInfoUnfollowsForum() throws Exception {
        ForumInfoActivity_ info = Robolectric.buildActivity(ForumInfoActivity_.class,
                ForumInfoActivity_.intent(RuntimeEnvironment.getApplication()).fid(2721).forumName("迷你世界").get()).setup().get();
        // Waiting for 已关注 first makes the tap below an unfollow. This relies on user 10004 already
        // following 2721 in the stub data.
        ForumLogin.until(() -> "已关注".contentEquals(info.followTextView.getText()));
        assertEquals("迷你世界", info.nameTextView.getText().toString());
        // Exactly one row is expected, for the forum's one moderator.
        ForumLogin.until(() -> info.recyclerView.getChildCount() == 1);
        Ui.tap(info.followTextView);
        ForumLogin.until(() -> "关注".contentEquals(info.followTextView.getText()));
        assertFalse(Store.arrayHas(server.store.find("users", "uid", 10004), "followForums", 2721));
    }

    /** A moderator followed on forum info's moderators page shows 已关注, and again when the page reopens. */
    @Test
    public void followedModeratorShowsFollowed() throws Exception {
        ForumInfoActivity_ info = Robolectric.buildActivity(ForumInfoActivity_.class,
                ForumInfoActivity_.intent(RuntimeEnvironment.getApplication()).fid(2721).forumName("迷你世界").get()).setup().get();
        Ui.tap(info.forumMasterLayout);
        Intent moderators = shadowOf(info).getNextStartedActivity();
        TextView follow = firstFollowButton(moderators);
        // Before following, the button reads +关注, with a plus, unlike the forum's own 关注.
        assertEquals("+关注", follow.getText().toString());
        Ui.tap(follow);
        ForumLogin.until(() -> "已关注".contentEquals(follow.getText()));
        // 200003 must be the first moderator's uid in the stub data, since that row's button was
        // tapped.
        assertTrue(Store.arrayHas(server.store.find("users", "uid", 10004), "following", 200003));
        // A second ModeratorListActivity is built from the same intent, so this 已关注 comes from
        // freshly loaded data and not from the first activity's views.
        TextView again = firstFollowButton(moderators);
        ForumLogin.until(() -> "已关注".contentEquals(again.getText()));
    }

    /**
     * Builds and sets up the moderator list from the intent and polls until a row exists. It
     * returns that first row's follow button.
     */
    private static TextView firstFollowButton(Intent moderators) throws Exception {
        RecyclerView rv = Robolectric.buildActivity(ModeratorListActivity_.class, moderators).setup().get().findViewById(R.id.recyclerView);
        ForumLogin.until(() -> rv.getChildCount() > 0);
        return rv.getChildAt(0).findViewById(R.id.followTextView);
    }
}
