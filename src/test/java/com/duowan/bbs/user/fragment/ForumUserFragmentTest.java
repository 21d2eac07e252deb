/*
 * Logs in box user 10001, starts the my tab in PageFrameActivity through a plain caller activity,
 * and checks the profile shown and where each entry leads. setUp builds the page from the intent
 * recorded on the caller's shadow, so each test starts with a newly built page and a newly started
 * stub server. The entries test pairs each entry view id with the activity class it must open. It
 * then checks the target uid carried by the returned intent.
 */
package com.duowan.bbs.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumLogin;
import com.duowan.bbs.WebActivity_;
import com.duowan.bbs.bbs.ForumActivity_;
import com.duowan.bbs.message.UserMessageActivity_;
import com.duowan.bbs.setting.SettingActivity_;
import com.duowan.bbs.user.AccountManagerActivity_;
import com.duowan.bbs.user.FansAndFollowersActivity_;
import com.duowan.bbs.user.FollowForumsActivity_;
import com.duowan.bbs.user.SelectFriendActivity_;
import com.duowan.bbs.user.UserDynamicActivity_;
import com.duowan.bbs.user.UserFavoritesActivity_;
import com.duowan.bbs.user.UserThreadsActivity_;
import com.quadavan.mwbox.user.AuthorCreationActivity_;
import com.quadavan.library.activity.PageFrameActivity;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.news.NewsTest;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The forum app's "my" tab, in PageFrameActivity, for box user 10001 (forum member 200001). */
@RunWith(RobolectricTestRunner.class)
public class ForumUserFragmentTest {

    /**
     * Started before each test and stopped after it.
     */
    StubServer server;
    /**
     * Built in setUp from the intent the caller recorded; both tests read it.
     */
    PageFrameActivity page;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        ForumLogin.as(10001);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The caller only records the intent; the next line builds the page from it.
        PageFrameActivity.launchActivity(caller, UserFragment_.class.getName(), null);
        page = Robolectric.buildActivity(PageFrameActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The tab shows the forum user's name and counts from the server. */
    @Test
    public void showsForumProfile() throws Exception {
        TextView userName = page.findViewById(R.id.userName);
        ForumLogin.until(() -> "方块建筑师".contentEquals(userName.getText()));
        // The counts come from 10001's seeded record: 2 follows and 1 friend.
        assertEquals("2", ((TextView) page.findViewById(R.id.followCount)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.friendsCount)).getText().toString());
    }

    /** Each entry of the tab opens its screen; "my threads" opens the threads of the logged-in forum uid. */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        // Signs 10001 in through NewsTest as well, on top of the forum login done in setUp.
        NewsTest.signIn(10001);
        // Each pair is an entry view id and the activity class it must start. The
        // UserThreadsActivity_ pair is placed last, matching the check below on the returned
        // intent.
        Object[][] entries = {
                {R.id.more, AuthorCreationActivity_.class}, {R.id.followLl, FansAndFollowersActivity_.class},
                {R.id.friendsLl, SelectFriendActivity_.class}, {R.id.messageLl, UserMessageActivity_.class},
                {R.id.favoritesLl, UserFavoritesActivity_.class}, {R.id.dynamicLl, UserDynamicActivity_.class},
                {R.id.bbsLl, FollowForumsActivity_.class}, {R.id.qdLl, WebActivity_.class},
                {R.id.changeUser, AccountManagerActivity_.class}, {R.id.feedback, ForumActivity_.class},
                {R.id.setting, SettingActivity_.class}, {R.id.themeLl, UserThreadsActivity_.class}};
        Intent next = Ui.tapsOpen(page.getWindow().getDecorView(), entries);
        // The extra must be forum uid 200001, not box uid 10001. The default 0 would mean the
        // extra was missing.
        assertEquals(200001, next.getIntExtra(UserThreadsActivity_.TARGET_UID_EXTRA, 0));
    }
}
