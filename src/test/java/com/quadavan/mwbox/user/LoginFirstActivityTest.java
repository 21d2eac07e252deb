/*
 * Drives the first-login profile screen against a stub server that is started before each test and
 * stopped after it. Each test signs in as a stored account through SeedLogin, builds the activity,
 * fills its fields and taps submit. It then polls until the activity finishes and the user record
 * SeedLogin returned shows the submitted values.
 */
package com.quadavan.mwbox.user;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.user.prefs.UserPrefs_;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The first-login profile screen saves nick, signature, mini id and gender. */
@RunWith(RobolectricTestRunner.class)
public class LoginFirstActivityTest {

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
    public void submitSavesTheProfile() throws Exception {
        // The returned record is the store's own object, which the test reads again after the
        // server has written to it.
        JsonObject user = SeedLogin.as(server, 10004);
        Activity activity = Robolectric.buildActivity(LoginFirstActivity_.class,
                LoginFirstActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        // The name field is expected to open already filled with this nick.
        assertEquals("冒险家小白", ((TextView) activity.findViewById(R.id.name)).getText().toString());

        // an empty nick sends nothing
        ((TextView) activity.findViewById(R.id.name)).setText("");
        Ui.tap(activity.findViewById(R.id.submit));
        // The toast is polled rather than read at once because the check runs as part of the
        // submit handling.
        Stubs.waitUntil(() -> "请填写名字~".equals(ShadowToast.getTextOfLatestToast()));
        // The screen staying open is the evidence that the empty nick was refused.
        assertFalse(activity.isFinishing());

        ((TextView) activity.findViewById(R.id.name)).setText("新玩家");
        ((TextView) activity.findViewById(R.id.desc)).setText("爱挖矿");
        ((TextView) activity.findViewById(R.id.mini)).setText("5555");
        // Tapping the nan view selects gender 1, which the wait below checks on the stored record.
        Ui.tap(activity.findViewById(R.id.nan));
        Ui.tap(activity.findViewById(R.id.submit));

        // All three conditions are polled together, so the test goes on only once the screen has
        // closed and the server record holds the new mini id and gender.
        Stubs.waitUntil(() -> activity.isFinishing() && user.get("miniId").getAsLong() == 5555
                && user.get("gender").getAsInt() == 1);
        assertEquals("新玩家", user.get("nick").getAsString());
        assertEquals("爱挖矿", user.get("introduction").getAsString());
        // The same nick must also be saved in the local prefs, which are read through the activity
        // as context.
        UserPrefs_ prefs = new UserPrefs_(activity);
        assertEquals("新玩家", prefs.nick().get());
        // Unlike the nick, the mini id is polled, so it may reach the prefs later.
        Stubs.waitUntil(() -> prefs.mini().get() == 5555L);
    }

    /** A mini id too long for a number is left out; the rest of the profile is still saved. */
    @Test
    public void tooLongMiniIdIsLeftOut() throws Exception {
        JsonObject user = SeedLogin.as(server, 10004);
        // String.valueOf keeps the element's JSON form, so the comparison at the end works
        // whatever type the stored value has.
        String miniId = String.valueOf(user.get("miniId"));
        Activity activity = Robolectric.buildActivity(LoginFirstActivity_.class,
                LoginFirstActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ((TextView) activity.findViewById(R.id.desc)).setText("爱挖矿");
        ((TextView) activity.findViewById(R.id.mini)).setText("12345678901234567890");
        // Twenty digits exceed Long.MAX_VALUE, which is 9223372036854775807 with 19 digits, so
        // this mini id cannot become a long.
        Ui.tap(activity.findViewById(R.id.submit));

        // Waiting on the introduction shows that the rest of the profile was still sent.
        Stubs.waitUntil(() -> activity.isFinishing() && "爱挖矿".equals(user.get("introduction").getAsString()));
        // The stored miniId must equal its value from before the submit.
        assertEquals(miniId, String.valueOf(user.get("miniId")));
    }
}
