/*
 * Shows the main settings screen. On start it fills in the account row (shown only when logged
 * in), the app version, the label for the stored font size and a computed cache size. Each row
 * click then opens another settings screen, runs an update check or starts a cache wipe. Cache
 * work runs in two static AsyncTasks that hold the activity only weakly. Clearing ends with a
 * fresh size count and closes the progress dialog that the click handler opened. Most clicks also
 * log an analytics event tagged with the current user id.
 */
package com.duowan.bbs.setting;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.R;
import com.duowan.bbs.common.BBSApi;
import com.duowan.bbs.login.LoginStatus;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.module.AppVersion;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_setting")
public class SettingActivity extends ToolbarBaseActivity {

    @ViewById
    View accountBindLayout;
    @ViewById
    TextView tv_cache_size;
    @ViewById
    TextView tv_font_size;
    @ViewById
    TextView tv_version;

    @AfterViews
    void init() {
        setTitleName("设置");
        // Login state is read only here, so the row does not change if the user logs in or out
        // while this screen stays alive.
        accountBindLayout.setVisibility(BBSApi.isLogin() ? View.VISIBLE : View.GONE);
        tv_version.setText(Utils.getVersionName(this));
        initPreferences();
        refreshCacheSize();
    }


    private void initPreferences() {
        // Index 1 is the default when nothing is stored, which setFontSize shows as the middle
        // size.
        int fontSize = SharedPrefUtils.get("bbs_font_size", Integer.valueOf(1));
        setFontSize(fontSize);
    }

    /**
     * Maps the stored index to a label: 0 large, 1 middle, 2 small; any other value leaves the
     * text as it was.
     */
    private void setFontSize(int fontSize) {
        if (fontSize == 0) {
            tv_font_size.setText(getString(R.string.font_size_large));
        } else if (fontSize == 1) {
            tv_font_size.setText(getString(R.string.font_size_middle));
        } else if (fontSize == 2) {
            tv_font_size.setText(getString(R.string.font_size_small));
        }
    }

    @Click
    void accountBindLayout() {
        AccountBindActivity_.intent(this).start();
    }

    @Click
    void rl_font_size_setting() {
        SettingFontSizeActivity_.intent(this).start();
    }

    @Click
    void rl_message_alerts() {
        SettingMessageAlertActivity_.intent(this).start();
        onEvent("设置页_消息提醒");
    }

    @Click
    void rl_privacy_setting() {
        SettingPrivacyActivity_.intent(this).start();
        onEvent("设置页_隐私设置");
    }

    @Click
    void rl_clear_cache() {
        // The dialog opened here is dismissed by ClearCacheTask.onPostExecute once deletion
        // finishes, and only if the activity is still reachable then.
        showProgressDialog("正在清除中...");
        new ClearCacheTask(this).execute();
    }

    @Click
    void rl_version_info() {
        checkUpdate();
        onEvent("设置页_版本信息");
    }

    @Click
    void rl_about() {
        AboutActivity_.intent(this).start();
        onEvent("设置页_关于");
    }


    private void checkUpdate() {
        AppVersion appVersion = new AppVersion(this, true);
        appVersion.checkVersion();
    }

    /**
     * Sends an analytics event whose only attribute is the logged-in user's id; the double-brace
     * map is an anonymous HashMap subclass filled in its instance initializer.
     */
    private void onEvent(final String eventId) {
        MobclickAgent.onEvent(this, eventId, new HashMap<String, String>() {
            {
                put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
            }
        });
    }

    private void refreshCacheSize() {
        new RefreshCacheTask(this).execute();
    }


    /**
     * Counts cache bytes off the main thread and writes the formatted total into tv_cache_size.
     * The weak reference lets the activity be collected meanwhile, in which case the result is
     * dropped.
     */
    private static class RefreshCacheTask extends AsyncTask<Void, Void, String> {

        private WeakReference<SettingActivity> reference;

        public RefreshCacheTask(SettingActivity settingActivity) {
            reference = new WeakReference<>(settingActivity);
        }

        @Override
        protected String doInBackground(Void... params) {
            long cacheSize = 0;
            // Any exception is swallowed: if the first count throws, the total stays 0, and if the
            // second throws, the first count is shown alone.
            try {
                cacheSize = FileUtils.getFolderSize(new File(BBSApplication.getInstance().getParentPath()));
                cacheSize += FileUtils.getFolderSize(new File(BBSApplication.getInstance().getCacheDir().getAbsolutePath()));
            } catch (Exception e) {
            }
            return FileUtils.getFormatSize(cacheSize);
        }

        @Override
        protected void onPostExecute(String cacheSize) {
            super.onPostExecute(cacheSize);
            SettingActivity activity = reference.get();
            if (activity != null) {
                ((TextView) activity.findViewById(R.id.tv_cache_size)).setText(cacheSize);
            }
        }
    }

    /**
     * Clears Fresco's caches and deletes the app's cache folders in the background, then has the
     * activity recount and close its progress dialog.
     */
    private static class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<SettingActivity> reference;

        public ClearCacheTask(SettingActivity settingActivity) {
            reference = new WeakReference<>(settingActivity);
        }


        @Override
        protected Void doInBackground(Void... params) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.clearCaches();
            // If the activity is already gone, Fresco's caches are still cleared but no files are
            // deleted and the dialog is left to the activity's own lifecycle.
            SettingActivity activity = reference.get();
            if (activity != null) {
                FileUtils.deleteFolderFile(BBSApplication.getInstance().getParentPath(), true);
                FileUtils.delAllFile(activity.getCacheDir().getAbsolutePath());
                // external storage may be unavailable
                File externalCacheDir = activity.getExternalCacheDir();
                if (externalCacheDir != null) {
                    FileUtils.delAllFile(externalCacheDir.getAbsolutePath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SettingActivity activity = reference.get();
            if (activity != null) {
                // Recounting here shows the size after deletion; initPath is called once the
                // folder under getParentPath has been removed.
                activity.refreshCacheSize();
                BBSApplication.getInstance().initPath();
                activity.dismissProgressDialog();
            }
        }
    }

}
