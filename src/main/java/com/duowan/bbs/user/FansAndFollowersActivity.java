/*
 * Hosts a FansAndFollowersFragment listing either the fans or the followed users of uid, chosen by
 * the type extra. init sets the title from type and isSelf, then reuses a fragment already in the
 * container or adds a new one whose arguments carry uid and type under this class's UID and TYPE
 * keys.
 */
package com.duowan.bbs.user;

import android.os.Bundle;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.user.fragment.FansAndFollowersFragment;
import com.quadavan.library.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fans_followers)
public class FansAndFollowersActivity extends BaseActivity {

    /**
     * Argument keys read by the fragment; FOLLOWERS and FANS are the two values type is compared
     * against.
     */
    public static final String UID = "com.duowan.bbs.UID";
    public static final String TYPE = "com.duowan.bbs.TYPE";
    public static final String FOLLOWERS = "following";
    public static final String FANS = "follower";

    @ViewById
    TextView title;

    @Extra
    String type;

    @Extra
    int uid;


    /**
     * Defaults to true when the launcher sets no isSelf extra, so titles describe the user's own
     * lists unless told otherwise.
     */
    @Extra
    boolean isSelf = true;


    private FansAndFollowersFragment fansAndFollowersFragment;

    @AfterViews
    void init() {
        if (isSelf) {
            // Any type other than FANS, including FOLLOWERS, gets the followers title.
            title.setText(getString(type.equals(FANS) ? R.string.my_fans : R.string.my_followers));
        } else {
            // Another user's lists use hard-coded text here rather than string resources.
            title.setText(type.equals(FANS) ? "TA的粉丝" : "TA的关注");
        }
        // After recreation the fragment manager restores the fragment, so adding a new one would
        // stack a duplicate in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FansAndFollowersFragment) {
            fansAndFollowersFragment = (FansAndFollowersFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }
        fansAndFollowersFragment = FansAndFollowersFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt(FansAndFollowersActivity.UID, uid);
        bundle.putString(FansAndFollowersActivity.TYPE, type);
        // Merges uid and type into the Intent extras and hands that whole bundle to the fragment,
        // so it also sees every other launch extra.
        getIntent().putExtras(bundle);
        fansAndFollowersFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fansAndFollowersFragment).commit();
    }

    @Click
    void back() {
        finish();
    }

}
