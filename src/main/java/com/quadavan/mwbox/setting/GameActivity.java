/*
 * Lets the user pick which game platform package the app works with, and open that platform's
 * folder. On start it refreshes the application-wide game data and builds one radio row per entry
 * in MwBoxApplication.gameFolder, marking the entry equal to selectPackageName. A tap moves the
 * mark and stores the choice through updateSelectGameFolder. SettingActivity starts this screen
 * for a result and refreshes its platform label when it returns.
 */
package com.quadavan.mwbox.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.common.util.PathManager;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.game_activity)
public class GameActivity extends BaseActivity {


    /**
     * Selection mark of the currently chosen row, so that a tap can hide it before showing the new
     * one. initData sets it only for a row whose package equals selectPackageName.
     */
    private ImageView preSelectIv;
    @ViewById
    LinearLayout checkLl;
    @ViewById
    ImageView back;
    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @ViewById
    TextView errorTv;
    @ViewById
    TextView tipTv;
    @Bean
    MApiService mApiService;
    @ViewById
    EditText desc;

    @AfterViews
    void onAfterViews() {
        back.setImageResource(R.mipmap.back);
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        right.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        title.setText("游戏平台");
        right.setText("打开文件夹");
        // Called before initData so that the rows are built from the data it prepares.
        MwBoxApplication.getInstance().initGameData();
        initData();
    }

    private void initData() {
        int len = MwBoxApplication.gameFolder.size();
        // With no platforms, the error text replaces the tip and the loop below adds no rows.
        if (len <= 0) {
            errorTv.setVisibility(View.VISIBLE);
            tipTv.setVisibility(View.GONE);
        }

        for (int i = 0; i < len; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.radio_item, checkLl, false);
            final TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
            final TextView valueTv = (TextView) view.findViewById(R.id.valueTv);
            final ImageView selectIv = (ImageView) view.findViewById(R.id.selectIv);
            final String valueStr = MwBoxApplication.gameFolder.get(i);

            selectIv.setTag(valueStr);
            // Only the row matching the current selection starts with its mark visible; the other
            // rows keep the layout's default.
            if (valueStr.equals(MwBoxApplication.selectPackageName)) {
                selectIv.setVisibility(View.VISIBLE);
                preSelectIv = selectIv;
            }

            // a single platform cannot be switched
            if (len != 1) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preSelectIv.setVisibility(View.INVISIBLE);
                        selectIv.setVisibility(View.VISIBLE);
                        preSelectIv = selectIv;
                        MwBoxApplication.getInstance().updateSelectGameFolder(valueStr);
                    }
                });
            }
            valueTv.setText(valueStr);
            // Each row shows the package name together with the display name that gameFolderMap
            // holds for it.
            nameTv.setText(MwBoxApplication.gameFolderMap.get(valueStr));
            checkLl.addView(view);
        }
    }

    @Click
    void back() {
        finish();
    }

    @Click
    void right() {
        // If the selected platform is not installed, only a toast appears; otherwise the miniplay
        // folder is opened with a VIEW intent of any MIME type.
        if (!PackageUtils.isAppInstalled(this, MwBoxApplication.selectPackageName)) {
            ToastUtils.showToast(R.string.mini_error);
        } else {
            File file = new File(PathManager.getMiniplayDir());
            Intent intent = new Intent("android.intent.action.VIEW");
            Uri mUri;
            // From API level N, a file URI handed to another app throws FileUriExposedException.
            // The folder is therefore shared as a FileProvider content URI, with read permission
            // granted to the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mUri = FileProvider.getUriForFile(this, getResources().getString(R.string.ouj_file_provider), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                mUri = Uri.fromFile(file);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(mUri, "*/*");
            startActivity(intent);
        }
    }

    @Click
    void tipTv() {
        // Opens the platform's web site in a browser; if no app can handle it, the exception is
        // caught and nothing happens.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://www.mini1.cn");
            intent.setData(content_url);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
