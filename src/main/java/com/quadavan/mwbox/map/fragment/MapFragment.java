/*
 * Shows the main paged map list with two header views and a filter bar that can float. The adapter
 * holds a MapHeader and an inline filter, and a second, floating filter sits in "filterFl" above
 * the list. A scroll listener keeps a running offset and shows the floating filter once the list
 * has scrolled past the MapHeader's height. Filter choices made on the floating filter store the
 * tab type, order and map type, then reload page "0". Those three values go into the JSON
 * condition sent with every page request. Download and album events from an event bus update
 * visible rows or the header.
 */
package com.quadavan.mwbox.map.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.download.event.DownloadEvent;
import com.quadavan.mwbox.map.MapLocalActivity_;
import com.quadavan.mwbox.map.event.AlbumHeadEvent;
import com.quadavan.mwbox.map.provider.EmptyContent;
import com.quadavan.mwbox.map.provider.EmptyVP;
import com.quadavan.mwbox.map.provider.MapProvider;
import com.quadavan.mwbox.map.response.ConditionJson;
import com.quadavan.mwbox.map.response.GetMapList;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.map.view.MapHeader;
import com.quadavan.mwbox.map.view.MapHeaderFilter;
import com.quadavan.mwbox.map.view.MapHeaderFilter_;
import com.quadavan.mwbox.map.view.MapHeader_;
import com.quadavan.mwbox.search.SearchActivity_;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.Subscriber;

/**
 * 地图分类：最新，最热选项
 */
@EFragment(R.layout.map_fragment)
public class MapFragment extends BaseListFragment{

    @Bean
    MApiService mApiService;

    @ViewById
    FrameLayout filterFl;

    MapHeader header;

    /**
     * The inline filter row inside the adapter. Its onFilter does nothing. A tap on it records the
     * tapped control and scrolls the list so that the floating filter takes over.
     */
    MapHeaderFilter headerFilter;

    /**
     * The copy pinned in "filterFl". Filter changes made here are applied and mirrored into
     * "headerFilter".
     */
    MapHeaderFilter floatHeaderFilter;

    //点击的按钮类型
    private int showClickType;

    public static final int HEAD_MAP_TYPE = 1;

    public static final int HEAD_NEWS_TYPE = 2;

    public static final int HEAD_VIDEO_TYPE = 3;

    public static final int HEAD_MAP_ALBUM_TYPE = 4;

    public static final int HEAD_NEWS_ALBUM_TYPE = 5;

    public static final int HEAD_VIDEO_ALBUM_TYPE = 6;

    public static final int HEAD_WEB_URL_TYPE = 7;

    //热门
    public static final int MAP_HOT_TYPE = 1;
    //最新
    public static final int MAP_NEW_TYPE = 2;

    /**
     * Sent as the condition's tabType. It starts at 2, the value of MAP_NEW_TYPE, until the
     * floating filter replaces it.
     */
    int type = 2;

    /**
     * Sent as the condition's mapType. It stays -1 until a filter is chosen.
     */
    private int mTypeId = -1;

    /**
     * Sent as the condition's isOriginal. It stays -1 until a filter is chosen.
     */
    private int mOrderId = -1;

