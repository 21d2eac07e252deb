/*
 * Hosts the chat screen: it shows the other user's name as the title, hides the right-hand title
 * view and places a ChatFragment in the container. Its four injected extras are repackaged under
 * the key constants below and passed to the fragment as arguments, which the fragment reads in
 * onViewCreated.
 */
package com.duowan.bbs.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.message.fragment.ChatFragment;
import com.quadavan.library.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_chat")
public class ChatActivity extends BaseActivity {
    @ViewById
    TextView title, right;
    /**
     * Each extra is filled from the launching intent and kept across recreation by the
     * instance-state annotation.
     */
    @Extra
    @InstanceState
    int bbsuid;
    @Extra
    @InstanceState
    int msgid;
    @Extra
    @InstanceState
    long yyuid;
    @Extra
    @InstanceState
    String username;


    @AfterViews
    void init() {
        title.setText(username);
        right.setVisibility(View.GONE);
        ChatFragment fragment = ChatFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt(MSG_ID, msgid);
        bundle.putLong(YY_UID, yyuid);
        bundle.putInt(BBS_UID, bbsuid);
        bundle.putString(USERNAEM, username);
        getIntent().putExtras(bundle);
        fragment.setArguments(getIntent().getExtras());
        // After recreation the restored fragment is already in the container, so a second one is
        // not added.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    public static final String MSG_ID = "com.duowan.bbs.msgid";
    public static final String YY_UID = "com.duowan.bbs.yyuid";
    public static final String BBS_UID = "com.duowan.bbs.bbsuid";
    public static final String USERNAEM = "com.duowan.bbs.username";



    @Click
    void back() {
        finish();
    }
}
