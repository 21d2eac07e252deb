package com.duowan.bbs.setting;

import com.duowan.bbs.bbs.ForumLogin;
import com.google.gson.JsonParser;
import com.quadavan.mwbox.Stubs;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        server.store.find("users", "uid", 10001).add("binds", new JsonParser().parse("[{\"type\":\"qq\",\"openid\":\"q1\"}]"));
        AccountBindActivity_ a = Robolectric.buildActivity(AccountBindActivity_.class,
                AccountBindActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ForumLogin.until(() -> "已绑定".contentEquals(a.qqBindState.getText()));
        ForumLogin.until(() -> "绑定".contentEquals(a.wechatBindState.getText()));
    }
}
