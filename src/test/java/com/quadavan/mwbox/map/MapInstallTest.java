package com.quadavan.mwbox.map;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.map.fragment.HomeFragment_;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quadavan.mwbox.common.util.PathManager;
import com.quadavan.mwbox.download.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Install a map from the home list into the game's data folder; replace a map of an older game.
 * One download per class: the downloader keeps its service binding in static state, which outlives a
 * test's application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MapInstallTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        // the system runs the downloader's service (declared by the library) when the program binds it
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        GameHost.closeAll();
        server.stop();
    }

    @Test
    public void installDownloadsTheMapIntoANewGameFolderAndRecordsIt() throws Exception {
        GameHost.signIn(10001);
        File data = GameHost.installGame();
        // a package whose folder name reaches outside the new map folder is refused (zip-slip check)
        server.store.find("maps", "id", 2).addProperty("gameMapId", "../escape");
        GameHost.Host host = GameHost.host(HomeFragment_.builder().type(1).build());
        View root = host.getWindow().getDecorView();
        GameHost.waitText(root, "海底神殿");
        Ui.tap(row(root, "海底神殿").findViewById(R.id.installBtn));
        Stubs.waitUntil(() -> GameHost.frame() && "下载出错".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(data, "escape").exists());
        // the refused map is not recorded as installed, so its row offers the download again
        assertFalse(MwBoxManager.installMaps.containsKey("2"));
        // the refused map's folder stays, and another map already holds the next id
        long taken = Long.parseLong(data.list((dir, name) -> name.startsWith("w"))[0].substring(1));
        File other = new File(data, "w" + (taken + 1) + "/wdesc.fb");
        assertTrue(other.getParentFile().mkdirs() && other.createNewFile());

        Ui.tap(row(root, "空岛生存挑战").findViewById(R.id.installBtn));

        Stubs.waitUntil(() -> GameHost.frame() && MwBoxManager.installMaps.containsKey("1")
                && Store.arrayHas(server.store.find("users", "uid", 10001), "installs", 1));
        String folder = MwBoxManager.installMaps.get("1");
        // the folder id is the game account in the high half, the box's map counter in the low half
        assertEquals(Long.parseLong(GameHost.ACCOUNT), Long.parseLong(folder.substring(1)) >>> 32);
        assertTrue(new File(data, folder + "/wdesc.fb").exists());
        assertEquals("w" + (taken + 2), folder);
        assertEquals(0, other.length());
        assertFalse(new File(data, folder + "/900001").exists());
        Stubs.waitUntil(() -> Store.lng(server.store.find("maps", "id", 1), "downloadCount") == 1001);
    }

    @Test
    public void olderGameReplacesALocalMapKeepingABackup() throws Exception {
        GameHost.signIn(10001);
        File data = GameHost.installGame(null);
        File old = GameHost.gameMap(data, "w300", "方块\n简介\n老地图");
        // the package was downloaded before (the download itself is the first test's), so it is used at once
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(DownloadManager.getImpl()
                .createPath("http://static.example/maps/1.zip")))) {
            zip.putNextEntry(new ZipEntry("900001/wdesc.fb"));
            zip.write("方块建筑师\n空岛\n空岛生存挑战".getBytes("UTF-8"));
        }
        GameHost.Host host = GameHost.host(HomeFragment_.builder().type(1).build());
        View root = host.getWindow().getDecorView();
        GameHost.waitText(root, "空岛生存挑战");
        Ui.tap(row(root, "空岛生存挑战").findViewById(R.id.installBtn));

        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Ui.tap(dialog, "老地图");
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        Stubs.waitUntil(() -> GameHost.frame() && server.store.list("importRecords").size() == 1);
        assertTrue(new String(Files.readAllBytes(new File(old, "box.fb").toPath()), "UTF-8").contains("空岛生存挑战"));
        assertEquals(1, new File(PathManager.getMapBackup()).list().length);
        assertTrue(Store.str(server.store.list("importRecords").get(0), "src").contains("老地图"));
        // the record's source names the replaced folder, under which the backup was zipped
        assertTrue(Store.str(server.store.list("importRecords").get(0), "src").contains("\"gameMapId\":\"w300\""));
        Stubs.waitUntil(() -> Store.lng(server.store.find("maps", "id", 1), "importCount") == 201);
    }

    /** The home list's row of a map. */
    private static View row(View root, String name) {
        View row = MapBrowseTest.find(root, "\t\t\t\t\t" + name);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