    @AfterViews
    void onAfterViews() {
        // Note the parameter order: onFilter gets (type, mOrderId, mTypeId), and the matching
        // fields are assigned by name.
        floatHeaderFilter = MapHeaderFilter_.build(recyclerView.getContext(), true, new MapHeaderFilter.OnFilterListener() {
            @Override
            public void onFilter(int type, int mOrderId, int mTypeId) {
                MapFragment.this.type = type;
                MapFragment.this.mTypeId = mTypeId;
                MapFragment.this.mOrderId = mOrderId;
                // Marks this load as a refresh of the list, then reloads from page "0" with a
                // progress dialog.
                isRefresh = true;
                loadMapData("0", true);
                // Copies the floating filter's current type, source and sort names to the inline
                // filter, so both bars show the same choice.
                headerFilter.setNameStr(floatHeaderFilter.curTypeName, floatHeaderFilter.curSourceName, floatHeaderFilter.curSortName);
            }

            @Override
            public void onTopScroll(int clickType) {

            }
        });
        filterFl.addView(floatHeaderFilter);
        // The floating filter fetches its own condition options once the view is ready.
        floatHeaderFilter.loadConditionData();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The running total of vertical scroll, kept negative as the list moves down. For
                // example, with a 600px header, scrolls of 400 and 250 give -650. Its absolute
                // value, 650, is at least 600, so the floating filter is shown.
                mTopMars = mTopMars - dy;
                // The scroll listener is added in onAfterViews but reads "header", so it relies on
                // onAdapter having built the header before the first scroll.
                int headerHeight = header.getHeight();
                if (Math.abs(mTopMars) >= headerHeight) {
                    if (filterFl.getVisibility() == View.INVISIBLE) {
                        filterFl.setVisibility(View.VISIBLE);
                    }

                    if(showClickType > 0){
                        if(showClickType == 1){
                            floatHeaderFilter.sortTv(false);
                        }else if(showClickType == 2){
                            floatHeaderFilter.typeTv(false);
                        }else if(showClickType == 3){
                            floatHeaderFilter.sourceTv(false);
                        }
                        showClickType = 0;
                    }
                } else {
                    if (filterFl.getVisibility() == View.VISIBLE) {
                        filterFl.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Called after the floating filter has been added to "filterFl".
        floatHeaderFilter.setBackground();
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        multiTypeAdapter.register(MapResponse.class, new MapProvider());
        multiTypeAdapter.register(EmptyContent.class, new EmptyVP());
    }

    @Override
    protected void onAdapter(WrapAdapter wrapAdapter) {
        super.onAdapter(wrapAdapter);
        header = MapHeader_.build(recyclerView.getContext());
        wrapAdapter.addHeader(header);

        headerFilter = MapHeaderFilter_.build(recyclerView.getContext(), false, new MapHeaderFilter.OnFilterListener() {
            @Override
            public void onFilter(int type, int mOrderId, int mTypeId) {

            }

            @Override
            public void onTopScroll(int clickType) {
                showClickType = clickType;
                // Scrolling by exactly the header height pushes the offset past the limit in
                // onScrolled, so the floating filter appears and replays "showClickType".
                recyclerView.scrollBy(0, header.getHeight());
            }
        });
        wrapAdapter.addHeader(headerFilter);
    }


    /**
     * Cumulative scroll offset used by onScrolled. It is reset to 0 on each refresh.
     */
    private int mTopMars;

    @Override
    public void onRefreshBegin(boolean isRefresh) {
        super.onRefreshBegin(isRefresh);
        if (isRefresh) {
            // A refresh rebuilds the list, so the offset starts over from 0.
            mTopMars = 0;
        }
    }

    @Override
    protected int bootomDP() {
        return 120;
    }

    @Override
    protected void onLoadData(String morePage) {
        // A null page token means a first load: the header is refreshed too and paging starts at
        // "0".
        if(morePage == null) {
            if(header !=null){
                header.onRefresh();
            }
            morePage = "0";
        }
        loadMapData(morePage,false);
    }

    private void loadMapData(String morePage, boolean isProgress) {
        if (isProgress) {
            showProgressDialog(getContext(), "正在加载中...");
        }
        Subscriber<HttpResponse<GetMapList>> subscriber = new ResponseSubscriber<GetMapList>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissProgressDialog();
            }

            @Override
            public void onDataResponse(GetMapList data) {
                // An empty or missing map list is shown as a single EmptyContent row, which
                // renders through EmptyVP, instead of going to the base handler.
                if (data == null || data.maps == null || data.maps.isEmpty()) {
                    refreshComplete(new EmptyContent());
                } else {
                    super.onDataResponse(data);
                }
            }
        };
        // The subscriber is added before the request so that it is tracked together with the
        // returned subscription.
        addSubscription(subscriber);

        ConditionJson conditionJson = new ConditionJson();
        conditionJson.tabType = type;
        conditionJson.isOriginal = mOrderId;
        conditionJson.mapType = mTypeId;
        // Requests 10 maps per page, filtered by the JSON condition built from the current filter
        // fields.
        addSubscription(((MApi) mApiService.getApi()).getByTypeV2(conditionJson.toJson(), morePage, 10).subscribe(subscriber));
    }


    @Click
    void tougao() {
        // Sending a contribution needs a logged-in user. Otherwise the user gets a toast and the
        // login screen, and nothing is started.
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
            return;
        }
        MapLocalActivity_.intent(this).start();
        StatisticsManager.onEvent(getContext(),"contribute1");
    }

    @Click
    void editText() {
        SearchActivity_.intent(this).start();
    }

    @Click
    void searchIv(){
        // The search icon does the same as tapping the search text field.
        editText();
    }

    public void onEventMainThread(DownloadEvent event){
        // Only the child views attached right now are checked, so off-screen rows are left as they
        // are. The loop stops at the first holder whose download id matches.
        int len = recyclerView.getLayoutManager().getChildCount();
        for(int i = 0; i<len; i++){
            RecyclerView.ViewHolder vh = recyclerView.findContainingViewHolder(recyclerView.getLayoutManager().getChildAt(i));
            if(vh instanceof MapProvider.ViewHolder){
                if(event.downloadId == ((MapProvider.ViewHolder)vh).getDownloadId()){
                    ((MapProvider.ViewHolder)vh).updateDownload(event);
                    break;
                }
            }
        }
    }

    public void onEventMainThread(AlbumHeadEvent event){
        if(header != null){
            // Reloads the header's hot albums from 0 when an album change is posted.
            header.loadHotAlbum(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These calls are guarded because "header" exists only after onAdapter has run.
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
