/*
 * Activity that puts a video compilation list fragment for the album passed in as an extra into
 * its content area. Once views are bound, it also records a statistics event.
 */
package com.quadavan.mwbox.video;

import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.map.response.HotAlbumItem;
import com.quadavan.mwbox.video.fragment.VideoCompilationListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_map_compilation)
public class VideoCompilationListActivity extends ToolbarBaseActivity {

    @Extra
    HotAlbumItem albumItem;

    @AfterViews
    void onAfterViews(){
        // replace swaps out any fragment already in the container. commitAllowingStateLoss lets
        // the commit go through even after state was saved, at the risk of losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, VideoCompilationListFragment_.builder().albumItem(albumItem).build())
                .commitAllowingStateLoss();
        StatisticsManager.onEvent(this,"video-collection2");
    }


}
