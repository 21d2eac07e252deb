/*
 * Hosts a MapCompilationListFragment built from the albumItem extra, placing it in the
 * fragmentContent container once views are bound. It then records a statistics event.
 */
package com.quadavan.mwbox.map;

import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.map.fragment.MapCompilationListFragment;
import com.quadavan.mwbox.map.fragment.MapCompilationListFragment_;
import com.quadavan.mwbox.map.response.HotAlbumItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_map_compilation)
public class MapCompilationListActivity extends ToolbarBaseActivity {
	@Extra HotAlbumItem albumItem;
	@AfterViews
	void onAfterViews(){
		MapCompilationListFragment fragment = MapCompilationListFragment_.builder().albumItem(albumItem).build();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.fragmentContent, fragment).commitAllowingStateLoss();
		// Logged each time views are set up, under the event key map_collection2.
		StatisticsManager.onEvent(this, "map_collection2");
	}
}
