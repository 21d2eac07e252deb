/*
 * Wraps a single `SharedPreferences` file in static load and save helpers, and defines the keys
 * and numeric codes stored in it. The file is opened lazily and shared by every method. Each
 * helper, except `getUpdateTime`, calls `initSharedPreferences` before touching it. Font size and
 * image quality are stored as integer codes, which `getFontSizeScaleFactor` and
 * `getPreferredImageUrl` turn into a text scale and an image URL choice.
 */
package com.duowan.bbs;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.bbs.util.NetworkUtil;

import java.util.Map;

/**
 * 应用程序SharedPreferencesHelper：用于存储全局信息数据
 */
public class AppPreferencesHelper {

    /**
     * Opened once from `AppContext`'s context and shared by all the static helpers.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * This field is declared above the static block, so it is already assigned when
     * `initSharedPreferences` registers it during class initialization.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }
    };

    static {
        // Runs when the class is first used, so `AppContext.init` must already have been called.
        // Otherwise `getContext()` returns null and opening the file fails.
        initSharedPreferences();
    }

    /**
     * Checks for null first, so repeated calls reuse the open instance and the listener is
     * registered only once.
     */
    public static void initSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = AppContext.getInstance().getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    public static final String PREFERENCES_NAME = "bbs_preferences";

    public static final String APP_UNIQUE_ID = "app_unique_id";

    public static final String IS_FIRST_START_APP = "is_first_start_app";

    public static final String TIP_MAIN_ACTIVITY = "tip_main";
    public static final String TIP_ATTENTION_FRAGMENT = "tip_attention";
    public static final String TIP_USER_CENTER_FRAGMENT = "tip_user_center";
    public static final String NIGHT_MODE = "bbs_night_mode";
    public static final String IMAGE_QUALITY = "bbs_image_quality";

    public static final String FONT_SIZE = "bbs_font_size";
    public static final int FONT_SIZE_LARGE = 0;
    public static final int FONT_SIZE_MIDDLE = 1;
    public static final int FONT_SIZE_SMALL = 2;

    public static final String MESSAGE_ALERT = "bbs_message_alert";
    public static final String MESSAGE_ALERT_REPLY = "bbs_message_alert_reply";
    public static final String MESSAGE_ALERT_AT = "bbs_message_alert_at";
    public static final String MESSAGE_ALERT_CHAT = "bbs_message_alert_chat";
    public static final String MESSAGE_ALERT_NEW_FAN = "bbs_message_alert_new_fan";
    public static final String MESSAGE_ALERT_VOICE = "bbs_message_alert_voice";
    public static final String MESSAGE_ALERT_VIBRATION = "bbs_message_alert_vibration";

    public static final String PRIVACY_LOCATION = "bbs_privacy_location";
    public static final String PRIVACY_THREADS = "bbs_privacy_thread";
    public static final String PRIVACY_FOLLOWERS = "bbs_privacy_followers";
    public static final String PRIVACY_FANS = "bbs_privacy_fans";

    public static final int PRIVACY_FULL = 0;
    public static final int PRIVACY_FRIENDS = 1;
    public static final int PRIVACY_NONE = 2;

    public static final String PUSH_APP_ID = "push_app_id";
    public static final String PUSH_USER_ID = "push_user_id";
    public static final String PUSH_CHANNEL_ID = "push_channel_id";

    public static final String FORM_HASH = "form_hash";

    public static final int IMAGE_QUALITY_AUTO = 0;
    public static final int IMAGE_QUALITY_HIGH = 1;
    public static final int IMAGE_QUALITY_LOW = 2;
    public static final int IMAGE_QUALITY_CLOSE = 3;

    public static void savePushParams(String appid, String userId, String channelId) {
        AppPreferencesHelper.saveStringPreferenceByKey(PUSH_APP_ID, appid);
        AppPreferencesHelper.saveStringPreferenceByKey(PUSH_USER_ID, userId);
        AppPreferencesHelper.saveStringPreferenceByKey(PUSH_CHANNEL_ID, channelId);
    }

