/*
 * Tests session recovery around API calls against a new stub server. After a seeded login the app
 * token is replaced with a bad value and a getMiniIds request is sent. The test then polls the
 * static APP_UID and APP_TOKEN and the saved prefs until the app has recovered, either with a
 * renewed token or as guest uid 1. Finally it checks that UserApi.clear drops back to the guest
 * state.
 */
package com.quadavan.mwbox.user;

import com.duowan.bbs.login.LoginStatus;
import com.google.gson.JsonObject;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.mini.db.MiniItem;
import com.quadavan.mwbox.user.prefs.UserPrefs_;
import com.quadavan.stubserver.StubServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** Guest session, token renewal through authAccessToken, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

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
    public void expiredTokenIsRenewedThenLogoutFallsBackToGuest() throws Exception {
        UserPrefs_ prefs = new UserPrefs_(RuntimeEnvironment.getApplication());
        JsonObject user = SeedLogin.as(server, 10002);
        // Only the static token is overwritten, so the next request carries a value the server
        // rejects.
        BaseApplication.APP_TOKEN = "expired";

        // the server answers -5; the application renews the token through authAccessToken
        getMiniIds();
        // Both conditions must hold: the static token matches the saved one and is no longer the
        // bad value, so the renewed token has reached both places.
        Stubs.waitUntil(() -> BaseApplication.APP_TOKEN.equals(prefs.token().get()) && !"expired".equals(BaseApplication.APP_TOKEN));
        assertNotEquals("seedtoken10002", prefs.token().get());
        // The server's own record has also moved away from the seeded token.
        assertNotEquals("seedtoken10002", user.get("token").getAsString());
        // Renewal keeps the signed-in uid instead of falling back to guest.
        assertEquals("10002", BaseApplication.APP_UID);
        // The forum login is polled separately because it may be restored after the token.
        Stubs.waitUntil(() -> LoginStatus.getLoginUser().isLogin());

        // clear is synchronous: the saved id becomes 0, and the uid and token become the guest
        // values, asserted immediately.
        UserApi.clear();
        assertEquals(0L, prefs.id().get().longValue());
        assertEquals("1", BaseApplication.APP_UID);
        assertEquals("lucifer_test_token", BaseApplication.APP_TOKEN);
        assertFalse(LoginStatus.getLoginUser().isLogin());
    }

    @Test
    public void unknownAccountFallsBackToGuest() throws Exception {
        // Uid 99999 has no account in the store, so renewal cannot succeed.
        BaseApplication.APP_UID = "99999";
        BaseApplication.APP_TOKEN = "whatever";
        getMiniIds();
        // Recovery ends as guest: uid 1 with the guest token.
        Stubs.waitUntil(() -> "1".equals(BaseApplication.APP_UID));
        assertEquals("lucifer_test_token", BaseApplication.APP_TOKEN);
    }

    /**
     * Sends a request only for its effect on the session; the response data is ignored by the
     * empty handler.
     */
    private static void getMiniIds() {
        ((MApi) MApiService_.getInstance_(RuntimeEnvironment.getApplication()).getApi()).getMiniIds()
                .subscribe(new BaseResponseDataSubscriber<MiniItem>() {
                    @Override
                    public void onDataResponse(MiniItem data) {
                    }
                });
    }
}
