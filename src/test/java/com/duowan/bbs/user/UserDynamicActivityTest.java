/*
 * Opens the follow feed of forum user 200001 with box user 10001 logged in. It checks the loaded
 * item subjects: one seeded thread must be present and another must be absent.
 */
package com.duowan.bbs.user;

import com.duowan.bbs.bbs.ForumLogin;
import com.duowan.bbs.common.BBsBaseListFragment;
import com.duowan.bbs.user.db.GetUserDynamic;
import com.quadavan.mwbox.Stubs;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserDynamicActivityTest {

    /**
     * Started before each test and stopped after it.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        ForumLogin.as(10001);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The follow feed lists the threads of the users followed (and the user's own). */
    @Test
    public void followFeedListsFollowedUsersThreads() throws Exception {
        UserDynamicActivity_ a = Robolectric.buildActivity(UserDynamicActivity_.class,
                UserDynamicActivity_.intent(RuntimeEnvironment.getApplication()).uid(200001).get()).setup().get();
        // Assumes the feed is the activity's first fragment and is a BBsBaseListFragment.
        BBsBaseListFragment f = (BBsBaseListFragment) a.getSupportFragmentManager().getFragments().get(0);
        // The items arrive from the stub server, so the test waits for a non-empty list before
        // reading it.
        ForumLogin.until(() -> ForumLogin.items(f).size() > 0);
        List<?> items = ForumLogin.items(f);
        assertTrue(items.stream().anyMatch(o -> "红石电路求助：为什么我的门打不开".equals(((GetUserDynamic.DynamicItem) o).subject)));
        // A thread by a user who is not followed must not appear in the feed.
        assertTrue(items.stream().noneMatch(o -> "萌新报道，求带".equals(((GetUserDynamic.DynamicItem) o).subject)));
    }
}
