/*
 * Hosts the system notice screen: once the views are bound, it titles the page and places a
 * SystemMessageFragment in fragment_container, and the back view closes the activity.
 */
package com.duowan.bbs.message;

import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.message.fragment.SystemMessageFragment;
import com.quadavan.library.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_system_message")
public class SystemMessageActivity extends BaseActivity {

    @ViewById
    TextView title;

    @AfterViews
    void init() {
        title.setText("系统通知");
        // The null check adds the fragment only once, so a recreated activity keeps using the
        // restored one.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, SystemMessageFragment.newInstance()).commit();
        }
    }

    @Click
    void back() {
        finish();
    }
}
