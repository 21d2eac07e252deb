/*
 * Shows a paged two-column grid of videos, fetched either from the recommendation endpoint or from
 * the hot-video endpoint filtered by a type value. In banner mode it adds a banner header and an
 * inline filter header to the list. It also adds a floating copy of the filter inside filterFl,
 * which becomes visible once the list has scrolled past the banner header's height. Scroll
 * distance is kept in mTopMars and reset on refresh, and showClickType lets the inline filter's
 * scroll action update the floating filter. All requests go through loadVideoData, which shows an
 * EmptyContent item when no videos come back.
 */
package com.quadavan.mwbox.video.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.map.event.AlbumHeadEvent;
import com.quadavan.mwbox.map.provider.EmptyContent;
import com.quadavan.mwbox.map.provider.EmptyVP;
import com.quadavan.mwbox.user.event.RefreshEvent;
import com.quadavan.mwbox.video.provider.VideoProvider;
import com.quadavan.mwbox.video.response.GetVideoList;
import com.quadavan.mwbox.video.response.VideoMainModel;
import com.quadavan.mwbox.video.view.VideoFilterHeader;
import com.quadavan.mwbox.video.view.VideoFilterHeader_;
import com.quadavan.mwbox.video.view.VideoHeader;
import com.quadavan.mwbox.video.view.VideoHeader_;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.Subscriber;

@EFragment(R.layout.video_type_fragment)
public class VideoTypeFragment extends BaseListFragment implements View.OnClickListener{

    /**
     * Banner header, built only in banner mode inside onAdapter, so it stays null otherwise; that
     * is why the lifecycle and event methods check it before use.
     */
    VideoHeader header;
    VideoFilterHeader filterHeader;
    /**
     * Floating filter shown in filterFl; of the two filters, only this one's onFilter reloads
     * data.
     */
    VideoFilterHeader floatFilterHeader;
    /**
     * A value of -1 selects getMoreRecommend; any other value selects getVideoHot, which is sent
     * the type field, not this id.
     */
    @FragmentArg
    int id;

    /**
     * Turns on the banner header, both filter headers, the floating filter and the full-width span
     * rule.
     */
    @FragmentArg
    boolean isBannerView;

    @Bean
    MApiService mApiService;

    @ViewById
    FrameLayout filterFl;

