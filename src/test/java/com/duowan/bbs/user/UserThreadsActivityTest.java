/*
 * Logs in seed user 1, opens UserThreadsActivity with targetUid 0 and checks both tab fragments.
 * In the first tab one seeded thread subject must appear and another must not. The second tab must
 * show a seeded reply text.
 */
package com.duowan.bbs.user;

import android.support.v4.app.Fragment;

import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.user.SeedSession;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UserThreadsActivityTest {

    /**
     * Started before each test and stopped after it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        SeedSession.login(1);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void myThreadsAndRepliesAreListed() throws Exception {
        UserThreadsActivity activity = Robolectric.buildActivity(UserThreadsActivity_.class,
                UserThreadsActivity_.intent(RuntimeEnvironment.getApplication()).targetUid(0).get()).setup().get();
        // The fragment list is taken to be in tab order: index 0 is the threads tab and index 1
        // the replies tab.
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        Stubs.waitUntil(() -> SeedSession.texts(tabs.get(0).getView()).contains("晒晒我的空中城堡"));
        // Checked only after the wait above, so the absence is judged on a loaded list.
        assertFalse(SeedSession.texts(tabs.get(0).getView()).contains("萌新报道，求带"));
        Stubs.waitUntil(() -> SeedSession.texts(tabs.get(1).getView()).contains("检查一下红石粉有没有连上"));
    }
}
