/*
 * Places a SelectFriendFragment for uid's friends in the container, with a title and a
 * section-view toggle chosen by the type extra. The uid is merged into the Intent extras, and that
 * bundle becomes the fragment's arguments.
 */
package com.duowan.bbs.user;

import android.os.Bundle;

import com.duowan.bbs.R;
import com.duowan.bbs.common.widget.SectionView;
import com.duowan.bbs.user.fragment.SelectFriendFragment;
import com.quadavan.library.activity.ToolbarBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_select_friend)
public class SelectFriendActivity extends ToolbarBaseActivity {
    public static final String SELECTED_FRIEND = "selected_friend";

    public static final int REQUEST_CODE = 1002;

    @Extra
    int uid;

    @Extra
    int type;

    @AfterViews
    void init() {
        // type 1 passes false to the section-view toggle; any other value, including the default
        // 0, passes true.
        if (type == 1) {
            setTitleName("我的好友");
            toggleSectionViewVisibility(false);
        } else {
            setTitleName("我的好友");
            toggleSectionViewVisibility(true);
        }
        // A new fragment is built on every init but added only when the container is empty, so
        // after recreation the restored fragment stays and this one is discarded.
        SelectFriendFragment fragment = SelectFriendFragment.getInstance();
        Bundle bundle = new Bundle();
        // The literal key matches the UID constants of the other user activities.
        bundle.putInt("com.duowan.bbs.UID", uid);
        getIntent().putExtras(bundle);
        fragment.setArguments(getIntent().getExtras());
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @ViewById
    SectionView section_view;

    public void toggleSectionViewVisibility(boolean show) {

    }


    public void toggleHeaderViewVisibility(boolean show) {

    }
}
