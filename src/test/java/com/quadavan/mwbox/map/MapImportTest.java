/*
 * Checks that an import record which replaced game map w500 can be undone from the map-import
 * screen. The test signs in, installs the game and fills w500 with a downloaded map. It zips the
 * player's own map into the backup folder as w500.zip and adds a record that links the backup
 * (src) to the game folder (dest) to the stub server's importRecords. It then opens the import
 * list, taps recover and confirms the dialog. Finally it checks that the game map holds the
 * backup's text again, the backup zip is gone and the button reads 已恢复.
 */
package com.quadavan.mwbox.map;

import android.view.View;

import com.google.gson.JsonObject;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.common.util.PathManager;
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
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Import records: a map replaced in the game is restored from its backup. */
@RunWith(RobolectricTestRunner.class)
public class MapImportTest {

    /**
     * A stub server is started fresh for each test; its store holds the import records the screen
     * loads.
     */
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
    public void importRecordRestoresTheReplacedMapFromItsBackup() throws Exception {
        GameHost.signIn(10001);
        File data = GameHost.installGame();
        // the game map w500 now holds a downloaded map; its backup holds the player's own one
        File game = GameHost.gameMap(data, "w500", "downloaded");
        File backup = new File(PathManager.getMapBackup(), "w500.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(backup))) {
            // The entry sits under a w500/ folder, the id that gameMapId names on both sides of
            // the record, yet the first assertion reads wdesc.fb straight from the game folder.
            zip.putNextEntry(new ZipEntry("w500/wdesc.fb"));
            zip.write("我的地图".getBytes("UTF-8"));
        }
        JsonObject record = new JsonObject();
        record.addProperty("uid", 10001);
        record.addProperty("createTime", 1548806400000L);
        // src and dest are JSON strings, not nested objects; both name gameMapId w500, and their
        // url fields carry the backup zip path and the game folder path.
        record.addProperty("src", "{\"name\":\"我的老地图\",\"gameMapId\":\"w500\",\"url\":\"" + backup + "\"}");
        record.addProperty("dest", "{\"name\":\"空岛生存挑战\",\"gameMapId\":\"w500\",\"url\":\"" + game + "\"}");
        server.store.list("importRecords").add(record);

        View root = GameHost.open(MapLocalActivity_.class, MapLocalActivity_.intent(RuntimeEnvironment.getApplication())
                .type(MapLocalActivity.MAP_IMPORT).get()).getWindow().getDecorView();
        // Waits until the record's source name is shown, so the row and its recover button exist
        // before the tap.
        GameHost.waitText(root, "我的老地图");
        Ui.tap(root.findViewById(R.id.recover));
        // Recovery asks for confirmation first; tapping ok in the latest dialog starts it.
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));

        assertEquals("我的地图", new String(Files.readAllBytes(new File(game, "wdesc.fb").toPath()), "UTF-8"));
        // After a restore the backup zip no longer exists.
        assertFalse(backup.exists());
        assertEquals("已恢复", ((android.widget.TextView) root.findViewById(R.id.recover)).getText().toString());
    }
}
