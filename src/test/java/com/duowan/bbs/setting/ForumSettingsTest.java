package com.duowan.bbs.setting;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumLogin;
import com.quadavan.library.util.SharedPrefUtils;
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

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum's own settings screens, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class ForumSettingsTest {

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

    static <T extends android.app.Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new android.content.Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static String started(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** A 3000-byte file in the forum's cache folder. */
    static File cacheFile() throws Exception {
        File file = new File(BBSApplication.getInstance().getParentPath(), "forum_cache.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3000]);
        }
        return file;
    }

    /** The settings screen shows the stored font size and its entries open their screens. */
    @Test
    public void settingsEntries() throws Exception {
        SharedPrefUtils.put("bbs_font_size", 2);
        SettingActivity_ a = open(SettingActivity_.class);
        assertEquals(a.getString(R.string.font_size_small), ((TextView) a.findViewById(R.id.tv_font_size)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.accountBindLayout).getVisibility());
        Ui.tap(a.findViewById(R.id.accountBindLayout));
        assertEquals(AccountBindActivity_.class.getName(), started(a));
        Ui.tap(a.findViewById(R.id.rl_font_size_setting));
        assertEquals(SettingFontSizeActivity_.class.getName(), started(a));
        Ui.tap(a.findViewById(R.id.rl_message_alerts));
        assertEquals(SettingMessageAlertActivity_.class.getName(), started(a));
        Ui.tap(a.findViewById(R.id.rl_privacy_setting));
        assertEquals(SettingPrivacyActivity_.class.getName(), started(a));
        Ui.tap(a.findViewById(R.id.rl_about));
        assertEquals(AboutActivity_.class.getName(), started(a));
    }

    /** Clearing the cache on the screen deletes the cached files and shows the new size. */
    static void clearsCache(Class<? extends android.app.Activity> screen) throws Exception {
        File file = cacheFile();
        android.app.Activity a = open(screen);
        TextView size = a.findViewById(R.id.tv_cache_size);
        ForumLogin.until(() -> size.getText().toString().endsWith("KB"));
        Ui.tap(a.findViewById(R.id.rl_clear_cache));
        ForumLogin.until(() -> "0B".contentEquals(size.getText()));
        assertFalse(file.exists());
    }

    /** Clearing the cache on the settings screen. */
    @Test
    public void settingsClearCache() throws Exception {
        clearsCache(SettingActivity_.class);
    }

    /** Clearing the cache on the helper functions screen, which has its own copy of the clearing. */
    @Test
    public void featuresClearCache() throws Exception {
        clearsCache(SettingFeaturesActivity_.class);
    }

    /** The chosen image quality is stored, marked, and shown on the browsing settings. */
    @Test
    public void imageQuality() throws Exception {
        SettingImageQualityActivity_ a = open(SettingImageQualityActivity_.class);
        Ui.tap(a.findViewById(R.id.rl_quality_low));
        assertEquals(Integer.valueOf(2), SharedPrefUtils.get("bbs_image_quality", 0));
        assertTrue(a.findViewById(R.id.iv_quality_low).isSelected());
        assertFalse(a.findViewById(R.id.iv_quality_auto).isSelected());
        SettingBrowsingActivity_ b = open(SettingBrowsingActivity_.class);
        assertEquals(b.getString(R.string.quality_low), ((TextView) b.findViewById(R.id.tv_image_quality)).getText().toString());
    }

    /** Night mode switched on is stored and shown on when the browsing settings open again. */
    @Test
    public void nightMode() throws Exception {
        SettingBrowsingActivity_ a = open(SettingBrowsingActivity_.class);
        Ui.tap(a.findViewById(R.id.btn_night_mode));
        assertEquals(Boolean.TRUE, SharedPrefUtils.get("bbs_night_mode", false));
        SettingBrowsingActivity_ b = open(SettingBrowsingActivity_.class);
        assertTrue(((ToggleButton) b.findViewById(R.id.btn_night_mode)).isChecked());
    }

    /** Voice and vibration both off turn do-not-disturb on, stored and shown when the screen opens again. */
    @Test
    public void messageAlerts() throws Exception {
        SettingMessageAlertActivity_ a = open(SettingMessageAlertActivity_.class);
        Ui.tap(a.findViewById(R.id.btn_message_alert_voice));
        assertFalse(((ToggleButton) a.findViewById(R.id.btn_message_alert)).isChecked());
        Ui.tap(a.findViewById(R.id.btn_message_alert_vibration));
        assertEquals(Boolean.TRUE, SharedPrefUtils.get("bbs_message_alert", false));
        SettingMessageAlertActivity_ b = open(SettingMessageAlertActivity_.class);
        assertTrue(((ToggleButton) b.findViewById(R.id.btn_message_alert)).isChecked());
        assertFalse(((ToggleButton) b.findViewById(R.id.btn_message_alert_voice)).isChecked());
        assertFalse(((ToggleButton) b.findViewById(R.id.btn_message_alert_vibration)).isChecked());
    }
}
