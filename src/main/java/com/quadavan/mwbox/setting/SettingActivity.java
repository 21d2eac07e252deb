/*
 * Settings screen that shows account, cache, version, game-platform and notification state, and
 * turns taps into actions or other screens. The cache size is the sum of the internal and external
 * cache folders. Clearing runs on a background thread, and the size is then recomputed on the UI
 * thread. The platform label is set on start and again when GameActivity, started with request
 * code 1, returns. The notification toggle is resynced in every onResume.
 */
package com.quadavan.mwbox.setting;

import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.module.AppVersion;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.WebActivity_;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.util.NotificationsUtils;
import com.quadavan.mwbox.user.UserApi;
import com.quadavan.mwbox.user.UserInfoActivity_;
import com.quadavan.mwbox.user.event.ModifyUserEvent;

import java.io.File;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.setting_activity)
public class SettingActivity extends BaseActivity {

    /**
     * Kept so that onDestroy can call destory on the last checker that versionFl created.
     */
    AppVersion appVersion;

    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @ViewById
    TextView cacheSize;
    @ViewById
    TextView versonName;
    @ViewById
    TextView gameTv;

    @ViewById
    View logout;

    @ViewById
    ToggleButton notificationBtn;

    @AfterViews
    void onAfterViews() {
        title.setText("设置");
        right.setVisibility(View.GONE);
        logout.setVisibility(MwBoxApi.isLogin(this)?View.VISIBLE:View.GONE);
        versonName.setText(PackageUtils.getVersion(this));
        loadCacheSize();
        setGameTv();
        notificationBtn.setChecked(NotificationsUtils.isNotificationEnabled(this));
    }

    @UiThread
    void loadCacheSize() {
        long fileCacheSize = FileUtils.getFolderSize(getCacheDir()) + FileUtils.getFolderSize(getExternalCacheDir());
        cacheSize.setText(Formatter.formatFileSize(this, fileCacheSize));
    }

    @Click
    void cacheFl() {
        MwBoxManager.showMessageDialog(this, "清除缓存后将重新加载内容", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCache();
            }
        });
    }

    @Background
    void clearCache() {
        FileUtils.delAllFile(getCacheDir().getAbsolutePath());
        // external storage may be unavailable
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null) {
            FileUtils.delAllFile(externalCacheDir.getAbsolutePath());
        }
        // Runs after both deletions, so the label shows the size that is left afterwards.
        loadCacheSize();
    }

    @Click
    void versionFl() {
        // Each tap creates a new AppVersion and overwrites the field, so only the latest one is
        // released in onDestroy.
        appVersion = new AppVersion(this, true);
        appVersion.checkVersion();
    }

    @Click
    void cjwtFl(){
        WebActivity_.intent(this).url("http://mnsj.duowan.cn/1709/370275144102.html").start();
        StatisticsManager.onEvent(this, "my-set-question");
    }

    @Click
    void gameFl() {
        // Request code 1 is the one that onActivityResult checks before refreshing the platform
        // label.
        GameActivity_.intent(this).startForResult(1);
    }

    @Click
    void aboutFl(){
        AboutActivity_.intent(this).start();
    }

    @Click
    void back() {
        finish();
    }

    @Click
    void logout(){
        // Signs the user out and back in as a guest, then posts ModifyUserEvent so that EventBus
        // subscribers can refresh their user state, and finally closes the screen.
        UserApi.clear();
        UserApi.guestLogin();
        EventBus.getDefault().post(new ModifyUserEvent());
        back();
    }

    @Click
    void userInfoFl(){
        if(!MwBoxApi.isLogin(this)){
            MwBoxApi.toLogin(this);
        }else {
            UserInfoActivity_.intent(this).start();
        }
    }

    @Click
    void notificationBtn(){
        NotificationsUtils.openNotificationSetting(this);
    }
    
    private void setGameTv() {
        // With no selected package, the label keeps its layout text. Otherwise it shows the name
        // from gameFolderMap, falling back to the raw package name when the map has none.
        if (!StringUtils.isEmpty(MwBoxApplication.selectPackageName)) {
            String platform = MwBoxApplication.gameFolderMap.get(MwBoxApplication.selectPackageName);
            gameTv.setText(StringUtils.isEmpty(platform) ? MwBoxApplication.selectPackageName : platform);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored, so backing out of GameActivity also refreshes the
        // label.
        if (requestCode == 1) {
            setGameTv();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appVersion != null) {
            appVersion.destory();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncing here picks up a change the user made in the system settings that
        // notificationBtn opens.
        if(notificationBtn!=null) {
            notificationBtn.setChecked(NotificationsUtils.isNotificationEnabled(this));
        }
    }
}
