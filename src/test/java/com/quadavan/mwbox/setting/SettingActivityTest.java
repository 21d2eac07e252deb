/*
 * Tests the settings screen against the stub server. They cover the cache size shown and cleared
 * after confirmation, the about row, the update check and the FAQ page through
 * AboutActivityTest.loadsPage. open builds a freshly set-up activity through its generated intent
 * for each test. The update test edits the store's "version" record between two taps, and the
 * second tap must see the new values.
 */
package com.quadavan.mwbox.setting;

import android.app.Dialog;
import android.text.format.Formatter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadavan.library.util.FileUtils;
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

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Builds the activity through its generated intent builder.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity_.class,
                SettingActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
    }

    @Test
    public void settingsShowAndClearTheCacheAndOpenAbout() throws Exception {
        // A 3000-byte file in a cache subfolder makes the shown size at least 3000.
        File sub = new File(RuntimeEnvironment.getApplication().getCacheDir(), "job_userpages");
        sub.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(sub, "a.bin"))) {
            out.write(new byte[3000]);
        }
        SettingActivity activity = open();
        TextView cacheSize = activity.findViewById(R.id.cacheSize);
        // The expected size sums the internal and external cache folders, and the label must equal
        // Formatter's text for exactly that sum.
        long size = FileUtils.getFolderSize(activity.getCacheDir()) + FileUtils.getFolderSize(activity.getExternalCacheDir());
        assertTrue(size >= 3000);
        assertEquals(Formatter.formatFileSize(activity, size), cacheSize.getText().toString());

        Ui.tap(activity.findViewById(R.id.cacheFl));
        // The cache row only asks first; the clearing follows the tap on OK in the dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        Ui.tap(confirm.findViewById(R.id.ok));
        // Clearing runs asynchronously, so the label reaching Formatter's text for zero marks the
        // end.
        Stubs.waitUntil(() -> Formatter.formatFileSize(activity, 0).contentEquals(cacheSize.getText()));
        assertTrue(!new File(sub, "a.bin").exists());

        Ui.tap(activity.findViewById(R.id.aboutFl));
        assertEquals(AboutActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpdateCheckOffersOnlyANewerVersion() throws Exception {
        JsonObject version = server.store.single("version").getAsJsonObject();
        // Equal to the app's own code, so this version is not newer: a toast and no dialog are
        // expected.
        version.addProperty("versionCode", 204);   // the manifest's versionCode
        SettingActivity activity = open();
        Ui.tap(activity.findViewById(R.id.versionFl));
        Stubs.waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        // One above the app's code, so the update dialog must appear with the server's message.
        version.addProperty("versionCode", 205);
        version.addProperty("versionName", "2.0.5");
        Ui.tap(activity.findViewById(R.id.versionFl));
        Stubs.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** 常见问题 opens the FAQ page in the web screen, and the page's host answers it. */
    @Test
    public void faqPageLoads() throws Exception {
        SettingActivity activity = open();
        Ui.tap(activity.findViewById(R.id.cjwtFl));
        // loadsPage makes all the assertions for the page started by the FAQ row.
        AboutActivityTest.loadsPage(shadowOf(activity).getNextStartedActivity());
    }
}
