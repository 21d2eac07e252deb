package com.duowan.bbs.message;

import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.message.fragment.MessageFragment;
import com.quadavan.library.activity.ToolbarBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_user_message")
public class UserMessageActivity extends ToolbarBaseActivity {

    @ViewById
    TextView title;
    @ViewById
    TextView right;

    /**
     * Runs after the views are bound; the right button is hidden and MessageFragment, which holds
     * the overview list, is added into fragment_container unless one is already there.
     */
    @AfterViews
    void init() {
        title.setText("我的消息");
        right.setVisibility(View.GONE);

        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, MessageFragment.newInstance()).commit();
        }
    }

    @Click
    void back() {
        finish();
    }

}
