/*
 * Hosts the message list. It sets the title, hides the right toolbar button and puts a
 * ChatListFragment into fragment_container.
 */
package com.quadavan.mwbox.chat;

import android.view.View;
import android.widget.TextView;

import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.fragment.ChatListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_message)
public class ChatListActivity extends ToolbarBaseActivity {

    @ViewById
    TextView right;
    @ViewById
    TextView title;

    @AfterViews
    void init() {
        title.setText("消息");
        right.setVisibility(View.GONE);
        // Adds the fragment only when none is attached, so a fragment restored after recreation is
        // reused rather than duplicated.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, ChatListFragment_.builder().build()).commit();
        }
    }

    @Click
    void back() {
        // Back only finishes; nothing is saved or posted on exit.
        finish();
    }
}
