/*
 * Logs in seed user 1, opens FansAndFollowersActivity for a list type and a forum uid, and checks
 * the rows against the relations seeded on the stub server. open() builds the activity from its
 * generated intent and finds the list inside the fragment container. It then waits until the
 * joined row text contains a pipe, which the tests use as the sign that rows have loaded. Names
 * are matched with a trailing pipe so that one name cannot match inside another. The unfollow test
 * also checks the server store, not just the screen.
 */
package com.duowan.bbs.user;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quadavan.mwbox.R;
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FansAndFollowersActivityTest {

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

    private RecyclerView open(String type, int uid) throws Exception {
        FansAndFollowersActivity activity = Robolectric.buildActivity(FansAndFollowersActivity_.class,
                FansAndFollowersActivity_.intent(RuntimeEnvironment.getApplication()).type(type).uid(uid).get()).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Returns only once some row text is present, so callers can assert on the list straight
        // away.
        Stubs.waitUntil(() -> SeedSession.texts(list).contains("|"));
        return list;
    }

    @Test
    public void myFollowsAreListedAndALongClickUnfollows() throws Exception {
        RecyclerView list = open(FansAndFollowersActivity.FOLLOWERS, 200001);
        assertTrue(SeedSession.texts(list).contains("红石小能手|"));

        View row = list.findViewHolderForAdapterPosition(1).itemView;   // 0 is the list header
        Ui.assertShown(row);
        // The unfollow action is offered from a long press; the following line taps the tv_text
        // option of the window it opens.
        row.performLongClick();
        Ui.tap(SeedSession.inWindows(R.id.tv_text));
        // The row disappearing is waited for before the store is checked, so the server call has
        // finished.
        Stubs.waitUntil(() -> !SeedSession.texts(list).contains("红石小能手|"));
        // The users record is looked up by box uid 10001, while its following array holds forum
        // uids such as 200002.
        assertFalse(Store.arrayHas(server.store.find("users", "uid", 10001), "following", 200002));
    }

    @Test
    public void aUsersFansAreTheUsersFollowingThem() throws Exception {
        // 200003 is followed by 200001 and 200002
        String shown = SeedSession.texts(open(FansAndFollowersActivity.FANS, 200003));
        // shown is passed as the assertion message, so a failure prints the actual row text.
        assertTrue(shown, shown.contains("方块建筑师|") && shown.contains("红石小能手|"));
    }
}
