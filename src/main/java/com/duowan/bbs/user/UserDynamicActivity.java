/*
 * Shows the followed-users feed of uid in a UserDynamicFragment_ and, when the follow view is
 * clicked, opens the follows list for the same uid.
 */
package com.duowan.bbs.user;

import com.duowan.bbs.R;
import com.duowan.bbs.user.fragment.UserDynamicFragment_;
import com.quadavan.library.activity.ToolbarBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_user_dynamic)
public class UserDynamicActivity extends ToolbarBaseActivity {

    @Extra
    int uid;

    @AfterViews
    void init() {
        setTitleName("关注动态");
        // Adds only when the container is empty, so a fragment restored after recreation is not
        // duplicated.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, UserDynamicFragment_.builder().uid(uid).build()).commit();
        }
    }

    @Click
    void follow() {
        // Launches with type FOLLOWERS and no isSelf extra, so that screen keeps isSelf true and
        // shows the own-list title.
        FansAndFollowersActivity_.intent(this).type(FansAndFollowersActivity.FOLLOWERS).uid(uid).start();
    }
}
