/*
 * Tests the task screen with user 1 signed in through SeedSession, which is uid 10001. Tasks load
 * into the fragment's list, tapping one opens its detail screen, and reporting a task through
 * UserRenwuManager raises the user's gold in the stub server's record. The second test shows that
 * gold stays the same when the action has no known task id or the report is made with a changed
 * app token.
 */
package com.quadavan.mwbox.user;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.user.UserRenwuManager;
import com.quadavan.library.BaseApplication;
import com.quadavan.mwbox.R;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserRenwuActivityTest {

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
    public void tasksAreListedOpenedAndReported() throws Exception {
        UserRenwuActivity activity = Robolectric.buildActivity(UserRenwuActivity_.class,
                UserRenwuActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // More than one item is required, so the wait does not stop at the first item alone.
        Stubs.waitUntil(() -> list.getAdapter().getItemCount() > 1);
        // Taps the view in the window that shows this task name.
        Ui.tap(activity.getWindow().getDecorView(), "每日签到");
        // The tap starts the task detail screen.
        assertEquals(UserRenwuInfoActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String shown = SeedSession.texts(list);
        // The '|' separators anchor each match, so "|+1 盒子币|" must be a view's whole text.
        assertTrue(shown, shown.contains("每日签到|") && shown.contains("|+1 盒子币|") && shown.contains("|未完成|"));

        // renwuMap maps an action name to its task id; without an entry, reportRenWu has no id to
        // send.
        BBSApplication.getInstance().renwuMap.put("daySign", 1);
        UserRenwuManager.reportRenWu(activity, "daySign");
        // Gold starts at 1200, as the next test asserts, and this report raises it to 1300.
        Stubs.waitUntil(() -> Store.lng(server.store.find("users", "uid", 10001), "gold") == 1300);
    }

    @Test
    public void reportNeedsAKnownTaskAndTheTokenOfTheSession() throws Exception {
        // no task id known for the action: nothing is sent
        UserRenwuManager.reportRenWu(RuntimeEnvironment.getApplication(), "post");
        // a token made from another app token fails the server's check
        BBSApplication.getInstance().renwuMap.put("post", 2);
        // Reports made from this point carry a token derived from a different app token.
        BaseApplication.APP_TOKEN = "stale";
        UserRenwuManager.reportRenWu(RuntimeEnvironment.getApplication(), "post");
        // A refused report changes nothing, so there is no state to poll: the test sleeps 1.5 s,
        // drains the main looper, and then reads gold once.
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Neither report has changed the seeded gold.
        assertEquals(1200, Store.lng(server.store.find("users", "uid", 10001), "gold"));
    }
}
