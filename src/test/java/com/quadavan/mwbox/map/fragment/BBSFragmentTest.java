package com.quadavan.mwbox.map.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.duowan.bbs.bbs.ForumLogin;
import com.duowan.bbs.bbs.fragment.TabFragment;
import com.quadavan.library.activity.PageFrameActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.user.prefs.UserPrefs_;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

    static TabFragment tab(Fragment bbs) {
        Fragment forum = bbs.getChildFragmentManager().getFragments().get(0);
        return forum.getChildFragmentManager().getFragments().isEmpty() ? null
                : (TabFragment) forum.getChildFragmentManager().getFragments().get(0);
    }

    /** B1: the forum tab shows forum 2721's threads; its sign-in button signs in once a day. */
    @Test
    public void forumTabListsThreadsAndSignsIn() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new UserPrefs_(caller).edit().id().put(10001L).guest().put(0).apply();
        Bundle args = new Bundle();
        args.putInt("fid", 2721);
        PageFrameActivity.launchActivity(caller, BBSFragment_.class.getName(), args);
        PageFrameActivity a = Robolectric.buildActivity(PageFrameActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        Fragment bbs = a.getSupportFragmentManager().getFragments().get(0);
        ForumLogin.until(() -> tab(bbs) != null && ForumLogin.items(tab(bbs)).size() > 3);

        TextView sign = a.findViewById(R.id.sign);
        sign.performClick();
        ForumLogin.until(() -> "已签到".contentEquals(sign.getText()));
        assertTrue(server.store.find("users", "uid", 10001).getAsJsonObject("signs").has("2721"));
        sign.performClick();
        ForumLogin.until(() -> "今日已经签过到了".equals(ShadowToast.getTextOfLatestToast()));
    }
}
