/*
 * Hosts a MapCompilationFragment built with the type extra and titles the toolbar by type. Type 2
 * and type 3 each get their own title text, and any other value, including the default 1, falls
 * back to the map compilation title. The back button finishes the activity.
 */
package com.quadavan.mwbox.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.map.fragment.MapCompilationFragment;
import com.quadavan.mwbox.map.fragment.MapCompilationFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.news_compilation_activity)
public class MapCompilationActivity extends ToolbarBaseActivity {
	
	@Extra int type = 1;
	@ViewById ImageView back;
	@ViewById TextView title;
	@ViewById TextView right;
	
	@AfterViews
	void onAfterViews(){
		back.setImageResource(R.mipmap.back);
		if(type == 2)
			title.setText("新闻专题");
		else if(type == 3) {
			title.setText("视频专题");
		} else {
			title.setText("地图合辑");
		}
		// This screen has no right-hand toolbar action, so that view is removed from layout.
		right.setVisibility(View.GONE);
		MapCompilationFragment fragment = MapCompilationFragment_.builder().type(type).build();
		// commitAllowingStateLoss avoids an exception if the activity state was already saved, at
		// the cost of possibly losing this transaction.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.fragmentContent, fragment).commitAllowingStateLoss();
	}
	
	@Click void back(){
		finish();
	}
	
}
