/*
 * Shows browsing settings: a night-mode toggle that is saved as soon as it is tapped, plus labels
 * for the stored image quality and font size. Each of those two rows opens its own picker screen.
 * Labels are reread from shared preferences on every onResume, so a choice made in a picker shows
 * up on return. Opening a picker logs an analytics event with the user id.
 */
package com.duowan.bbs.setting;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginStatus;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.util.SharedPrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_setting_browsing")
public class SettingBrowsingActivity extends ToolbarBaseActivity {
    private ToggleButton nightToggleButton;
    private TextView qualityTextView;
    private TextView fontSizeTextView;

    /**
     * One listener serves every row, branching on view id; only the two picker rows set eventId,
     * so night mode and back are not logged.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String eventId = null;
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_image_quality_setting) {
                SettingImageQualityActivity_.intent(SettingBrowsingActivity.this).start();
                eventId = "浏览设置页_浏览图片质量";
            } else if (id == R.id.rl_font_size_setting) {
                SettingFontSizeActivity_.intent(SettingBrowsingActivity.this).start();
                eventId = "浏览设置页_正文字号";
            } else if (id == R.id.btn_night_mode) {
                // A ToggleButton has already flipped its checked state when the click arrives, so
                // the new value is what gets saved.
                SharedPrefUtils.put("bbs_night_mode", nightToggleButton.isChecked());
            }
            if (eventId != null) {
                MobclickAgent.onEvent(SettingBrowsingActivity.this, eventId, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                    }
                });
            }
        }
    };


    /**
     * Fields are looked up by hand here; initPreferences uses them, so they must be set before the
     * first onResume.
     */
    @AfterViews
    void init() {
        setTitleName("浏览设置");
        nightToggleButton = (ToggleButton) findViewById(R.id.btn_night_mode);
        qualityTextView = (TextView) findViewById(R.id.tv_image_quality);
        fontSizeTextView = (TextView) findViewById(R.id.tv_font_size);
        nightToggleButton.setOnClickListener(onClickListener);
        findViewById(R.id.rl_image_quality_setting).setOnClickListener(onClickListener);
        findViewById(R.id.rl_font_size_setting).setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPreferences();
    }

    private void initPreferences() {
        // Defaults when nothing is stored: night mode off, font index 1 (middle), quality index 0
        // (auto).
        boolean nightMode = SharedPrefUtils.get("bbs_night_mode", Boolean.valueOf(false));
        nightToggleButton.setChecked(nightMode);
        int fontSize = SharedPrefUtils.get("bbs_font_size", Integer.valueOf(1));
        setFontSize(fontSize);
        int quality = SharedPrefUtils.get("bbs_image_quality", Integer.valueOf(0));
        setImageQuality(quality);
    }

    /**
     * Same 0 large, 1 middle, 2 small mapping as the main settings screen; other values leave the
     * label as it was.
     */
    private void setFontSize(int fontSize) {
        if (fontSize == 0) {
            fontSizeTextView.setText(getString(R.string.font_size_large));
        } else if (fontSize == 1) {
            fontSizeTextView.setText(getString(R.string.font_size_middle));
        } else if (fontSize == 2) {
            fontSizeTextView.setText(getString(R.string.font_size_small));
        }
    }

    /**
     * 0 quality_auto, 1 quality_height, 2 quality_low, 3 quality_close; any other value leaves the
     * label unchanged.
     */
    private void setImageQuality(int quality) {
        if (quality == 0) {
            qualityTextView.setText(getString(R.string.quality_auto));
        } else if (quality == 1) {
            qualityTextView.setText(getString(R.string.quality_height));
        } else if (quality == 2) {
            qualityTextView.setText(getString(R.string.quality_low));
        } else if (quality == 3) {
            qualityTextView.setText(getString(R.string.quality_close));
        }
    }

}
