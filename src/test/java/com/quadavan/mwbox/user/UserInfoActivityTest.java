/*
 * Checks the user's own profile screen after a seeded login as 10001, against a new stub server.
 * It waits for the nick and mini id loaded from the server and edits the nick through its dialog.
 * It then hands a cropped image back through onActivityResult and waits for the uploaded avatar
 * URL to reach both the server record and the saved prefs.
 */
package com.quadavan.mwbox.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** My profile shows the server's data, edits the nick and uploads a cropped avatar. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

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
    public void editNickAndAvatar() throws Exception {
        JsonObject user = SeedLogin.as(server, 10001);
        UserInfoActivity_ activity = Robolectric.buildActivity(UserInfoActivity_.class,
                UserInfoActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        TextView nick = activity.findViewById(R.id.nickValue);
        // Polled because the nick arrives from a request after setup.
        Stubs.waitUntil(() -> "方块建筑师".equals(nick.getText().toString()));
        // Asserted without waiting, since it arrives with the same data as the nick.
        assertEquals("12340001", ((TextView) activity.findViewById(R.id.miniValue)).getText().toString());

        Ui.tap(activity.findViewById(R.id.nick));
        // The latest dialog is the one the tap on the nick row just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit)).setText("建筑大师");
        Ui.tap(dialog.findViewById(R.id.ok));
        // The field changes only once the edit has gone through; the server record and the prefs
        // are then checked directly.
        Stubs.waitUntil(() -> "建筑大师".equals(nick.getText().toString()));
        assertEquals("建筑大师", user.get("nick").getAsString());
        assertEquals("建筑大师", new UserPrefs_(activity).nick().get());

        // the crop screen hands back a file; it is uploaded and becomes the avatar
        File png = File.createTempFile("crop", ".png");
        // Writes only the first four bytes of the PNG signature, not a whole image.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Stands in for the crop screen's answer: the request code, RESULT_OK and the file's URI
        // as data.
        activity.onActivityResult(UserInfoActivity.REQUEST_CROP, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The avatar must start with the stub server's upload prefix and equal the head saved in
        // prefs, so both copies are checked in one poll.
        Stubs.waitUntil(() -> user.get("head").getAsString().startsWith("http://img.example/upload")
                && user.get("head").getAsString().equals(new UserPrefs_(activity).head().get()));
    }
}
