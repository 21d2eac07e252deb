/*
 * Shows the task screen by placing a UserRenwuFragment_ into fragment_container once the views are
 * bound; back closes it.
 */
package com.quadavan.mwbox.user;

import com.quadavan.library.BaseActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.user.fragment.UserRenwuFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.user_activity_renwu)
public class UserRenwuActivity extends BaseActivity {

    @AfterViews
    void onAfterViews() {
        // commitAllowingStateLoss lets the replace go through even after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, UserRenwuFragment_.builder().build())
                .commitAllowingStateLoss();
    }

    @Click
    void back() {
        finish();
    }
}
