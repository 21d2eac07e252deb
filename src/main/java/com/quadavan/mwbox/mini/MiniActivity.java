/*
 * Hosts a single MiniFragment, placed into the fragmentContent container once the layout views are
 * bound.
 */
package com.quadavan.mwbox.mini;

import com.quadavan.library.BaseActivity;
import com.quadavan.mwbox.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.mini_activity)
public class MiniActivity extends BaseActivity {

    @AfterViews
    void onAfterViews() {
        // commitAllowingStateLoss lets the replace go through even if the activity state was
        // already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, MiniFragment_.builder().build()).commitAllowingStateLoss();
    }
}
