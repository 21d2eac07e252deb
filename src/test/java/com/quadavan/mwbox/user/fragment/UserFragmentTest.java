/*
 * Tests the "me" tab fragment in two setups. setUp adds a UserFragment_ to a bare FragmentActivity
 * for the feedback and floating-window tests, while the entries test opens the main screen on its
 * 我的 tab and finds the UserFragment there. The floating-window test follows the switch through the
 * started FloatWindowService and taps the small window it adds. It then finds views in the newest
 * window holding them through SeedSession.inWindows. A stub server is started before each test and
 * stopped after it.
 */
package com.quadavan.mwbox.user.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.duowan.bbs.bbs.PostDetailActivity_;
import com.duowan.bbs.user.FansAndFollowersActivity_;
import com.duowan.bbs.user.UserThreadsActivity_;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.mwbox.MainActivity_;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.news.NewsTest;
import com.quadavan.mwbox.WebActivity_;
import com.quadavan.mwbox.chat.ChatListActivity_;
import com.quadavan.mwbox.download.DownloadActivity_;
import com.quadavan.mwbox.floatwindow.FloatWindowService;
import com.quadavan.mwbox.floatwindow.MyWindowManager;
import com.quadavan.mwbox.floatwindow.view.FloatWindowSmallView;
import com.quadavan.mwbox.friends.FriendsHelperActivity_;
import com.quadavan.mwbox.map.MapLocalActivity_;
import com.quadavan.mwbox.mini.MiniActivity_;
import com.quadavan.mwbox.setting.SettingActivity_;
import com.quadavan.mwbox.user.AuthorCreationActivity_;
import com.quadavan.mwbox.user.InviteActivity_;
import com.quadavan.mwbox.user.MessageActivity_;
import com.quadavan.mwbox.user.SeedSession;
import com.quadavan.mwbox.user.UserFavoritesActivity_;
import com.quadavan.mwbox.user.UserMapActivity_;
import com.quadavan.mwbox.user.UserRenwuActivity_;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab: its entries from the main screen, the feedback entry and the floating-window switch. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    private StubServer server;
    /**
     * The bare activity whose shadow records the activities and services the fragment starts.
     */
    private FragmentActivity host;
    private UserFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        // Only a plain FragmentActivity, so the fragment runs without the main screen around it.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = UserFragment_.builder().build();
        // commitNow runs the transaction at once, so the fragment's view exists as soon as setUp
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void eachEntryOfTheMeTabOpensItsScreen() throws Exception {
        SeedSession.login(1);
        // The entries are checked on the main screen's own copy of the tab, with a signed-in
        // session.
        MainActivity_ main = NewsTest.mainOnTab("我的");
        View tab = null;
        // Keeps the view of the last UserFragment found; tab stays null if the main screen holds
        // none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                tab = f.getView();
            }
        }
        // Pairs of a view id and the activity expected to start from it. fansFl and followFl both
        // expect FansAndFollowersActivity_, and hzbFl and userGroup both expect WebActivity_.
        Object[][] entries = {
                {R.id.messageFl, MessageActivity_.class}, {R.id.chatFl, ChatListActivity_.class},
                {R.id.favoriteTv, UserFavoritesActivity_.class}, {R.id.renwuTv, UserRenwuActivity_.class},
                {R.id.fansFl, FansAndFollowersActivity_.class}, {R.id.followFl, FansAndFollowersActivity_.class},
                {R.id.themeFl, UserThreadsActivity_.class}, {R.id.yjfkTv, PostDetailActivity_.class},
                {R.id.friendsFl, FriendsHelperActivity_.class}, {R.id.mapTv, UserMapActivity_.class},
                {R.id.daoruTv, MapLocalActivity_.class}, {R.id.downloadTv, DownloadActivity_.class},
                {R.id.inviteTv, InviteActivity_.class}, {R.id.hzbFl, WebActivity_.class},
                {R.id.userGroup, WebActivity_.class}, {R.id.mini, MiniActivity_.class},
                {R.id.edit, AuthorCreationActivity_.class}, {R.id.settingIv, SettingActivity_.class}};
        // Every pair is checked against the tab's view as root.
        Ui.tapsOpen(tab, entries);
    }

    @Test
    public void feedbackOpensTheForumsFeedbackThread() {
        // No one is signed in here, so the entry must work for a guest.
        Ui.tap(fragment.getView().findViewById(R.id.yjfkTv));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PostDetailActivity_.class.getName(), next.getComponent().getClassName());
        // The thread id travels as the int extra tid; 0 is only the fallback when the extra is
        // missing.
        assertEquals(46072132, next.getIntExtra("tid", 0));
    }

    @Test
    public void theSwitchShowsTheFloatingWindowWhoseSearchAndHandbookLoadNews() throws Exception {
        // Grants the overlay permission in Robolectric's settings shadow before the switch is
        // tapped.
        ShadowSettings.setCanDrawOverlays(true);
        Ui.tap(fragment.getView().findViewById(R.id.xfksetting));
        // Other services may have been started before this one, so started intents are skipped
        // until one names FloatWindowService; intents without a component are skipped as well.
        Intent start = shadowOf(host).getNextStartedService();
        while (start.getComponent() == null || !FloatWindowService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(host).getNextStartedService();   // the app's own services started before
        }
        // Turning the switch on saves true under setting_xfk.
        assertTrue(SharedPrefUtils.get("setting_xfk", false));
        // A started service does not run by itself under Robolectric, so it is built from the
        // captured intent and onStartCommand is called with flags 0 and start id 1.
        Robolectric.buildService(FloatWindowService.class, start).create().startCommand(0, 1);

        // a tap on the small window opens the big one
        FloatWindowSmallView button = smallWindow();
        // A down and an up at the same point 50 ms apart make a tap rather than a drag.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The search pane is taken from the newest window holding it, which is the big window the
        // tap opened.
        View results = SeedSession.inWindows(R.id.searchView);
        // the search pane starts with the recommended news, most read first
        Stubs.waitUntil(() -> SeedSession.texts(results).contains("新版本抢先看"));

        // Switches the big window to its handbook tab.
        SeedSession.inWindows(R.id.handbookTab).performClick();
        // the handbook's tabs are the sub-tags of its news tag
        Stubs.waitUntil(() -> SeedSession.inWindows(R.id.tabLayout) != null
                && SeedSession.texts(SeedSession.inWindows(R.id.tabLayout)).contains("新手"));

        // A second tap on the switch turns the feature off again.
        Ui.tap(fragment.getView().findViewById(R.id.xfksetting));
        assertFalse(MyWindowManager.isWindowShowing());
        // The default passed here is true, so false proves that false was written.
        assertFalse(SharedPrefUtils.get("setting_xfk", true));
    }

    /**
     * Returns the first window root that is a FloatWindowSmallView, or null if no such window has
     * been added.
     */
    private static FloatWindowSmallView smallWindow() {
        String[] names = android.view.WindowManagerGlobal.getInstance().getViewRootNames();
        for (String name : names) {
            View root = android.view.WindowManagerGlobal.getInstance().getRootView(name);
            if (root instanceof FloatWindowSmallView) {
                return (FloatWindowSmallView) root;
            }
        }
        return null;
    }
}
