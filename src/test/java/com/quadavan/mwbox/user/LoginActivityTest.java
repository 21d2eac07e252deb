/*
 * Exercises the login screen when the QQ and WeChat clients are missing, then completes a
 * third-party login. The QQ answer is fed to UserApi.loginByThird directly, and WeChat answers are
 * posted as WeixinEvents on the default EventBus. After a login the test compares the stub
 * server's new user record with UserPrefs and BaseApplication.APP_UID. It then waits for the forum
 * session, and it checks that denied or failed WeChat answers only toast and leave the screen
 * open.
 */
package com.quadavan.mwbox.user;

import android.app.Activity;
import android.os.Bundle;

import com.duowan.bbs.login.LoginStatus;
import com.google.gson.JsonObject;
import com.quadavan.library.BaseApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.user.event.WeixinEvent;
import com.quadavan.mwbox.user.prefs.UserPrefs_;
import com.quadavan.stubserver.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The login screen with third-party apps missing, then a completed third-party answer. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
    public void loginWithoutClientsThenThirdPartyAnswerLogsIn() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity_.class,
                LoginActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();

        // With no QQ client present the tap only toasts, and the button stays enabled so it can be
        // tried again.
        Ui.tap(activity.findViewById(R.id.sns_qq));
        Stubs.waitUntil(() -> "您没有安装腾讯QQ客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.sns_qq).isEnabled());
        Ui.tap(activity.findViewById(R.id.sns_wechat));
        Stubs.waitUntil(() -> "您没有安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));

        // what the QQ SDK would hand back after authorising
        Map<String, String> params = new HashMap<>();
        params.put("nick", "qq玩家");
        params.put("head", "");
        params.put("thirdType", "2");
        params.put("thirdUid", "qq-openid-1");
        params.put("unionId", "");
        params.put("thirdToken", "t");
        // The SDK step is skipped by feeding its answer straight into the login call.
        UserApi.loginByThird(activity, params);

        // A successful login finishes the activity, and the toast and saved prefs are checked
        // after that.
        Stubs.waitUntil(activity::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The user is located on the server by thirdUid; the prefs id must equal its uid, and
        // APP_UID must hold the same id as a string.
        JsonObject user = server.store.findStr("users", "thirdUid", "qq-openid-1");
        UserPrefs_ prefs = new UserPrefs_(activity);
        assertEquals(user.get("uid").getAsLong(), prefs.id().get().longValue());
        assertEquals("qq玩家", prefs.nick().get());
        assertEquals(String.valueOf(prefs.id().get()), BaseApplication.APP_UID);
        // the forum session follows through verifyToken (and registerBBS for a new account)
        Stubs.waitUntil(() -> LoginStatus.getLoginUser().isLogin());
    }

    @Test
    public void weChatAnswersThatAreNotALogin() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity_.class,
                LoginActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        // The button is disabled first, so that re-enabling it after the denied answer can be
        // observed.
        activity.findViewById(R.id.sns_wechat).setEnabled(false);
        // what WXEntryActivity posts: a denied authorisation, then an answer whose state was not ours
        WeixinEvent denied = new WeixinEvent();
        // The code is shown in parentheses in the failure toast.
        denied.code = -4;
        EventBus.getDefault().post(denied);
        Stubs.waitUntil(() -> "微信授权失败!(-4)".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.sns_wechat).isEnabled());

        WeixinEvent forged = new WeixinEvent();
        // This event carries no code, only values with an "ex" message; that text is toasted and
        // the activity must stay open.
        forged.values = new Bundle();
        forged.values.putString("ex", "auth fail: other");
        EventBus.getDefault().post(forged);
        Stubs.waitUntil(() -> "auth fail: other".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
