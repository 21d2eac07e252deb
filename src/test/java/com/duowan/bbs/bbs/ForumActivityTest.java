/*
 * Robolectric tests of ForumActivity for forum 2721 against a stub server. setUp calls
 * ForumLogin.as(10001) once the server is up, and tearDown stops the server. Asynchronous results
 * are awaited with ForumLogin.until instead of asserted at once. The tab helper digs the thread
 * list out of the fragment tree so tests can read its loaded items.
 */
package com.duowan.bbs.bbs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.search.SearchActivity_;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumActivityTest {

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

    /**
     * Takes the activity's first fragment and returns its first child fragment, cast to
     * TabFragment. While no child is added yet it returns null. Callers poll until the result is
     * non-null, and the null avoids an index exception while the child is missing.
     */
    static com.duowan.bbs.bbs.fragment.TabFragment tab(ForumActivity a) {
        android.support.v4.app.Fragment forum = a.getSupportFragmentManager().getFragments().get(0);
        return forum.getChildFragmentManager().getFragments().isEmpty() ? null
                : (com.duowan.bbs.bbs.fragment.TabFragment) forum.getChildFragmentManager().getFragments().get(0);
    }

    /** A forum opened by id lists its threads from the server. */
    @Test
    public void opensForumAndListsThreads() throws Exception {
        ForumActivity_ activity = Robolectric.buildActivity(ForumActivity_.class,
                ForumActivity_.intent(RuntimeEnvironment.getApplication()).fid(2721).forumName("迷你世界").get())
                .setup().get();
        // Waits for more than three items, then looks for one seeded subject among them. Every
        // item is cast to ForumThread, so an item of another type would throw ClassCastException.
        ForumLogin.until(() -> tab(activity) != null && ForumLogin.items(tab(activity)).size() > 3);
        assertTrue(ForumLogin.items(tab(activity)).stream().anyMatch(o -> "晒晒我的空中城堡".equals(((com.duowan.bbs.bbs.bean.ForumThread) o).subject)));
    }

    /** The forum's sign-in button signs in once a day; a second sign-in is refused. */
    @Test
    public void signsInOncePerDay() throws Exception {
        ForumActivity_ activity = Robolectric.buildActivity(ForumActivity_.class,
                ForumActivity_.intent(RuntimeEnvironment.getApplication()).fid(2721).forumName("迷你世界").get())
                .setup().get();
        TextView sign = activity.findViewById(R.id.signText);
        // The test waits until the button is visible and reads 签到, so the tap acts on the loaded
        // sign state.
        ForumLogin.until(() -> "签到".contentEquals(sign.getText()) && sign.getVisibility() == View.VISIBLE);
        Ui.tap(sign);
        ForumLogin.until(() -> "已签到".contentEquals(sign.getText()));
        // The server records sign-ins per user under signs, keyed by the forum id as the string
        // "2721".
        assertTrue(server.store.find("users", "uid", 10001).getAsJsonObject("signs").has("2721"));
        Ui.tap(sign);
        // The refusal only shows as a toast; the test does not check the button text again.
        ForumLogin.until(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The forum's more menu opens the forum's info and the forum search. */
    @Test
    public void moreMenuOpensInfoAndSearch() throws Exception {
        ForumActivity_ activity = Robolectric.buildActivity(ForumActivity_.class,
                ForumActivity_.intent(RuntimeEnvironment.getApplication()).fid(2721).forumName("迷你世界").get())
                .setup().get();
        Ui.tap(activity.findViewById(R.id.moreImage));
        Ui.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "版块资料");
        android.content.Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumInfoActivity_.class.getName(), info.getComponent().getClassName());
        // The forum id from the launching intent must be passed on to the info screen, with 0
        // meaning it is missing.
        assertEquals(2721, info.getIntExtra("fid", 0));

        Ui.tap(activity.findViewById(R.id.moreImage));
        Ui.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "搜索");
        assertEquals(SearchActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
