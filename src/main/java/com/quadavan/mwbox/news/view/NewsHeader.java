/*
 * Builds a news list header from an image carousel, a strip of hot albums and tabbed three-column
 * grids of article links, each section filled when its own API request answers. The views and the
 * API service are injected by AndroidAnnotations from the header layout. onRefresh stops the
 * carousel and reloads every section, while onResume and onPause start and stop the carousel with
 * the host's lifecycle. Taps open detail, album-list or web screens and log statistics events.
 */
package com.quadavan.mwbox.news.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.WebActivity_;
import com.quadavan.mwbox.banner.CycleViewPager;
import com.quadavan.mwbox.banner.model.BannerInfo;
import com.quadavan.mwbox.banner.model.BannerListResponse;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.map.MapCompilationActivity_;
import com.quadavan.mwbox.map.MapCompilationListActivity_;
import com.quadavan.mwbox.map.MapInfoActivity_;
import com.quadavan.mwbox.map.response.HotAlbumItem;
import com.quadavan.mwbox.map.response.HotAlbumResponse;
import com.quadavan.mwbox.news.NewsCompilationListActivity_;
import com.quadavan.mwbox.news.NewsInfoActivity_;
import com.quadavan.mwbox.news.response.GetEntryList;
import com.quadavan.mwbox.video.VideoCompilationListActivity_;
import com.quadavan.mwbox.video.VideoInfoActivity_;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.news_header)
public class NewsHeader extends LinearLayout{

    @ViewById
    LinearLayout hejiLl;

    @ViewById
    CycleViewPager cycleViewPager;

    @ViewById
    TabLayout tabLayout;

    @ViewById
    TableLayout tableLayout;

    @ViewById
    View tabLine1;

    @ViewById
    View tabLine;

    @ViewById
    TextView titles;

    @Bean
    MApiService mApiService;

    /**
     * Routes a carousel tap by bType. Types 1, 2 and 3 open map, news and video detail screens by
     * bid; 4, 5 and 6 open map, news and video album lists, only when album is set; 7 opens a web
     * page at url. Any other type opens nothing.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(BannerInfo bannerInfo) {
            if (bannerInfo.bType == 2){
                NewsInfoActivity_.intent(NewsHeader.this.getContext())
                        .id(bannerInfo.bid)
                        .start();
            } else if (bannerInfo.bType == 3) {
                VideoInfoActivity_.intent(NewsHeader.this.getContext())
                        .vid(bannerInfo.bid)
                        .start();
            }else if (bannerInfo.bType == 1){
                MapInfoActivity_.intent(NewsHeader.this.getContext())
                        .mapId(bannerInfo.bid)
                        .start();
            } else if (bannerInfo.bType == 4){
                if (bannerInfo.album != null) {
                    MapCompilationListActivity_.intent(NewsHeader.this.getContext())
                            .albumItem(bannerInfo.album)
                            .start();
                }
            } else if (bannerInfo.bType == 5) {
                if (bannerInfo.album != null) {
                    NewsCompilationListActivity_.intent(NewsHeader.this.getContext())
                            .albumItem(bannerInfo.album)
                            .start();
                }

            } else if (bannerInfo.bType == 6) {
                if (bannerInfo.album != null) {
                    VideoCompilationListActivity_.intent(NewsHeader.this.getContext())
                            .albumItem(bannerInfo.album)
                            .start();
                }
            } else if (bannerInfo.bType == 7) {
                WebActivity_.intent(getContext())
                        .url(bannerInfo.url)
                        .start();
            }
            // Logged after every tap, whichever screen opened, or when none did.
            StatisticsManager.onEvent(getContext(), "map-pic");
        }
    };



    public NewsHeader(Context context) {
        super(context);
    }

    public NewsHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each callback fills only its own section, so the sections do not depend on one another's
     * results.
     */
    private void loadHeadData() {
        if (MwBoxApplication.isNews()) {
            // The heading text changes only when MwBoxApplication.isNews() is true; otherwise the
            // layout's text stays.
            titles.setText("最新资讯");
        }
        ((MApi) mApiService.getApi())
                .getBannerV105(2)
                .subscribe(new BaseResponseDataSubscriber<BannerListResponse>() {
                    @Override
                    public void onDataResponse(BannerListResponse response) {
                        cycleViewPager.startBanner(response.list, mAdCycleViewListener, true);
                    }
                });

        ((MApi) mApiService.getApi())
                .getEntry()
                .subscribe(new BaseResponseDataSubscriber<GetEntryList>() {
                    @Override
                    public void onDataResponse(GetEntryList getEntryList) {
                        initEntryView(getEntryList.list);
                    }
                });
        loadHotAlbum();
    }

    public void loadHotAlbum () {
        ((MApi) mApiService.getApi())
                .getHotAlbums()
                .subscribe(new BaseResponseDataSubscriber<HotAlbumResponse>() {
                    @Override
                    public void onDataResponse(HotAlbumResponse hotAlbumResponse) {
                        updateHotAlbumView(hotAlbumResponse);
                    }
                });
    }

