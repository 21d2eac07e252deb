/*
 * Tests the forum home, the recommended forums and the followed forums, each launched in
 * PageFrameActivity by fragment class name from a throwaway caller. After building the activity
 * from the captured intent, each test waits with ForumLogin.until for the server's answer to fill
 * the fragment or its children. It then checks the pager, the store or the forum shown.
 */
package com.duowan.bbs.bbs.fragment;

import android.app.Activity;
import android.view.View;

import com.duowan.bbs.R;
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

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The forum app's home, in PageFrameActivity, has a tab per forum group holding its forums. */
    @Test
    public void groupsForumsIntoTabs() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageFrameActivity.launchActivity(caller, IndexFragment_.class.getName(), null);
        PageFrameActivity a = Robolectric.buildActivity(PageFrameActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        IndexFragment f = (IndexFragment) a.getSupportFragmentManager().getFragments().get(0);
        // Waits for the pager to hold the single tab that the seeded forum groups give.
        ForumLogin.until(() -> f.viewPager.getAdapter().getCount() == 1);
        ForumLogin.until(() -> !f.getChildFragmentManager().getFragments().isEmpty());
        // The tab's child must be exactly GridFragment_, checked by its class and not with
        // instanceof.
        assertEquals(GridFragment_.class, f.getChildFragmentManager().getFragments().get(0).getClass());

        // a reload that finds no forums leaves no tab, and the pager lays out again
        f.handleData(new ArrayList<>());
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        // Measuring makes the pager lay out again with the emptied adapter, and that must go
        // through with a count of 0.
        f.viewPager.measure(size, size);
        assertEquals(0, f.viewPager.getAdapter().getCount());
    }

    /** Recommended forums: a forum ticked and followed is added to the user's forums. */
    @Test
    public void followsRecommendedForum() throws Exception {
        ForumLogin.as(10004);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageFrameActivity.launchActivity(caller, RecommendForumFragment.class.getName(), null);
        PageFrameActivity a = Robolectric.buildActivity(PageFrameActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        android.widget.FrameLayout forums = a.findViewById(R.id.fl_forums);
        // Two recommended forums are shown, and child 1 is forum 2174, whose follow is checked
        // below.
        ForumLogin.until(() -> forums.getChildCount() == 2);
        // fl_selection ticks the forum, and btn_follow then sends the ticked forums.
        Ui.tap(forums.getChildAt(1).findViewById(R.id.fl_selection));
        Ui.tap(a.findViewById(R.id.btn_follow));
        // Following is asynchronous, so the test waits until user 10004's followForums in the
        // store holds 2174.
        ForumLogin.until(() -> Store.arrayHas(server.store.find("users", "uid", 10004), "followForums", 2174));
    }

    /** Followed forums: a user who follows a forum sees that forum's page. */
    @Test
    public void showsFollowedForum() throws Exception {
        ForumLogin.as(10001);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageFrameActivity.launchActivity(caller, AttentionContainerFragment.class.getName(), null);
        PageFrameActivity a = Robolectric.buildActivity(PageFrameActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        android.support.v4.app.Fragment c = a.getSupportFragmentManager().getFragments().get(0);
        ForumLogin.until(() -> !c.getChildFragmentManager().getFragments().isEmpty());
        // The first child fragment shows forum 2721, which user 10001 follows.
        assertEquals(2721, ((AttentionForumFragment) c.getChildFragmentManager().getFragments().get(0)).fid);
    }
}
