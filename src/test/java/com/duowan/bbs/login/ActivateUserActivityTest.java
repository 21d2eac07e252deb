/*
 * Drives ActivateUserActivity_ against a local StubServer started and stopped around each test.
 * The login account passes in the thirdlogin extra. Each test types a nickname, picks a gender
 * from the popup and taps submit. The first test checks the name the server stores. The second
 * test checks that the form is usable again after a failed request.
 */
package com.duowan.bbs.login;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumLogin;
import com.duowan.bbs.login.db.AuthGuestResponse;
import com.google.gson.JsonObject;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivateUserActivityTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A box account without a forum member is activated with the nickname typed, and the screen closes. */
    @Test
    public void activatesForumMember() throws Exception {
        // Seeds the server's users list with an account that has no username yet. The final
        // assertion reads username back from this same object u.
        JsonObject u = new JsonObject();
        u.addProperty("uid", 10009);
        u.addProperty("yyuid", 50010009);
        u.addProperty("token", "t10009");
        u.addProperty("nick", "新玩家");
        server.store.list("users").add(u);
        // The login passed to the screen repeats the seeded uid, yyuid and token.
        AuthGuestResponse.User login = new AuthGuestResponse.User();
        login.uid = 10009;
        login.yyuid = 50010009;
        login.token = "t10009";
        ActivateUserActivity_ a = Robolectric.buildActivity(ActivateUserActivity_.class,
                ActivateUserActivity_.intent(RuntimeEnvironment.getApplication()).thirdlogin(login).get()).setup().get();
        a.nicknameEditText.setText("钻石矿工");
        // Gender is chosen in a popup window: tapping the gender field opens it, and tv_male is
        // looked up in its content view.
        Ui.tap(a.genderTextView);
        Ui.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_male));
        Ui.tap(a.submitButton);
        // Waits until the screen finishes itself after a successful activation.
        ForumLogin.until(a::isFinishing);
        assertEquals("钻石矿工", u.get("username").getAsString());
    }

    /** A request that fails unlocks the form, so the user can submit again. */
    @Test
    public void failedRequestUnlocksTheForm() throws Exception {
        // Only the uid is set, because the request is never served here.
        AuthGuestResponse.User login = new AuthGuestResponse.User();
        login.uid = 10009;
        ActivateUserActivity_ a = Robolectric.buildActivity(ActivateUserActivity_.class,
                ActivateUserActivity_.intent(RuntimeEnvironment.getApplication()).thirdlogin(login).get()).setup().get();
        a.nicknameEditText.setText("钻石矿工");
        Ui.tap(a.genderTextView);
        Ui.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_male));
        // With the server stopped before submit, the request fails.
        server.stop();
        Ui.tap(a.submitButton);
        // Both the submit button and the nickname field must become enabled again.
        ForumLogin.until(() -> a.submitButton.isEnabled() && a.nicknameEditText.isEnabled());
    }
}
