/*
 * Builds WebActivity_ with a URL and a title in its intent, digs the WebView out of the layout and
 * uses ShadowWebView to check that the URL was loaded and that a title reported by the page does
 * not replace the one passed in. It then calls each method of the JavaScript interface registered
 * as "HostApp" directly, much as the page would. After the calls whose work lands on the main
 * thread, it idles the main looper before checking the title change, the intents started and the
 * finishing result.
 */
package com.quadavan.mwbox;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quadavan.mwbox.user.LoginActivity_;
import com.quadavan.mwbox.user.ShareActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The box web page loads its URL and its "HostApp" bridge does what the page asks. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final String COINS = "http://box.example/appinner/index.html#/boxcoin/detail";

    @Test
    public void boxCoinPageAndItsBridge() {
        Activity activity = Robolectric.buildActivity(WebActivity_.class, WebActivity_.intent(RuntimeEnvironment.getApplication())
                .url(COINS).titleName("盒子币").get()).setup().get();
        // Relies on the WebView being the first child of the first child of R.id.container; if
        // that layout nesting changes, these casts break.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        WebView web = (WebView) frame.getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(COINS, shadow.getLastLoadedUrl());
        // Pushing a page title through the chrome client checks that the intent's title stays on
        // screen.
        shadow.getWebChromeClient().onReceivedTitle(web, "page");
        TextView title = activity.findViewById(R.id.title);
        assertEquals("盒子币", title.getText().toString());

        WebActivity.AppJavascriptInterface bridge = (WebActivity.AppJavascriptInterface) shadow.getJavascriptInterface("HostApp");
        bridge.setTitle("我的等级");
        // setTitle's change is only visible after the main looper runs its queued work, so idle()
        // must come before the check.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("我的等级", title.getText().toString());

        bridge.openUrl("http://box.example/appinner/index.html#/user/grade?uid=1", "等级说明");
        shadowOf(activity.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("等级说明", next.getStringExtra("titleName"));

        bridge.toLogin();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(LoginActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        bridge.share();
        shadowOf(activity.getMainLooper()).idle();
        // The share start is read from the application's shadow, not the activity's as for the
        // other starts.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity_.class.getName(), share.getComponent().getClassName());

        // No looper idle follows, so the result code and finishing state must already be set when
        // closeWebview returns.
        bridge.closeWebview();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
