/*
 * Shows a screen titled "视频" with the right-hand title-bar view hidden. It fills
 * R.id.fragmentContent with a VideoTypeFragment built from the id extra of the launching intent,
 * and the back view closes it.
 */
package com.quadavan.mwbox.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.video.fragment.VideoTypeFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.news_activity_tag)
public class VideoTagActivity extends BaseActivity {

    @Extra
    int id;
    @ViewById
    TextView title;
    @ViewById
    ImageView back;
    @ViewById
    TextView right;

    @AfterViews
    void onAfterViews() {
        title.setText("视频");
        right.setVisibility(View.GONE);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, VideoTypeFragment_.builder().id(id).build())
                .commitAllowingStateLoss();
    }

    @Click
    void back() {
        finish();
    }

}
