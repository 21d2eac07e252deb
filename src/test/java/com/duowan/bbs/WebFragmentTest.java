/*
 * Opens UserRenwuInfoActivity with a task whose target_url the embedded WebFragment must load,
 * then calls the fragment's HostApp bridge directly. No stub server is started and no login is set
 * up. The steps therefore check only local effects: started intents, the clipboard, toasts, and
 * javascript callbacks loaded back into the WebView. Each bridge call is followed by idling the
 * main looper before asserting.
 */
package com.duowan.bbs;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.duowan.bbs.login.ShareActivity_;
import com.duowan.bbs.user.db.UserRenwuResponse;
import com.duowan.social.ShareBase;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.user.LoginActivity_;
import com.quadavan.mwbox.user.UserRenwuInfoActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The forum web fragment (here in a task's page) loads its URL and answers its "HostApp" bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Test
    public void taskPageBridge() {
        UserRenwuResponse task = new UserRenwuResponse();
        task.target_url = "http://box.example/task/1.html";
        task.task_name = "分享";
        Activity activity = Robolectric.buildActivity(UserRenwuInfoActivity_.class, UserRenwuInfoActivity_
                .intent(RuntimeEnvironment.getApplication()).renwuResponse(task).get()).setup().get();
        ViewGroup container = activity.findViewById(R.id.container);
        // The WebView is nested inside the fragment's root, which is the first child of
        // R.id.container. Each lookup takes the first child.
        WebView web = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(task.target_url, shadow.getLastLoadedUrl());
        WebFragment.AppJavascriptInterface bridge = (WebFragment.AppJavascriptInterface) shadow.getJavascriptInterface("HostApp");

        bridge.openUrl("http://box.example/task/rule.html", "规则");
        shadowOf(activity.getMainLooper()).idle();
        // Activities started from the fragment are read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("规则", next.getStringExtra("title"));

        bridge.copy("邀请码");
        bridge.showTip("已领取", "0");
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("邀请码", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("已领取", ShadowToast.getTextOfLatestToast());

        // no share client is installed: the page is told so through its callback
        bridge.getSupportShareType("onTypes");
        shadowOf(activity.getMainLooper()).idle();
        // The callback name comes back as a javascript: URL with an empty array, which becomes the
        // last loaded URL.
        assertEquals("javascript:onTypes([])", shadow.getLastLoadedUrl());

        bridge.shareMessage("任务", "http://box.example/task/1.html", "desc", "");
        shadowOf(activity.getMainLooper()).idle();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity_.class.getName(), share.getComponent().getClassName());
        // This bridge's shareMessage takes no type and yields socialType 0, unlike the WebActivity
        // bridge call with type 0.
        assertEquals(0, ((ShareBase) share.getSerializableExtra("share")).socialType);

        bridge.openLogin();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(LoginActivity_.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // a page reached outside the app's own sites gets no answer from the bridge
        shadow.getWebViewClient().onPageStarted(web, "http://news.example.org/a.html", null);
        bridge.copy("外站");
        shadowOf(activity.getMainLooper()).idle();
        // The clipboard still holds 邀请码. That shows the copy made after the foreign page started
        // was ignored.
        assertEquals("邀请码", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
