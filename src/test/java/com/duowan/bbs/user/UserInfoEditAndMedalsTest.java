/*
 * Edits box user 10001's own forum profile (forum uid 200001) through the page's edit dialog and
 * checks the server store. It then follows a third user's medals from the profile into the medal
 * screen. profile() builds UserInfoActivity for a forum uid and returns only after the shown name
 * matches, so later taps act on a loaded page. confirmEdit() works on whichever dialog was shown
 * last, so it must come right after the tap that opens one. The medal test builds
 * UserMedalsActivity from the very intent the profile started.
 */
package com.duowan.bbs.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumLogin;
import com.duowan.bbs.user.db.UserInfo;
import com.duowan.bbs.user.widget.MedalDescLayout;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.stubserver.Store;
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

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The forum profile page: editing one's own title and signature, and a user's medals. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditAndMedalsTest {

    /**
     * Started before each test and stopped after it.
     */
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

    static UserInfoActivity_ profile(int targetUid, String name) throws Exception {
        UserInfoActivity_ a = Robolectric.buildActivity(UserInfoActivity_.class,
                UserInfoActivity_.intent(RuntimeEnvironment.getApplication()).targetUid(targetUid).get()).setup().get();
        // Returning only after the name matches keeps later taps from landing on a page whose data
        // has not arrived.
        ForumLogin.until(() -> name.contentEquals(a.userName.getText()));
        return a;
    }

    /** Types text into the open edit dialog and confirms it. */
    static void confirmEdit(String text) {
        // The latest dialog must be an AlertDialog whose content has an EditText with id edit; any
        // other dialog fails the cast or the lookup.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(text);
        // Only the positive button saves; the text set above is what gets submitted.
        Ui.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** On one's own profile, the edited name (the custom title row) is stored on the server. */
    @Test
    public void ownNameEditStored() throws Exception {
        UserInfoActivity_ a = profile(200001, "方块建筑师");
        // diyNameFl is the custom title row, yet the edit is checked below against the username
        // field of the store.
        Ui.tap(a.diyNameFl);
        confirmEdit("建筑大师");
        ForumLogin.until(() -> "建筑大师".contentEquals(a.diyUserName.getText()));
        // The new value lands in the username field of 10001's users record.
        assertEquals("建筑大师", Store.str(server.store.find("users", "uid", 10001), "username"));
    }

    /** On one's own profile, the edited signature is stored on the server, with no error shown. */
    @Test
    public void ownSignatureEditStored() throws Exception {
        UserInfoActivity_ a = profile(200001, "方块建筑师");
        Ui.tap(a.descFl);
        confirmEdit("只盖城堡");
        ForumLogin.until(() -> "只盖城堡".contentEquals(a.desc.getText()));
        // The signature is stored in the introduction field of the users record.
        assertEquals("只盖城堡", Store.str(server.store.find("users", "uid", 10001), "introduction"));
        // A null latest toast means no toast was shown at all, including an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A user's medals open in the medal list, one per cell; tapping one describes it. */
    @Test
    @SuppressWarnings("unchecked")
    public void medalsListedAndDescribed() throws Exception {
        UserInfoActivity_ a = profile(200003, "迷你攻略组");
        Ui.tap(a.findViewById(R.id.xzFl));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserMedalsActivity_.class.getName(), next.getComponent().getClassName());
        // The medals travel to the next screen as a serializable extra; user 200003 has 2 of them.
        ArrayList<UserInfo.Medals> medals = (ArrayList<UserInfo.Medals>) next.getSerializableExtra(UserMedalsActivity_.MEDALS_EXTRA);
        assertEquals(2, medals.size());

        UserMedalsActivity_ m = Robolectric.buildActivity(UserMedalsActivity_.class, next).setup().get();
        TableRow row = (TableRow) ((TableLayout) m.findViewById(R.id.tableLayout)).getChildAt(0);
        // Two cells in the first row for two medals shows one cell per medal; the second cell is
        // tapped next.
        assertEquals(2, row.getChildCount());
        Ui.tap(row.getChildAt(1));
        // The description view is looked for among the decor view's direct children only.
        MedalDescLayout desc = find((ViewGroup) m.getWindow().getDecorView());
        assertEquals(View.VISIBLE, desc.getVisibility());
        // The second medal's name is shown in the description.
        assertEquals("元老会员", ((TextView) desc.findViewById(R.id.medal_name)).getText().toString());
    }

    /**
     * Searches one level only, returning the first direct child that is a MedalDescLayout, or null
     * when none is a direct child.
     */
    static MedalDescLayout find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof MedalDescLayout) {
                return (MedalDescLayout) group.getChildAt(i);
            }
        }
        return null;
    }
}
