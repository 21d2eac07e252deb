/*
 * Shows a paged list of one tag's articles with a NewsHeader view added above the rows. Each
 * Articles row is drawn by a NewsItemProvider built with tagName. onLoadData requests headlines
 * for the tag id, passing the cursor it receives or "0" for a fresh load. The header is created in
 * onAdapter and shared by the refresh, event and lifecycle hooks, each of which skips it while it
 * is still null.
 */
package com.quadavan.mwbox.news.fragment;

import android.support.v7.widget.RecyclerView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.map.event.AlbumHeadEvent;
import com.quadavan.mwbox.news.provider.NewsItemProvider;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.news.response.GetArticlesList;
import com.quadavan.mwbox.news.view.NewsHeader;
import com.quadavan.mwbox.news.view.NewsHeader_;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;

import rx.Subscriber;

@EFragment(R.layout.base_list)
public class NewsTypeFragment extends BaseListFragment {

    /**
     * Tag id sent with each headline request; read from the fragment arguments and kept across
     * instance-state saves.
     */
    @FragmentArg
    @InstanceState
    int id;

    /**
     * Passed to NewsItemProvider as its tag; the value "1" makes row clicks log an extra
     * statistics event.
     */
    @FragmentArg
    @InstanceState
    String tagName = "";

    @Bean
    MApiService mApiService;

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {

    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(Articles.class, new NewsItemProvider(tagName));
    }

    @Override
    protected void onLoadData(String morePage) {
        // A null cursor means a fresh load, so the request starts from "0" and the header is
        // refreshed along with the list.
        if (morePage == null){
            morePage = "0";
            if(header != null) {
                header.onRefresh();
            }
        }
        Subscriber<HttpResponse<GetArticlesList>> subscriber = new ResponseSubscriber<GetArticlesList>(){
            @Override
            public void onDataResponse(GetArticlesList data) {
                super.onDataResponse(data);

            }
        };
        // Registered with the base fragment before subscribing, so it is held there before any
        // response can arrive.
        addSubscription(subscriber);
        ((MApi) mApiService.getApi()).getHeadlineByTagId(id, 10, morePage).subscribe(subscriber);
    }

    /**
     * Reloads the header's hot album section when an AlbumHeadEvent arrives; does nothing before
     * onAdapter has built the header.
     */
    public void onEventMainThread(AlbumHeadEvent event) {
        if(header != null) {
            header.loadHotAlbum();
        }
    }

    /**
     * Null until onAdapter builds it, so every method that uses it checks it first.
     */
    NewsHeader header;
    @Override
    protected void onAdapter(WrapAdapter mAdapter) {
        super.onAdapter(mAdapter);
        header = NewsHeader_.build(recyclerView.getContext());
        // Added as a header of the wrapping adapter, so it sits above the article rows.
        mAdapter.addHeader(header);
        if(header != null) {
            header.onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(header != null) {
            header.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(header != null) {
            header.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
