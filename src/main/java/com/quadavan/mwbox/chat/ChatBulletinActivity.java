/*
 * Shows a bulletin text, passed in as an extra, under a fixed title. The right toolbar button has
 * its drawables cleared and is hidden, and back simply finishes.
 */
package com.quadavan.mwbox.chat;

import android.view.View;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.mwbox.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.chat_bulletin_activity)
public class ChatBulletinActivity extends BaseActivity {
    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @ViewById
    TextView bulletinTv;

    @Extra
    String bulletin;

    @AfterViews
    void init() {
        title.setText("聊天公告");
        right.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        right.setVisibility(View.GONE);
        // A missing extra makes setText receive null, so the text view shows nothing.
        bulletinTv.setText(bulletin);
    }
    @Click
    void back(){
        finish();
    }
}
