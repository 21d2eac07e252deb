package com.quadavan.library.activity;

import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Screen whose layout has a Toolbar (id toolbar) and, optionally, a centred title TextView (id
 * custom_title_name). The toolbar's navigation button closes the screen; setTitleName sets the
 * title.
 */
@EActivity
public abstract class ToolbarBaseActivity extends BaseActivity {

    @ViewById
    protected Toolbar toolbar;

    @ViewById(resName = "custom_title_name")
    protected TextView customTitleName;

    /**
     * Runs before the subclass's own @AfterViews methods.
     */
    @AfterViews
    protected void setupToolbar() {
        if (toolbar == null) {
            return;
        }
        // The title shows in customTitleName when the layout has one.
        if (customTitleName != null) {
            toolbar.setTitle("");
        }
        if (toolbar.getNavigationIcon() == null) {
            // 布局没指定返回图标时用主题的返回箭头
            TypedArray a = obtainStyledAttributes(new int[]{R.attr.homeAsUpIndicator});
            int icon = a.getResourceId(0, 0);
            a.recycle();
            if (icon != 0) {
                toolbar.setNavigationIcon(icon);
            }
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setTitleName(String title) {
        if (customTitleName != null) {
            customTitleName.setText(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }
}
