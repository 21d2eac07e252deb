/*
 * Shows one forum by placing ForumFragment_ in fragment_content with the fid and forumName extras.
 * The title view shows forumName, and a click on back closes the activity.
 */
package com.duowan.bbs.bbs;

import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.fragment.ForumFragment_;
import com.quadavan.library.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "base__activity_page_frame")
public class ForumActivity extends BaseActivity {

    @Extra
    int fid;
    @Extra
    String forumName;
    @ViewById
    TextView title;

    @AfterViews
    void onAfterViews() {
        // replace swaps out whatever fragment is already in the container, so only one forum
        // fragment is shown there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, ForumFragment_.builder()
                        .fid(fid)
                        .forumName(forumName)
                        .build())
                .commit();

        title.setText(forumName);
    }

    @Click
    void back() {
        finish();
    }
}
