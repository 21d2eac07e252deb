/*
 * Shows the about screen from the activity_about layout and sets the toolbar title once the views
 * are bound.
 */
package com.duowan.bbs.setting;

import com.quadavan.library.activity.ToolbarBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_about")
public class AboutActivity extends ToolbarBaseActivity {

    @AfterViews
    void init() {
        setTitleName("关于");
    }
}
