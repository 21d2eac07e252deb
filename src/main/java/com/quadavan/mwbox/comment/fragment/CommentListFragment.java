/*
 * Shows a paged list of video comments for one bid and type, drawing each VideoComment with
 * VideoCommentVP under a vertical divider. onLoadData asks MApi for pages of 10 and passes each
 * page to the base list's refreshComplete. The two onEventMainThread handlers reload the list when
 * a comment or a reply is added.
 */
package com.quadavan.mwbox.comment.fragment;

import android.support.v7.widget.RecyclerView;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.db.remote.VideoComment;
import com.quadavan.mwbox.comment.db.remote.VideoCommentPage;
import com.quadavan.mwbox.comment.event.AddReplyEvent;
import com.quadavan.mwbox.comment.event.CreateVideoCommentEvent;
import com.quadavan.mwbox.comment.support.provider.VideoCommentVP;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import rx.Subscriber;

@EFragment(R.layout.base_list)
public class CommentListFragment extends BaseListFragment{

    /**
     * Id whose comments are listed; sent as the first argument of getListByBid.
     */
    @FragmentArg
    long bid;
    /**
     * Used twice: as a request parameter and as the view provider's mode, so the list and its rows
     * agree.
     */
    @FragmentArg
    int type;
    @Bean
    MApiService mApiService;
        @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(ItemDecorations.vertical(recyclerView.getContext())
                .type(0, R.drawable.divider)
                .create());
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter mAdapter) {
        mAdapter.register(VideoComment.class, new VideoCommentVP(type, false));
    }


    @Override
    protected void onLoadData(String morePage) {
        // A null cursor is sent as "0", the starting page.
        morePage = morePage == null ? "0" : morePage;
        Subscriber<HttpResponse<VideoCommentPage>> subscriber =  new BaseResponseDataSubscriber<VideoCommentPage>() {
            @Override
            public void onEnd() {
                // onEnd stops the pull-to-refresh indicator. onDataResponse hands the page to the
                // base class.
                mRefreshLayout.refreshComplete();
            }

            @Override
            public void onDataResponse(VideoCommentPage data) {
                refreshComplete(data);
            }
        };
        // Registered with the base fragment before the request is subscribed.
        addSubscription(subscriber);
        ((MApi) mApiService.getApi()).getListByBid(bid, 10, morePage, type)
            .subscribe(subscriber);
    }

    public void onEventMainThread(CreateVideoCommentEvent event){
        // Marks the load as a refresh and jumps to the top before reloading, so the reloaded first
        // page is in view.
        isRefresh = true;
        recyclerView.scrollToPosition(0);
        doRefresh();
    }

    public void onEventMainThread(AddReplyEvent event){
        // Unlike the new-comment handler, this reloads without scrolling or setting isRefresh.
        doRefresh();
    }

}
