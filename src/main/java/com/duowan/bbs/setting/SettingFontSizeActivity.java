/*
 * Lets the user pick one of three body font sizes, marking the choice with a visible icon and
 * saving its index under bbs_font_size right away. The index order 0 large, 1 middle, 2 small
 * matches the labels shown on the other settings screens.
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

@EActivity(resName = "activity_setting_font_size")
public class SettingFontSizeActivity extends ToolbarBaseActivity {

    /**
     * Slots follow the stored index: slot 0 large, 1 middle, 2 small.
     */
    private ImageView[] imageViews = new ImageView[3];

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String eventId = null;
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_font_size_large) {
                setFontIndex(0);
                eventId = "正文字号页_大";
            } else if (id == R.id.rl_font_size_middle) {
                setFontIndex(1);
                eventId = "正文字号页_中";
            } else if (id == R.id.rl_font_size_small) {
                setFontIndex(2);
                eventId = "正文字号页_小";
            }
            if (eventId != null) {
                MobclickAgent.onEvent(SettingFontSizeActivity.this, eventId, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                    }
                });
            }
        }
    };


    @AfterViews
    void init() {
        setTitleName("正文字号");
        findViewById(R.id.rl_font_size_large).setOnClickListener(onClickListener);
        findViewById(R.id.rl_font_size_middle).setOnClickListener(onClickListener);
        findViewById(R.id.rl_font_size_small).setOnClickListener(onClickListener);
        imageViews[0] = (ImageView) findViewById(R.id.iv_font_size_large);
        imageViews[1] = (ImageView) findViewById(R.id.iv_font_size_middle);
        imageViews[2] = (ImageView) findViewById(R.id.iv_font_size_small);
        // A missing preference falls back to 0, the large size.
        int index = SharedPrefUtils.get("bbs_font_size", Integer.valueOf(0));
        setFontIndex(index);
    }

    /**
     * Shows only the icon at fontIndex and hides the rest, then persists the index. init calls
     * this too, so opening the screen rewrites the stored value. An index outside 0..2 hides all
     * three icons but is still saved.
     */
    private void setFontIndex(int fontIndex) {
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setVisibility(fontIndex == i ? View.VISIBLE : View.GONE);
        }
        SharedPrefUtils.put("bbs_font_size", fontIndex);
    }

}
