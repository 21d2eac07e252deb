/*
 * Privacy settings screen whose only code sets the toolbar title, while the rest comes from the
 * activity_setting_privacy layout.
 */
package com.duowan.bbs.setting;

import com.quadavan.library.activity.ToolbarBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_setting_privacy")
public class SettingPrivacyActivity extends ToolbarBaseActivity {
    @AfterViews
    void init() {
        setTitleName("隐私设置");
    }
}
