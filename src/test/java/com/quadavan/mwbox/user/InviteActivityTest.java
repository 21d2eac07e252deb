/*
 * Sets up invite codes in the stub store and logs in as uid 10002 through SeedLogin. It then
 * checks the displayed own code, the refused and accepted entry of a friend's code, and the share
 * intent's url. enter opens the code dialog from its row, types a value and confirms, and the test
 * uses it for both entry attempts.
 */
package com.quadavan.mwbox.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.duowan.social.ShareBase;
import com.google.gson.JsonObject;
import com.quadavan.mwbox.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My invite code, entering a friend's code (a bad one is refused), sharing the invite. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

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
    public void enterFriendsCodeAndShareMine() throws Exception {
        // uid 10001 gets a known code, giving the test a friend's code that is valid.
        server.store.find("users", "uid", 10001).addProperty("inviteCode", 110001);
        // A nick with a space and an ampersand exercises the url encoding of the share link.
        server.store.find("users", "uid", 10002).addProperty("nick", "矿工 A&B");
        // me is read only after the valid code is entered, so it must carry the server's update to
        // inviteAdded.
        JsonObject me = SeedLogin.as(server, 10002);
        Activity activity = Robolectric.buildActivity(InviteActivity_.class,
                InviteActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        TextView code = activity.findViewById(R.id.yqmTv);
        Stubs.waitUntil(() -> "110002".equals(code.getText().toString()));

        // Entering one's own displayed code is refused with the invalid-code toast, and the entry
        // row stays visible.
        enter(activity, "110002");
        Stubs.waitUntil(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txyqmTv).getVisibility());

        // A valid code hides the entry row and raises inviteAdded to 1 on the server record.
        enter(activity, "110001");
        Stubs.waitUntil(() -> activity.findViewById(R.id.txyqmTv).getVisibility() == View.GONE);
        assertEquals(1, me.get("inviteAdded").getAsInt());

        Ui.tap(activity.findViewById(R.id.yqhyTv));
        // The share screen is started through the application context, so the intent is read from
        // the application's shadow.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity_.class.getName(), share.getComponent().getClassName());
        String url = ((ShareBase) share.getSerializableExtra("share")).url;
        // The nick set above arrives percent-encoded, with the space as %20 and the & as %26, so
        // it cannot split the query; the code is the last parameter.
        assertTrue(url.contains("?nick=%E7%9F%BF%E5%B7%A5%20A%26B&cover="));
        assertTrue(url.endsWith("&code=110002"));
    }

    /**
     * The row opens the dialog, and the text is set before OK is tapped so that the dialog sends
     * this value.
     */
    private static void enter(Activity activity, String value) {
        Ui.tap(activity.findViewById(R.id.txyqmTv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit)).setText(value);
        Ui.tap(dialog.findViewById(R.id.ok));
    }
}
