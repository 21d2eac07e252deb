/*
 * Tests AccountBindActivity_ against a local StubServer, signed in as forum user 10001. The first
 * test seeds a bind record and checks each account's bind label. The second test feeds a denied
 * WeChat SendAuth answer into WXEntryActivity.onResp while the bind screen is open. It then waits
 * for that screen's toast.
 */
package com.duowan.bbs.setting;

import com.duowan.bbs.bbs.ForumLogin;
import com.google.gson.JsonParser;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.wxapi.WXEntryActivity;
import com.quadavan.stubserver.StubServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountBindActivityTest {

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

    /** Account binding shows which third-party accounts the server has bound to the user. */
    @Test
    public void showsBoundAccounts() throws Exception {
        // Adds a binds array to user 10001 with a single QQ entry.
        server.store.find("users", "uid", 10001).add("binds", new JsonParser().parse("[{\"type\":\"qq\",\"openid\":\"q1\"}]"));
        AccountBindActivity_ a = Robolectric.buildActivity(AccountBindActivity_.class,
                AccountBindActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ForumLogin.until(() -> "已绑定".contentEquals(a.qqBindState.getText()));
        // With no WeChat entry in binds, the WeChat row keeps the label "绑定".
        ForumLogin.until(() -> "绑定".contentEquals(a.wechatBindState.getText()));
    }

    /** WeChat's answer, posted by the one WeChat callback, reaches the forum's binding screen. */
    @Test
    public void weChatAnswerReachesTheBindScreen() throws Exception {
        // The bind screen is built first, so it is open when the answer arrives.
        Robolectric.buildActivity(AccountBindActivity_.class,
                AccountBindActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup();
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // WXEntryActivity is only created, and onResp is called directly with the denied answer.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(denied);
        // The toast shows the answer's error code, -4, in parentheses.
        ForumLogin.until(() -> "微信授权失败!(-4)".equals(ShadowToast.getTextOfLatestToast()));
    }
}
