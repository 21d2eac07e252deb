package com.quadavan.mwbox.user;

import android.content.Context;

import com.quadavan.library.BaseApplication;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.user.prefs.UserPrefs_;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Job A1's session: the server refuses a stale token with the codes MwBoxApplication handles, and the app recovers. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A stored session, then one box call with it, subscribed as UserApi subscribes its calls. */
    private void callWithStoredSession(long uid, String token) {
        new UserPrefs_(context).edit().id().put(uid).yyuid().put(50010001L).token().put(token).guest().put(0).apply();
        UserApi.refreshPrefs();
        ((MApi) MApiService_.getInstance_(context).getApi()).bindPushToken(token).subscribe(new NothingSubscriberBase());
    }

    @Test
    public void staleTokenIsRenewedForTheStoredUser() throws Exception {
        callWithStoredSession(10001, "stale");
        UserPrefs_ prefs = new UserPrefs_(context);
        Stubs.waitUntil(() -> Store.str(server.store.find("users", "uid", 10001), "token").equals(prefs.token().get()));
        String renewed = prefs.token().get();
        assertEquals(renewed, BaseApplication.APP_TOKEN);
        assertEquals(10001L, (long) prefs.id().get());
        assertNotEquals("seedtoken10001", renewed);
    }

    @Test
    public void unknownUserFallsBackToTheGuestSession() throws Exception {
        callWithStoredSession(99999, "whatever");
        Stubs.waitUntil(() -> "1".equals(BaseApplication.APP_UID));
        assertEquals("lucifer_test_token", BaseApplication.APP_TOKEN);
        assertEquals(0L, (long) new UserPrefs_(context).id().get());
    }
}