    /**
     * A null response or list keeps the current items. Otherwise the strip is cleared and rebuilt
     * with one item per album, and each item opens the news compilation list for that album.
     */
    private void updateHotAlbumView(HotAlbumResponse response) {
        if (response != null && response.list != null){
            int len = response.list.size();
            hejiLl.removeAllViews();
            for (int i = 0; i <len; i++){
                final HotAlbumItem info = response.list.get(i);
                // Inflating against hejiLl without attaching gives the item layout params suited
                // to the strip, and addView below attaches it.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.heji_item, hejiLl, false);
                SimpleDraweeView icon = (SimpleDraweeView)view.findViewById(R.id.icon);
                TextView name = (TextView)view.findViewById(R.id.name);
                icon.setImageURI(info.subCover);
                name.setText(info.name);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewsCompilationListActivity_.intent(v.getContext())
                                .albumItem(info)
                                .start();
                    }
                });
                hejiLl.addView(view);
            }
        }
    }


    /**
     * A null or empty list hides the tabs, the grid and both dividers.
     */
    private void initEntryView(final ArrayList<GetEntryList.EntryInfo> entryList) {
        if (entryList != null && entryList.size() > 0){
            // Listeners are cleared before the tabs are rebuilt, and the new one is added only
            // afterwards, so adding tabs fires no listener and each refresh leaves exactly one;
            // this is why the first grid is filled explicitly below.
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.setVisibility(View.VISIBLE);
            tabLine1.setVisibility(View.VISIBLE);
            tabLine.setVisibility(View.VISIBLE);
            tabLayout.removeAllTabs();
            int len = entryList.size();
            for (int i = 0; i<len; i++) {
                TabLayout.Tab tab = tabLayout.newTab().setText(entryList.get(i).title);
                // Only the first tab is added selected.
                tabLayout.addTab(tab, i, i == 0);
            }
            initTableView(entryList.get(0).entryInfos);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The tab position indexes entryList, which this listener keeps, so tabs and
                    // lists stay aligned as built above; only the first three tabs log an event.
                    int index = tab.getPosition();
                    initTableView(entryList.get(index).entryInfos);
                    if (index == 0){
                        StatisticsManager.onEvent(getContext(), "essay-junior");
                    }else if(index == 1){
                        StatisticsManager.onEvent(getContext(), "essay-senior");
                    }else if(index == 2){
                        StatisticsManager.onEvent(getContext(), "essay-pet");
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            tableViewGone();
        }
    }

    /**
     * Hides the whole entry section; the carousel and the hot album strip are untouched.
     */
    public void tableViewGone(){
        tabLayout.setVisibility(View.GONE);
        tableLayout.setVisibility(View.GONE);
        tabLine1.setVisibility(View.GONE);
        tabLine.setVisibility(View.GONE);
    }

    /**
     * Lays entries out three per row, so 7 entries give rows of 3, 3 and 1. A null or empty list
     * hides the grid.
     */
    private void initTableView(ArrayList<GetEntryList.EntryInfoData> entryInfos){
        if (entryInfos != null && entryInfos.size() > 0){
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.removeAllViews();
            int mColumns = 3 ;
            TableRow tableRow = null;
            int len = entryInfos.size();
            for (int  i = 0; i< len; i++){
                int count = i % mColumns;
                // When i % 3 == 0 a new row starts, and i = 0 always does, so tableRow is set
                // before the first addView.
                if (count == 0) {
                    tableRow = new TableRow(getContext());
                    // Padding is in pixels, giving 10 px above each row.
                    tableRow.setPadding(0, 10, 0, 0);
                    tableLayout.addView(tableRow);
                }
                final GetEntryList.EntryInfoData entryInfo = entryInfos.get(i);
                FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.news_cell,tableRow, false);
                TextView textView = (TextView)frameLayout.findViewById(R.id.title);
                textView.setText(entryInfos.get(i).title);
                frameLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewsInfoActivity_.intent(v.getContext())
                                .id(entryInfo.bid)
                                .start();
                        // The event follows the tab selected at tap time; tabs past the third log
                        // nothing.
                        int index = tabLayout.getSelectedTabPosition();
                        if (index == 0){
                            StatisticsManager.onEvent(getContext(), "essay-junior");
                        }else if(index == 1){
                            StatisticsManager.onEvent(getContext(), "essay-senior");
                        }else if(index == 2){
                            StatisticsManager.onEvent(getContext(), "essay-pet");
                        }
                    }
                });
                tableRow.addView(frameLayout);
            }
        } else {
            tableLayout.setVisibility(View.GONE);
        }
    }

    public void onRefresh() {
        // Stops the running rotation before every section is reloaded.
        if (cycleViewPager != null) cycleViewPager.stop();
        loadHeadData();
    }

    public void onResume(){
        if (cycleViewPager != null) {
            // Pairs with onPause, which stops the carousel.
            if (!cycleViewPager.isCycle()) {
                cycleViewPager.start();
            }
        }
    }

    public void onPause(){
        if (cycleViewPager != null) cycleViewPager.stop();
    }

    /**
     * Bound by AndroidAnnotations to the view whose id matches the method name; opens the
     * compilation screen with type 2.
     */
    @Click
    void allHot() {
        MapCompilationActivity_.intent(getContext()).type(2).start();
    }

}
