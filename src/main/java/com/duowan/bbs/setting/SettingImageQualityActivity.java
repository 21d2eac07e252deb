/*
 * Lets the user pick one of four image quality modes, saving its index under bbs_image_quality as
 * soon as a row is tapped and marking that row's icon as selected. Indexes 0 to 3 match the auto,
 * high, low and close labels on the browsing settings screen, which rereads this preference
 * whenever it resumes.
 */
package com.duowan.bbs.setting;

import android.view.View;
import android.widget.ImageView;

import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginStatus;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.util.SharedPrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_setting_iamge_quality")
public class SettingImageQualityActivity extends ToolbarBaseActivity {

    /**
     * Index i holds the icon for quality i: 0 auto, 1 height, 2 low, 3 close.
     */
    private ImageView[] imageViews = new ImageView[4];

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String eventId = null;
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_quality_suto) {
                setImageQuality(0);
                eventId = "浏览图片质量页_智能优化";
            } else if (id == R.id.rl_quality_height) {
                setImageQuality(1);
                eventId = "浏览图片质量页_高质量";
            } else if (id == R.id.rl_quality_low) {
                setImageQuality(2);
                eventId = "浏览图片质量页_低质量";
            } else if (id == R.id.rl_quality_close) {
                setImageQuality(3);
                eventId = "浏览图片质量页_关闭";
            }
            if (eventId != null) {
                MobclickAgent.onEvent(SettingImageQualityActivity.this, eventId, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                    }
                });
            }
        }
    };


    @AfterViews
    void init() {
        setTitleName("浏览图片质量");
        findViewById(R.id.rl_quality_suto).setOnClickListener(onClickListener);
        findViewById(R.id.rl_quality_height).setOnClickListener(onClickListener);
        findViewById(R.id.rl_quality_low).setOnClickListener(onClickListener);
        findViewById(R.id.rl_quality_close).setOnClickListener(onClickListener);
        imageViews[0] = (ImageView) findViewById(R.id.iv_quality_auto);
        imageViews[1] = (ImageView) findViewById(R.id.iv_quality_height);
        imageViews[2] = (ImageView) findViewById(R.id.iv_quality_low);
        imageViews[3] = (ImageView) findViewById(R.id.iv_quality_close);
        // With nothing stored the screen starts on 0, auto.
        int quality = SharedPrefUtils.get("bbs_image_quality", Integer.valueOf(0));
        setImageQuality(quality);
    }

    /**
     * Sets the selected state rather than visibility, so all four icons stay in the layout and
     * only their selected flag changes; then saves the index. init calls this as well, so opening
     * the screen rewrites the stored value, and an index outside 0..3 deselects all four.
     */
    private void setImageQuality(int quality) {
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setSelected(quality == i);
        }
        SharedPrefUtils.put("bbs_image_quality", quality);
    }

}
