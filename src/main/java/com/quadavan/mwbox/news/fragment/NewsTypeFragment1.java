/*
 * Shows a paged list of one tag's articles with no header view. Each Articles row is drawn by a
 * NewsItemProvider built with tagName, and onLoadData requests headlines for the tag id with the
 * fixed argument 10 and the given cursor.
 */
package com.quadavan.mwbox.news.fragment;

import android.support.v7.widget.RecyclerView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.news.provider.NewsItemProvider;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.news.response.GetArticlesList;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;

import rx.Subscriber;

@EFragment(R.layout.base_list)
public class NewsTypeFragment1 extends BaseListFragment {

    /**
     * Tag id for the headline request, restored from the arguments or from saved state.
     */
    @FragmentArg
    @InstanceState
    int id;

    /**
     * Forwarded as NewsItemProvider's tag; the value "1" adds a statistics event on click.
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
        // A null cursor marks the first load, which starts from "0".
        if (morePage == null){
            morePage = "0";
        }
        Subscriber<HttpResponse<GetArticlesList>> subscriber = new ResponseSubscriber<GetArticlesList>(){
            @Override
            public void onDataResponse(GetArticlesList data) {
                super.onDataResponse(data);

            }
        };
        // Added to the base fragment's subscriptions before the request starts.
        addSubscription(subscriber);
        ((MApi) mApiService.getApi()).getHeadlineByTagId(id, 10, morePage).subscribe(subscriber);
    }
}
