/*
 * Online players screen for one group: the title shows the count (0 shown as 1) and is updated by
 * ChatLineCountEvent for the same group. It hosts ChatOnlineFragment for the group, shows the
 * bulletin when present and opens the bulletin screen on tap. On init it also asks the shared
 * ChatMessageClient to send the group id.
 */
package com.quadavan.mwbox.chat;

import android.view.View;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.chat.event.ChatLineCountEvent;
import com.quadavan.mwbox.chat.fragment.ChatOnlineFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.chat_online_activity)
public class ChatOnlineActivity extends BaseActivity {

    @ViewById
    TextView title;

    @ViewById
    TextView right;

    @ViewById
    TextView noticeTv;

    @Extra
    long groupId;

    @Extra
    String bulletin;

    @Extra
    int lineCount;

    @AfterViews
    void init() {

        if(lineCount == 0){
            lineCount = 1;
        }
        title.setText(String.format("在线玩家(%d)",lineCount));
        right.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        right.setVisibility(View.GONE);

        // Added only when the container is empty, so recreation does not add a duplicate fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, ChatOnlineFragment_.builder().groupId(groupId).build()).commit();
        }
        if(!StringUtils.isEmpty(bulletin)){
            noticeTv.setText(bulletin);
        }

        // sendGroupId comes from the base client class.
        ChatMessageClient_.getInstance_(this).sendGroupId();

        StatisticsManager.onEvent(this,"community_chat_official_number");
    }

    public void onEventMainThread(ChatLineCountEvent event) {
        // Counts for other groups are ignored.
        if (event.groupId == groupId) {
            title.setText(String.format("在线玩家(%d)",event.count));
        }
    }

    @Click
    void noticeLl(){
        ChatBulletinActivity_.intent(this).bulletin(bulletin).start();
    }

    @Click
    void back(){
        finish();
    }


}