    @AfterViews
    void onAfterViews(){
        if(isBannerView) {
            // Passing true builds the floating variant; the inline one in onAdapter is built with
            // false.
            floatFilterHeader = VideoFilterHeader_.build(recyclerView.getContext(), true, new VideoFilterHeader.OnFilterListener() {
                @Override
                public void onFilter(int type) {
                    // Sets the inherited refresh flag and reloads from page "0" with a progress
                    // dialog, using the newly chosen type.
                    isRefresh = true;
                    VideoTypeFragment.this.type = type;
                    loadVideoData("0", true);
                }

                @Override
                public void onTopScroll() {

                }
            });

            filterFl.addView(floatFilterHeader);
            floatFilterHeader.setBackground();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Accumulates the negated scroll deltas, so the absolute value is the distance
                    // scrolled since the last refresh. With a 400px header, scrolling 250 then 200
                    // gives -450, so the floating filter is shown.
                    mTopMars = mTopMars - dy;
                    if (Math.abs(mTopMars) >= header.getHeight()) {
                        if (filterFl.getVisibility() == View.INVISIBLE) {
                            filterFl.setVisibility(View.VISIBLE);
                        }
                        // Set to 1 only when the inline filter's onTopScroll scrolls the banner
                        // away; it is cleared after one call so sortTv(false) runs once per click.
                        if (showClickType > 0) {
                            floatFilterHeader.sortTv(false);
                            showClickType = 0;
                        }
                    } else {
                        // Scrolled back within the banner height, so the inline filter is visible
                        // again and the floating copy is hidden.
                        if (filterFl.getVisibility() == View.VISIBLE) {
                            filterFl.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        if(isBannerView) {
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Items with view type 0 take one of the two columns, so two fit per row; any
                    // other type spans the full width. Before an adapter is attached every
                    // position returns 1.
                    if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemViewType(position) != 0) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
        }
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        multiTypeAdapter.register(VideoMainModel.class, new VideoProvider());
        multiTypeAdapter.register(EmptyContent.class, new EmptyVP());
    }

    @Override
    protected void onLoadData(String morePage) {
        // A null page marks a first load or refresh: the banner header is refreshed too, and
        // paging starts at "0". Paging loads show no progress dialog.
        if (morePage == null) {
            if(header != null) {
                header.onRefresh();
            }
            morePage = "0";
        }
        loadVideoData(morePage, false);
    }

    @Override
    public void onRefreshBegin(boolean isRefresh) {
        super.onRefreshBegin(isRefresh);
        // Only a refresh resets the offset, because the list goes back to its top; a load-more
        // keeps the running total.
        if(isRefresh) {
            mTopMars = 0;
        }
    }

    @Override
    protected int bootomDP() {
        return 120;
    }

    /**
     * Type sent to getVideoHot; it starts at 1 and only the floating filter changes it.
     */
    private int type = 1;

    private void loadVideoData(String morePage, boolean isProgress) {
        if(isProgress){
            showProgressDialog(getContext(), "正在加载中...");
        }
        Subscriber<HttpResponse<GetVideoList>> subscriber = new ResponseSubscriber<GetVideoList>(){
            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissProgressDialog();
            }

            public void onError(Throwable e) {
                super.onError(e);
                dismissProgressDialog();
            }

            @Override
            public void onDataResponse(GetVideoList data) {
                // A null response, null list or empty list all end the refresh with one
                // EmptyContent item, drawn by the EmptyVP registered above, instead of passing
                // empty data to the base handler.
                if(data == null || data.videos == null || data.videos.isEmpty()){
                    refreshComplete(new EmptyContent());
                }else{
                    super.onDataResponse(data);
                }
            }
        };
        // Registered with the fragment before the request is subscribed; both endpoints request
        // pages of 10.
        addSubscription(subscriber);
        if(id == -1){//我的推荐
            ((MApi)mApiService.getApi()).getMoreRecommend(10, morePage).subscribe(subscriber);
        }else {
            ((MApi)mApiService.getApi()).getVideoHot(type, 10, morePage).subscribe(subscriber);
        }
    }

    private int mTopMars;

    private int showClickType;

    @Override
    protected void onAdapter(WrapAdapter wrapAdapter) {
        if(isBannerView) {
            header = VideoHeader_.build(recyclerView.getContext());
            wrapAdapter.addHeader(header);
            if (header != null) {
                header.onRefresh();
            }

            // Built with false, so it is the inline filter that scrolls with the list.
            filterHeader = VideoFilterHeader_.build(recyclerView.getContext(), false, new VideoFilterHeader.OnFilterListener() {

                @Override
                public void onFilter(int type) {

                }

                @Override
                public void onTopScroll() {
                    // Flags the click, then scrolls by exactly the banner height. That makes
                    // onScrolled reach the threshold, show the floating filter and call
                    // sortTv(false) on it.
                    showClickType = 1;
                    recyclerView.scrollBy(0, header.getHeight());
                }

            });

            // Added after the banner, so the inline filter sits directly below it.
            wrapAdapter.addHeader(filterHeader);
        }
    }


    /**
     * Reloads the banner's hot album when an AlbumHeadEvent arrives; it does nothing outside
     * banner mode.
     */
    public void onEventMainThread(AlbumHeadEvent event){
        if(header != null){
            header.loadHotAlbum();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A RefreshEvent reloads the whole list through the base class's doRefresh.
     */
    public void onEventMainThread(RefreshEvent event){
        doRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pause and resume calls are passed on to the banner header only when it exists.
        if(header != null){
            header.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(header != null){
            header.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
