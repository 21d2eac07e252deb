/*
 * Shows the message screen. It puts a type-1 comment fragment in the content container, writes 0
 * under a per-user key, then posts a MessageStatusEvent.
 */
package com.quadavan.mwbox.user;

import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.user.event.MessageStatusEvent;
import com.quadavan.mwbox.user.fragment.MessageCommentFragment_;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.user_activity_message)
public class MessageActivity extends BaseActivity {
    @ViewById
    TextView right;
    @ViewById
    TextView title;

    @AfterViews
    void onAfterViews(){
        title.setText("我的消息");

        // commitAllowingStateLoss lets the replace go through even if state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, MessageCommentFragment_.builder().type(1).build()).commitAllowingStateLoss();
        // For a uid of 42 this gives the key "message_42_1", whose suffix matches the fragment's
        // type 1.
        String key = String.format("message_%s_1",BaseApplication.APP_UID);
        SharedPrefUtils.put(key, 0);
        EventBus.getDefault().post(new MessageStatusEvent());
    }

    @Click
    void back(){
        finish();
    }
}
