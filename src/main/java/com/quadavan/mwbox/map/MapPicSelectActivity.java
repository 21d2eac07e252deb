/*
 * Passes the picList extra to a picture-select fragment placed in fragmentContent; the screen does
 * nothing else.
 */
package com.quadavan.mwbox.map;

import com.quadavan.library.BaseActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.map.fragment.MapPicSelectFragment_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_map_compilation)
public class MapPicSelectActivity extends BaseActivity {

    @Extra
    ArrayList<String> picList;

    @AfterViews
    void onAfterViews() {
        // The list reaches the fragment through its builder.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, MapPicSelectFragment_.builder().picList(picList).build()).commitAllowingStateLoss();
    }
}