    /**
     * A missing key yields null.
     */
    public static String loadStringPreferenceByKey(String key) {
        return loadStringPreferenceByKey(key, null);
    }

    public static String loadStringPreferenceByKey(String key, String defValue) {
        initSharedPreferences();
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * A missing key yields false.
     */
    public static boolean loadBooleanPreferenceByKey(String key) {
        return loadBooleanPreferenceByKey(key, false);
    }

    public static boolean loadBooleanPreferenceByKey(String key, boolean defValue) {
        initSharedPreferences();
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * A missing key yields 0.
     */
    public static int loadIntegerPreferenceByKey(String key) {
        return loadIntegerPreferenceByKey(key, 0);
    }

    public static int loadIntegerPreferenceByKey(String key, int defValue) {
        initSharedPreferences();
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * `commit` writes synchronously on the calling thread, so the value is on disk when this
     * returns.
     */
    public static void saveStringPreferenceByKey(String key, String value) {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveBooleanPreferenceByKey(String key, boolean value) {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveIntegerPreferenceByKey(String key, int value) {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static Map<String, ?> loadAllPreferenceByKey() {
        initSharedPreferences();
        return sharedPreferences.getAll();
    }

    /**
     * This is an instance method, unlike the other helpers, so it needs an `AppPreferencesHelper`
     * object.
     */
    public boolean isContainsKey(String key) {
        initSharedPreferences();
        return sharedPreferences.contains(key);
    }

    public static void removePreferenceByKey(String key) {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void clearAllPreference(){
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear().commit();
    }

    public static float getFontSizeScaleFactor() {
        // An unset preference falls back to `FONT_SIZE_MIDDLE` (scale 1.0). Any unknown stored
        // code also falls through to 1.0.
        int fontSize = loadIntegerPreferenceByKey(FONT_SIZE, FONT_SIZE_MIDDLE);
        switch (fontSize) {
            case FONT_SIZE_LARGE:
                return 1.25f;
            case FONT_SIZE_MIDDLE:
                return 1.0f;
            case FONT_SIZE_SMALL:
                return 0.75f;
            default:
                return 1.0f;
        }
    }

    public static boolean shouldShowImage() {
        return loadIntegerPreferenceByKey(IMAGE_QUALITY, IMAGE_QUALITY_AUTO) != IMAGE_QUALITY_CLOSE;
    }

    /**
     * For example, "p/a.jpg" has the low-quality variant "p/a.jpg.thumb.jpg".
     * `IMAGE_QUALITY_CLOSE` and unknown codes fall out of the switch and return the original URL,
     * and non-image URLs are returned unchanged.
     */
    public static String getPreferredImageUrl(String originalUrl) {
        if (isImageUrl(originalUrl)) {
            String lowQualityUrl = originalUrl + ".thumb.jpg";
            int qualityValue = loadIntegerPreferenceByKey(IMAGE_QUALITY, IMAGE_QUALITY_AUTO);
            switch (qualityValue) {
                case AppPreferencesHelper.IMAGE_QUALITY_AUTO:
                    // In automatic mode, the thumbnail is chosen whenever Wi-Fi is not connected.
                    return !NetworkUtil.isWifiConnected() ? lowQualityUrl : originalUrl;
                case AppPreferencesHelper.IMAGE_QUALITY_HIGH:
                    return originalUrl;
                case AppPreferencesHelper.IMAGE_QUALITY_LOW:
                    return lowQualityUrl;
            }
        }
        return originalUrl;
    }

    private static boolean isImageUrl(String url) {
        // `matches` must cover the whole string and is case-sensitive. "a.PNG" or "a.png?x=1" is
        // therefore not treated as an image.
        return url != null && url.matches(".*\\.(png|jpg|jpeg|gif|bmp)$");
    }


    /**
     * Reads an integer keyed by the version name itself. It relies on the static initializer
     * having already opened the file.
     */
    public static int getUpdateTime(String versionName, int defaultValue) {
        return sharedPreferences.getInt(versionName, defaultValue);
    }
}
