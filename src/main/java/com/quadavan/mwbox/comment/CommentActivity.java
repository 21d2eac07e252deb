/*
 * Screen listing the comments on one item. The item id, type, count and video title arrive as
 * intent extras, and the list is a fragment built from the id and type. Tapping the input box
 * hands off to CommentApi, which opens the comment editor.
 */
package com.quadavan.mwbox.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.fragment.CommentListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.comment_activity)
public class CommentActivity extends BaseActivity {

    @Extra
    long bid;

    @Extra
    int type;

    @Extra
    int count;

    @ViewById
    ImageView back;

    @ViewById
    TextView title;

    @ViewById
    TextView right;

    @ViewById
    TextView commentCount;
    
    @Extra
    String videoTitle;


    @AfterViews
    void onAfterViews() {
        back.setImageResource(R.mipmap.back);
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        title.setText("评论列表");
        right.setVisibility(View.GONE);
        // commitAllowingStateLoss lets the fragment swap go through even if the activity state was
        // already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, CommentListFragment_.builder().bid(bid).type(type).build()).commitAllowingStateLoss();
        // Shows the count from the extras; nothing in this class changes it later.
        commentCount.setText(count + "");
    }

    @Click
    void editText() {
        // Login is checked inside commentVideo, which opens the login screen instead of the editor
        // when the user is not logged in.
        CommentApi.getInstance().commentVideo(this, bid, type, videoTitle);
    }



    @Click
    void back() {
        finish();
    }

}
