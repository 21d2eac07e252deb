/*
 * Drives the forum (社区) tab of the main screen against the stub server, with the forum login set
 * to user 10001. The tab helper walks down two levels of child fragments to reach the thread list.
 * The test waits for more than three threads and taps the first, checking that the detail screen
 * gets its tid. It taps the post button to check that the editor gets forum id 2721. It then signs
 * in, checks that the server stored the sign for 2721, and taps again to get the already-signed
 * toast.
 */
package com.quadavan.mwbox.map.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duowan.bbs.bbs.ForumLogin;
import com.duowan.bbs.bbs.PostCreateActivity_;
import com.duowan.bbs.bbs.PostDetailActivity_;
import com.duowan.bbs.bbs.bean.ForumThread;
import com.duowan.bbs.bbs.fragment.TabFragment;
import com.quadavan.mwbox.MainActivity_;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.news.NewsTest;
import com.quadavan.mwbox.user.prefs.UserPrefs_;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BBSFragmentTest {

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
     * Returns the thread list fragment: the BBS fragment's first child is the forum fragment, and
     * that fragment's first child is the TabFragment. It returns null while the forum has no
     * children yet, so callers can poll it.
     */
    static TabFragment tab(Fragment bbs) {
        Fragment forum = bbs.getChildFragmentManager().getFragments().get(0);
        return forum.getChildFragmentManager().getFragments().isEmpty() ? null
                : (TabFragment) forum.getChildFragmentManager().getFragments().get(0);
    }

    /** The main screen's 社区 tab shows forum 2721's threads; a tapped thread opens, the post button opens
     * the editor, and its sign-in button signs in once a day. */
    @Test
    public void forumTabListsThreadsAndSignsIn() throws Exception {
        // Stores a signed-in, non-guest user (id, yyuid, token) in preferences before the main
        // screen is built.
        new UserPrefs_(RuntimeEnvironment.getApplication()).edit().id().put(10001L).yyuid().put(50010001L)
                .token().put("seedtoken10001").guest().put(0).apply();
        MainActivity_ main = NewsTest.mainOnTab("社区");
        Fragment bbs = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BBSFragment).findFirst().get();
        // tab(bbs) is checked for null before it is used, since the poll can run before the forum
        // adds its tab; the wait ends once more than three items are loaded.
        ForumLogin.until(() -> tab(bbs) != null && ForumLogin.items(tab(bbs)).size() > 3);

        RecyclerView threads = tab(bbs).getView().findViewById(R.id.recyclerView);
        Ui.tap(threads.getChildAt(0));
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity_.class.getName(), thread.getComponent().getClassName());
        // The started detail intent must carry the tid of the first item in the list's data.
        assertEquals(((ForumThread) ForumLogin.items(tab(bbs)).get(0)).tid, thread.getIntExtra("tid", 0));

        Ui.tap(bbs.getView().findViewById(R.id.postImage));
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(PostCreateActivity_.class.getName(), post.getComponent().getClassName());
        assertEquals(2721, post.getIntExtra("fid", 0));

        View sign = bbs.getView().findViewById(R.id.sign);
        Ui.tap(sign);
        // contentEquals compares the CharSequence itself, so the check holds whatever CharSequence
        // type the TextView returns.
        ForumLogin.until(() -> "已签到".contentEquals(((android.widget.TextView) sign).getText()));
        // The stub server keys signs by forum id, as a string, in the user's signs object.
        assertTrue(server.store.find("users", "uid", 10001).getAsJsonObject("signs").has("2721"));
        Ui.tap(sign);
        // the sign-in task's report may toast after this one
        ForumLogin.until(() -> ShadowToast.showedToast("今日已经签过到了"));
    }
}
