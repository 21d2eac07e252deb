/*
 * Tests the forum index and the followed-forum screens hosted in PageFrameActivity against the
 * stub server. The open helper launches a fragment by class name from a throwaway caller and
 * builds PageFrameActivity from the captured intent. followedForum and dropDown then reach into
 * the container's child fragments and the drop-down popup, waiting for each to load. Tests that
 * need a user log in themselves. Some first mark forum 2174 as followed by user 10001 in the
 * store, so that the drop-down has two rows.
 */
package com.duowan.bbs.bbs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumActivity_;
import com.duowan.bbs.bbs.ForumLogin;
import com.quadavan.library.activity.PageFrameActivity;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumHomeMenusTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * PageFrameActivity shows the fragment named in its intent; the caller exists only to capture
     * that intent.
     */
    static PageFrameActivity open(String fragment) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageFrameActivity.launchActivity(caller, fragment, null);
        return Robolectric.buildActivity(PageFrameActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** The followed forum shown by AttentionContainerFragment (the user follows 2721, then 2174). */
    static AttentionForumFragment followedForum(PageFrameActivity a) throws Exception {
        // The first fragment is the container, and its child appears only after the data loads,
        // which is why the test waits.
        android.support.v4.app.Fragment c = a.getSupportFragmentManager().getFragments().get(0);
        ForumLogin.until(() -> !c.getChildFragmentManager().getFragments().isEmpty());
        return (AttentionForumFragment) c.getChildFragmentManager().getFragments().get(0);
    }

    /** The followed forums the drop-down menu lists. */
    static RecyclerView dropDown(AttentionForumFragment shown) throws Exception {
        Ui.tap(shown.dropDownLayout);
        // The menu's content is a FrameLayout that wraps the RecyclerView at child 0.
        RecyclerView forums = (RecyclerView) ((FrameLayout) shown.selectForumMenu.getContentView()).getChildAt(0);
        // Two rows means both followed forums, 2721 and 2174, have been bound.
        ForumLogin.until(() -> forums.getChildCount() == 2);
        return forums;
    }

    /** The forum index's grid: tapping a forum opens that forum's screen. */
    @Test
    public void gridOpensForum() throws Exception {
        PageFrameActivity a = open(IndexFragment_.class.getName());
        IndexFragment f = (IndexFragment) a.getSupportFragmentManager().getFragments().get(0);
        ForumLogin.until(() -> !f.getChildFragmentManager().getFragments().isEmpty());
        GridFragment grid = (GridFragment) f.getChildFragmentManager().getFragments().get(0);
        // Waits for both grid cells; cell 1 is forum 2174.
        ForumLogin.until(() -> grid.recyclerView.getChildCount() == 2);
        Ui.tap(grid.recyclerView.getChildAt(1));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ForumActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(2174, intent.getIntExtra("fid", 0));
        assertEquals("意见反馈", intent.getStringExtra("forumName"));
    }

    /** Followed forums: the drop-down lists the user's forums, and picking one shows that forum. */
    @Test
    public void switchesFollowedForum() throws Exception {
        // Marks 2174 as followed in the store before logging in, so the drop-down holds two
        // forums.
        Store.arraySet(server.store.find("users", "uid", 10001), "followForums", 2174, true);
        ForumLogin.as(10001);
        PageFrameActivity a = open(AttentionContainerFragment.class.getName());
        // Row 1 picks 2174. followedForum is read again inside the wait, so a replaced child
        // fragment is still found.
        Ui.tap(dropDown(followedForum(a)).getChildAt(1));
        ForumLogin.until(() -> followedForum(a).fid == 2174);
    }

    /** Followed forums left before their list answers: the late answer changes nothing and reports no error. */
    @Test
    public void leftBeforeTheListAnswers() throws Exception {
        ForumLogin.as(10001);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageFrameActivity.launchActivity(caller, AttentionContainerFragment.class.getName(), null);
        // Stubs.leaveBeforeTheAnswers builds the screen from the captured intent; afterwards no
        // toast may have been shown.
        Stubs.leaveBeforeTheAnswers(server, PageFrameActivity.class, shadowOf(caller).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Followed forums: a forum signed in on its page shows as signed in the drop-down. */
    @Test
    public void dropDownMarksSignedForum() throws Exception {
        Store.arraySet(server.store.find("users", "uid", 10001), "followForums", 2174, true);
        ForumLogin.as(10001);
        PageFrameActivity a = open(AttentionContainerFragment.class.getName());
        AttentionForumFragment shown = followedForum(a);
        // The sign-in text loads asynchronously, so the test waits for the unsigned state before
        // tapping it.
        ForumLogin.until(() -> "签到".contentEquals(shown.signText.getText()));
        Ui.tap(shown.signText);
        ForumLogin.until(() -> "已签到".contentEquals(shown.signText.getText()));
        RecyclerView forums = dropDown(shown);
        // Row 0 (2721, the forum just signed in) shows the signed mark, and row 1 (2174) does not.
        assertEquals(View.VISIBLE, forums.getChildAt(0).findViewById(R.id.signImageView).getVisibility());
        assertEquals(View.GONE, forums.getChildAt(1).findViewById(R.id.signImageView).getVisibility());
    }
}
