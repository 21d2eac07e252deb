/*
 * Works through the game-account (mini id) list screen as user 10001 and checks each change in the
 * user's record in the stub store. It waits for the seeded id 12340001 and adds 777 through the
 * input dialog. It then makes 777 the main id and, once the old id shows a delete button, deletes
 * that id. The row helper finds a list row by the text of its miniTv, and the steps use it to
 * reach each row's buttons.
 */
package com.quadavan.mwbox.mini;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.user.SeedLogin;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** List, add, make main and delete game (mini) account ids. */
@RunWith(RobolectricTestRunner.class)
public class MiniActivityTest {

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
    public void addSetMainAndDeleteMiniIds() throws Exception {
        // The assertions read the user object returned here as the server updates it.
        JsonObject user = SeedLogin.as(server, 10001);
        Activity activity = Robolectric.buildActivity(MiniActivity_.class,
                MiniActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Stubs.waitUntil(() -> row(list, "12340001") != null);

        // Tapping right, then addMini, opens the input dialog used below.
        Ui.tap(activity.findViewById(R.id.right));
        Ui.tap(activity.findViewById(R.id.addMini));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit)).setText("777");
        Ui.tap(dialog.findViewById(R.id.ok));
        Stubs.waitUntil(() -> row(list, "777") != null);
        // miniIds prints as compact JSON: the new id follows the seeded one.
        assertEquals("[12340001,777]", user.get("miniIds").toString());

        Ui.tap(row(list, "777").findViewById(R.id.mainMiniBtn));
        Stubs.waitUntil(() -> user.get("miniId").getAsLong() == 777);
        // Waits for the old id's delete button to become visible before tapping it.
        Stubs.waitUntil(() -> row(list, "12340001").findViewById(R.id.delBtn).getVisibility() == View.VISIBLE);
        Ui.tap(row(list, "12340001").findViewById(R.id.delBtn));
        Stubs.waitUntil(() -> row(list, "12340001") == null);
        assertEquals("[777]", user.get("miniIds").toString());
    }

    /**
     * Scans only the rows the RecyclerView has attached and returns the row whose miniTv text
     * equals mini exactly, or null; the waits use the null to detect an added or removed row.
     */
    private static View row(RecyclerView list, String mini) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.miniTv);
            if (tv != null && mini.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
