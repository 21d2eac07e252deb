/*
 * Drives WebActivity against a stub server with one seeded, logged-in user. The test logs in
 * through the token check and waits for the login state. It opens a tool page and favourites it,
 * checking both the toast and the server's stored list. It then calls the HostApp bridge object
 * directly, as page script would, and idles the main looper after each call so that posted UI work
 * has run before the asserts. All steps share one activity and must run in this order:
 * closeWebview finishes the activity before the last check, which only looks at whether the bridge
 * still answers.
 */
package com.duowan.bbs;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.ShareActivity_;
import com.duowan.social.ShareBase;
import com.google.gson.JsonObject;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.user.LoginActivity_;
import com.quadavan.mwbox.user.SeedLogin;
import com.quadavan.mwbox.user.UserApi;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forum tool page (favourite through toolOp), its "HostApp" bridge and the share sheet it opens. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void toolPageFavouriteBridgeAndShareSheet() throws Exception {
        // SeedLogin creates user 10001 on the stub server and returns its yyuid and token. The
        // verification answers asynchronously, so waitUntil polls LoginStatus until it reports a
        // login.
        JsonObject u = SeedLogin.as(server, 10001);
        UserApi.bbsVerifyToken(u.get("yyuid").getAsLong(), u.get("token").getAsString(), 10001);
        Stubs.waitUntil(() -> LoginStatus.getLoginUser().isLogin());
        Activity activity = Robolectric.buildActivity(WebActivity_.class, WebActivity_.intent(RuntimeEnvironment.getApplication())
                .url("http://www.example/tool/1.html").title("工具").toolId(1).isClose(true).get()).setup().get();
        TextView favorites = activity.findViewById(R.id.favorites);
        Ui.tap(favorites);
        Stubs.waitUntil(() -> "已收藏".equals(favorites.getText().toString()));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The stub store keeps favourites per uid. This is an exact string match, so the array
        // must hold tool 1 exactly once.
        assertEquals("[1]", server.store.find("toolFavorites", "uid", 10001).get("tools").toString());

        // The WebView sits two levels under R.id.container, as the first child each time. Changing
        // that layout breaks this lookup.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0)).getChildAt(0);
        WebActivity.AppJavascriptInterface bridge = (WebActivity.AppJavascriptInterface) shadowOf(web).getJavascriptInterface("HostApp");
        bridge.setTitle("合成表");
        bridge.copy("钻石剑");
        bridge.showLoading("加载中");
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("合成表", ((TextView) activity.findViewById(R.id.custom_title_name)).getText().toString());
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("钻石剑", clip.getText().toString());
        // showLoading must show a dialog, and hideLoading must dismiss that same latest dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        bridge.hideLoading();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // login goes to the box through HostApi's reflective host
        bridge.openLogin();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(LoginActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // share to WeChat: the forum share sheet starts straight at WeChat, which is not installed
        bridge.shareMessage(0, "合成表", "http://www.example/tool/1.html", "desc", "");
        shadowOf(activity.getMainLooper()).idle();
        // The share sheet is started from the application context, so its intent is read from the
        // application shadow and not the activity's.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity_.class.getName(), share.getComponent().getClassName());
        // A bridge call with type 0 must produce a sheet with socialType 1, so the page's
        // numbering and ShareBase's numbering differ.
        assertEquals(1, ((ShareBase) share.getSerializableExtra("share")).socialType);
        // getNextStartedActivity only records the intent. The share activity has to be built for
        // real to produce the not-installed toast.
        Robolectric.buildActivity(ShareActivity_.class, share).setup();
        Stubs.waitUntil(() -> "您没有安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));

        // a confirm without button labels gets one 确定 button
        bridge.confirm("提示", "删除收藏？", "onConfirm", null);
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        bridge.closeWebview();
        shadowOf(activity.getMainLooper()).idle();
        // isFinishing is checked because finish() only marks the activity; the test does not
        // advance its lifecycle further.
        assertTrue(activity.isFinishing());

        // a page reached outside the app's own sites gets no answer from the bridge
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://news.example.org/a.html", null);
        bridge.setTitle("外站");
        shadowOf(activity.getMainLooper()).idle();
        // The title still reads 合成表. That proves the setTitle call made after onPageStarted for
        // the foreign URL had no effect.
        assertEquals("合成表", ((TextView) activity.findViewById(R.id.custom_title_name)).getText().toString());
    }
}
