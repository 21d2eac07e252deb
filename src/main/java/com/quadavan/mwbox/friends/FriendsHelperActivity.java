/*
 * Host screen that shows either the friend list or the friend-request helper in one fragment
 * container. The isFriendList extra picks which one, and the title is set to match.
 */
package com.quadavan.mwbox.friends;

import android.view.View;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.friends.fragment.FriendsHelperFragment_;
import com.quadavan.mwbox.friends.fragment.FriendsListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_message)
public class FriendsHelperActivity extends BaseActivity {
    @ViewById
    TextView title;
    @ViewById
    TextView right;

    @Extra
    boolean isFriendList;

    @AfterViews
    void init(){
        if(isFriendList){
            title.setText("好友列表");
            // The container check stops a fragment that was restored after a configuration change
            // from being added a second time.
            if(getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null){
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, FriendsListFragment_.builder().build()).commit();
            }
        } else {
            // Only the helper branch logs a statistics event.
            StatisticsManager.onEvent(this, "friend_assistant");
            title.setText("好友助手");
            if(getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null){
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, FriendsHelperFragment_.builder().build()).commit();
            }
        }

        // The right-hand header button is hidden in both modes.
        right.setVisibility(View.GONE);
    }

    @Click
    void back(){
        // @Click binds this to the view whose id matches the method name; it just closes the
        // screen.
        finish();
    }

}
