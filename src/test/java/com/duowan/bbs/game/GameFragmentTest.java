/*
 * Exercises GameFragment hosted in PageFrameActivity against a local StubServer, which each test
 * starts and then stops after it. Each test launches the activity from a plain caller and then
 * builds it from the intent the caller recorded. The first waits for the tab pager to fill. The
 * second leaves before the server answers and checks that no toast appears.
 */
package com.duowan.bbs.game;

import android.app.Activity;

import com.duowan.bbs.bbs.ForumLogin;
import com.quadavan.library.activity.PageFrameActivity;
import com.quadavan.mwbox.Stubs;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The forum app's games page, in PageFrameActivity, has one tab per game category from the tool server. */
    @Test
    public void tabPerCategory() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The fragment is named by its class name. PageFrameActivity is then built from the intent
        // that this call recorded on the caller.
        PageFrameActivity.launchActivity(caller, GameFragment_.class.getName(), null);
        PageFrameActivity a = Robolectric.buildActivity(PageFrameActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        GameFragment f = (GameFragment) a.getSupportFragmentManager().getFragments().get(0);
        // ForumLogin.until waits until the pager has an adapter with 2 pages, one for each
        // category the local server returns.
        ForumLogin.until(() -> f.viewPager.getAdapter() != null && f.viewPager.getAdapter().getCount() == 2);
    }

    /** The games page left before its categories answer: the late answer reports no error. */
    @Test
    public void leftBeforeTheCategoriesAnswer() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageFrameActivity.launchActivity(caller, GameFragment_.class.getName(), null);
        // Stubs.leaveBeforeTheAnswers gets the server, the activity class and the started intent.
        Stubs.leaveBeforeTheAnswers(server, PageFrameActivity.class, shadowOf(caller).getNextStartedActivity());
        // A null latest toast means that no toast was shown in this test, error or otherwise.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
