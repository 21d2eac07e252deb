/*
 * Hosts the search screen: once the layout is inflated, it puts a newly built search fragment into
 * the fragment container, replacing whatever was there.
 */
package com.duowan.bbs.search;

import com.duowan.bbs.R;
import com.duowan.bbs.search.fragment.SearchFragment_;
import com.quadavan.library.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_search")
public class SearchActivity extends BaseActivity {

    @AfterViews
    void init(){
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, SearchFragment_
                .builder().build()).commitAllowingStateLoss();
    }
}
