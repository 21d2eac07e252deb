/*
 * Shows the @-mention message screen: after the views bind, it sets the title, hides the right
 * button and adds an AtMessageFragment to fragment_container; the back view finishes the activity.
 */
package com.duowan.bbs.message;

import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.message.fragment.AtMessageFragment;
import com.quadavan.library.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_at_message")
public class AtMessageActivity extends BaseActivity {

    @ViewById
    TextView title;
    @ViewById
    TextView right;

    @AfterViews
    void init() {
        title.setText("@好友消息");
        right.setVisibility(View.GONE);
        // Checking for an existing fragment keeps a recreated activity from stacking a second copy
        // on top of the restored one.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, AtMessageFragment.newInstance()).commit();
        }
    }

    @Click
    void back() {
        finish();
    }
}
