/*
 * Shows one compilation's article list. Once the views exist it places a
 * NewsCompilationListFragment, built from the albumItem extra, into fragmentContent and logs a
 * statistics event.
 */
package com.quadavan.mwbox.news;

import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.map.response.HotAlbumItem;
import com.quadavan.mwbox.news.fragment.NewsCompilationListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_map_compilation)
public class NewsCompilationListActivity extends ToolbarBaseActivity {

    @Extra
    HotAlbumItem albumItem;

    @AfterViews
    void onAfterViews() {
        // commitAllowingStateLoss lets the replace run without throwing if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent,
                NewsCompilationListFragment_.builder().albumItem(albumItem).build())
                .commitAllowingStateLoss();
        StatisticsManager.onEvent(this,"essay-collection2");
    }
}
