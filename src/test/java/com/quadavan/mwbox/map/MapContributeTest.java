/*
 * A Robolectric test of the map contribution flow against a StubServer. It lays out a game map
 * folder through GameHost, uploads the map from the local map list via the edit screen, and then
 * checks the map record the server's store has received.
 */
package com.quadavan.mwbox.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.google.gson.JsonObject;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contribute: a local game map is uploaded with its picture and appears among the user's maps. */
@RunWith(RobolectricTestRunner.class)
public class MapContributeTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        GameHost.closeAll();
        server.stop();
    }

    @Test
    public void localMapIsUploadedAsAContribution() throws Exception {
        GameHost.signIn(10001);
        // The map folder w300 is written with a three-line description, and the local list then
        // shows its third line, 老地图.
        File game = GameHost.gameMap(GameHost.installGame(), "w300", "方块\n简介\n老地图");
        // A 64×64 PNG is saved as the map's thumb.png_ file, and the upload's picture URL must
        // come from it.
        try (FileOutputStream out = new FileOutputStream(new File(game, "thumb.png_"))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity local = GameHost.open(MapLocalActivity_.class, MapLocalActivity_.intent(RuntimeEnvironment.getApplication()).get());
        View root = local.getWindow().getDecorView();
        GameHost.waitText(root, "老地图");
        Ui.tap(root.findViewById(R.id.tougao));

        // The edit screen is only recorded by Robolectric, so it is built here from the intent the
        // contribute tap started.
        Activity edit = GameHost.open(MapEditActivity_.class, shadowOf(local).getNextStartedActivity());
        Ui.tap(edit.findViewById(R.id.typeFl));
        // Type and author are picked in dialogs, and choosing 生存 here is what stores type 1 below.
        Ui.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "生存");
        Ui.tap(edit.findViewById(R.id.authorFl));
        Ui.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "原创");
        Ui.tap(edit.findViewById(R.id.okTv));

        // frame() advances the main looper on each poll and returns true, so the store is checked
        // only after delayed main-thread work has run.
        Stubs.waitUntil(() -> GameHost.frame() && server.store.findStr("maps", "name", "老地图") != null);
        JsonObject map = server.store.findStr("maps", "name", "老地图");
        assertEquals(10001, Store.lng(map, "uid"));
        assertEquals(1, Store.lng(map, "type"));
        // The stored record points at the uploaded pack and picture, not at local files.
        assertTrue(Store.str(map, "url").startsWith("http://static.example/pack/"));
        assertTrue(Store.str(map, "pics").contains("http://img.example/upload/"));
    }
}
