/*
 * Hosts a FollowForumsFragment for the forums followed by uid, titled as the user's own list or as
 * another user's list. A fragment restored into the container is reused; otherwise a new one is
 * added with uid in its arguments.
 */
package com.duowan.bbs.user;

import android.os.Bundle;

import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.user.fragment.FollowForumsFragment;
import com.quadavan.library.activity.ToolbarBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;

@EActivity(R.layout.activity_follow_forums)
public class FollowForumsActivity extends ToolbarBaseActivity {

    public static final String UID = "com.duowan.bbs.UID";

    private FollowForumsFragment followForumsFragment;

    /**
     * Also kept as instance state, so uid survives activity recreation.
     */
    @Extra
    @InstanceState
    int uid;

    @AfterViews
    void init() {
        // A uid of 0 or less, or equal to the logged-in user's id, means the own list; e.g. a
        // launch without the extra leaves uid 0 and gets the own title without consulting
        // LoginStatus.
        if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
            setTitleName(getString(R.string.ta_forums));
        } else {
            setTitleName(getString(R.string.my_forums));
        }
        // A fragment restored after recreation is already in the container, so returning here
        // avoids adding a second one.
        followForumsFragment = (FollowForumsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (followForumsFragment != null) {
            return;
        }
        followForumsFragment = FollowForumsFragment.newInstance();
        Bundle bundle = new Bundle();
        // The fragment receives the full Intent extras with uid merged under UID.
        bundle.putInt(UID, uid);
        getIntent().putExtras(bundle);
        followForumsFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, followForumsFragment).commit();
    }

}
