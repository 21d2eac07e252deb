/*
 * Opens user pages as seeded session 1, and the assertions expect that session to act as uid
 * 10001. The page is the fragment in fragmentContent. Each test waits for its follow button's
 * label, taps, then checks the stub server's users records for following and applies entries.
 * Pages are opened by targetId, by bbsUid or as a podcast channel. One test leaves the page before
 * the server's answers arrive.
 */
package com.quadavan.mwbox.user;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthorCreationActivityTest {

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
    public void userPageShowsTheUserFollowsAsksFriendshipAndListsThreads() throws Exception {
        AuthorCreationActivity activity = Robolectric.buildActivity(AuthorCreationActivity_.class,
                AuthorCreationActivity_.intent(RuntimeEnvironment.getApplication()).targetId(50010004L).get()).setup().get();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        View root = page.getView();
        TextView followBtn = root.findViewById(R.id.followBtn);
        // The label is filled after the page's lookups answer, so the test waits for it, and it
        // must start unfollowed.
        Stubs.waitUntil(() -> "关注".contentEquals(followBtn.getText()));
        assertTrue(SeedSession.texts(root).contains("冒险家小白|"));

        Ui.tap(followBtn);
        Stubs.waitUntil(() -> "已关注".contentEquals(followBtn.getText()));
        // Following is checked on the server side: uid 10001's following array must now hold
        // 200004.
        assertTrue(Store.arrayHas(server.store.find("users", "uid", 10001), "following", 200004));

        Ui.tap(root.findViewById(R.id.addFriendsTv));
        // The friend request lands on the target's record, in uid 10004's applies, naming the
        // requester 10001.
        Stubs.waitUntil(() -> Store.arrayHas(server.store.find("users", "uid", 10004), "applies", 10001));

        // The thread list is the page's first child fragment and loads on its own, hence its
        // separate wait.
        Fragment threads = page.getChildFragmentManager().getFragments().get(0);
        Stubs.waitUntil(() -> SeedSession.texts(threads.getView()).contains("萌新报道，求带"));
    }

    @Test
    public void aUserPageLeftBeforeTheIdLookupAnswersReportsNoError() throws Exception {
        // leaveBeforeTheAnswers opens and leaves the page before the server answers, and the late
        // replies must raise no toast.
        Stubs.leaveBeforeTheAnswers(server, AuthorCreationActivity_.class,
                AuthorCreationActivity_.intent(RuntimeEnvironment.getApplication()).targetId(50010004L).get());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFollowedUserIsUnfollowedOnlyAfterConfirming() throws Exception {
        AuthorCreationActivity activity = Robolectric.buildActivity(AuthorCreationActivity_.class,
                AuthorCreationActivity_.intent(RuntimeEnvironment.getApplication()).bbsUid(200002L).get()).setup().get();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent).getView();
        TextView followBtn = root.findViewById(R.id.followBtn);
        // 200002 is already in uid 10001's following, so the button must start in the followed
        // state.
        Stubs.waitUntil(() -> "已关注".contentEquals(followBtn.getText()));

        Ui.tap(followBtn);
        // Unfollowing asks for confirmation first.
        Dialog confirm = ShadowDialog.getLatestDialog();
        Ui.tap(confirm.findViewById(R.id.cancel));
        // After cancel, the test sleeps and then drains the main looper, so a wrongly sent
        // unfollow would have reached the store before the check.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Store.arrayHas(server.store.find("users", "uid", 10001), "following", 200002));
        Ui.tap(followBtn);
        // Only OK sends the unfollow; the label is awaited and then the store is checked.
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        Stubs.waitUntil(() -> "关注".contentEquals(followBtn.getText()));
        assertFalse(Store.arrayHas(server.store.find("users", "uid", 10001), "following", 200002));
    }

    @Test
    public void aPodcastersPageShowsTheChannelAndItsVideos() throws Exception {
        AuthorCreationActivity activity = Robolectric.buildActivity(AuthorCreationActivity_.class,
                AuthorCreationActivity_.intent(RuntimeEnvironment.getApplication()).targetId(50010002L).isPodcast(true).get()).setup().get();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent).getView();
        Stubs.waitUntil(() -> SeedSession.texts(root).contains("红石小能手|"));
        Stubs.waitUntil(() -> SeedSession.texts(root).contains("红石教程：活塞门"));
    }
}
