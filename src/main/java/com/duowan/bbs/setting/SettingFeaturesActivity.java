/*
 * Shows an auxiliary settings screen with a cache size readout and a clear-cache row. The size is
 * recomputed in onStart, so it is current each time the screen becomes visible, and again after a
 * clear finishes. Both jobs are anonymous AsyncTasks that reach the activity through their
 * implicit outer reference, so their onPostExecute methods touch its views directly. Of the clicks
 * handled, only clearing the cache is logged to analytics.
 */
package com.duowan.bbs.setting;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.R;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.login.LoginStatus;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_setting_features")
public class SettingFeaturesActivity extends ToolbarBaseActivity {

    @Bean
    ApiService apiService;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String eventId = null;
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_clear_cache) {
                clearCache();
                eventId = "辅助功能页_清除緩存";
            } else if (id == R.id.rl_clear_chat_record) {
                clearChatRecord();
            }
            if (eventId != null) {
                MobclickAgent.onEvent(SettingFeaturesActivity.this, eventId, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                    }
                });
            }
        }
    };


    @AfterViews
    void init() {
        setTitleName("辅助功能");
        findViewById(R.id.rl_clear_cache).setOnClickListener(onClickListener);
        findViewById(R.id.rl_clear_chat_record).setOnClickListener(onClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshCacheSize();
    }


    private void clearChatRecord() {
    }


    /**
     * Opens a progress dialog, then on a background thread clears Fresco's caches, the parent-path
     * folder, the internal cache and the external cache when present; onPostExecute recounts the
     * size and closes the dialog.
     */
    private void clearCache() {
        showProgressDialog("正在清除中...");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.clearCaches();
                FileUtils.deleteFolderFile(BBSApplication.getInstance().getParentPath(), true);
                FileUtils.delAllFile(getCacheDir().getAbsolutePath());
                // external storage may be unavailable
                File externalCacheDir = getExternalCacheDir();
                if (externalCacheDir != null) {
                    FileUtils.delAllFile(externalCacheDir.getAbsolutePath());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The recount runs as its own task, so the label may update after the dialog has
                // already closed.
                refreshCacheSize();
                BBSApplication.getInstance().initPath();
                dismissProgressDialog();
            }
        }.execute();
    }

    /**
     * Sums the bytes in the parent-path folder and the internal cache dir and shows the formatted
     * total in tv_cache_size.
     */
    private void refreshCacheSize() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                long cacheSize = 0;
                // A thrown exception is swallowed: a failure in the first count leaves 0, a
                // failure in the second keeps the first count alone.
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
                ((TextView) findViewById(R.id.tv_cache_size)).setText(cacheSize);
            }
        }.execute();
    }
}
