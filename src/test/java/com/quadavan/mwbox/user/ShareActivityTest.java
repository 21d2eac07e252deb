/*
 * Exercises the share sheet for a news item without any stub server. The intent that
 * ShareUtils.openShare starts is taken from the application's shadow and used to build
 * ShareActivity_. The test then checks the visible options, the toasts shown when no share client
 * is installed, the link copied to the clipboard, and that favouriting posts one event on the
 * default EventBus and closes the sheet.
 */
package com.quadavan.mwbox.user;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.duowan.social.ShareBase;
import com.duowan.social.ShareObject;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.common.util.ShareUtils;
import com.quadavan.mwbox.user.event.ShaerFavoriteEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SO1: the box share sheet for a news article; no share client is installed here. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Subscriber for the default EventBus, which finds handlers by the public method name onEvent,
     * so that name must stay.
     */
    public static class Favs {
        /**
         * Collects each favourite event delivered while the subscriber is registered.
         */
        final List<ShaerFavoriteEvent> events = new ArrayList<>();

        public void onEvent(ShaerFavoriteEvent e) {
            events.add(e);
        }
    }

    @Test
    public void shareNewsSheet() {
        ShareBase share = new ShareBase();
        share.title = "攻略";
        share.url = "http://www.example/news/1.html";
        share.shareType = ShareObject.ShareType.NEWS;
        ShareUtils.openShare(share);
        // This is the intent openShare started on the application context.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ShareActivity_.class, intent).setup().get();
        // For a NEWS share the like option is hidden but keeps its space, since INVISIBLE, unlike
        // GONE, still takes part in layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.zanTxt).getVisibility());
        assertEquals("收藏", ((TextView) activity.findViewById(R.id.favTxt)).getText().toString());

        // None of these clients is installed under Robolectric, so each tap only shows a toast,
        // which is read straight after the tap.
        Ui.tap(activity.findViewById(R.id.qqTxt));
        assertEquals("您没有安装QQ客户端", ShadowToast.getTextOfLatestToast());
        Ui.tap(activity.findViewById(R.id.weiboTxt));
        assertEquals("您没有安装新浪微博客户端", ShadowToast.getTextOfLatestToast());
        Ui.tap(activity.findViewById(R.id.wechatTxt));
        assertEquals("您没有安装微信客户端", ShadowToast.getTextOfLatestToast());

        Ui.tap(activity.findViewById(R.id.linkTxt));
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link option copies the share URL unchanged.
        assertEquals(share.url, clip.getText().toString());

        Favs favs = new Favs();
        // Registering just around the tap limits the count to events from this tap, and it expects
        // the event to be delivered before tap returns.
        EventBus.getDefault().register(favs);
        Ui.tap(activity.findViewById(R.id.favTxt));
        EventBus.getDefault().unregister(favs);
        assertEquals(1, favs.events.size());
        // Favouriting also closes the sheet.
        assertTrue(activity.isFinishing());
    }
}
