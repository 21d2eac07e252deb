/*
 * Top section of the video list: a cycling banner pager and a row of hot video albums, both filled
 * through MApiService requests. onRefresh stops the banner and calls loadHeadData, which requests
 * the banners and then calls loadHotAlbum, and each response callback updates its own view. A
 * banner tap opens a detail, album-list or web screen chosen by the banner's bType. onResume and
 * onPause start and stop the banner cycle so it follows the host's lifecycle, and the subclass
 * fills the views and mApiService before these methods run.
 */
package com.quadavan.mwbox.video.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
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
import com.quadavan.mwbox.video.VideoCompilationListActivity_;
import com.quadavan.mwbox.video.VideoInfoActivity_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.video_header)
public class VideoHeader extends LinearLayout {
    @ViewById
    CycleViewPager cycleViewPager;
    @ViewById
    LinearLayout itemLl;
    @ViewById
    LinearLayout hejiLl;

    @Bean
    MApiService mApiService;

    @ViewById
    TextView sortTv;

    /**
     * Routes a banner tap by info.bType: 1 opens map detail, 2 news detail, 3 video detail, 4 to 6
     * the map, news or video album list (only when info.album is set), and 7 a web page at
     * info.url. Any other bType opens nothing, but the "map-pic" statistics event is logged for
     * every tap.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(BannerInfo info) {
            if (info.bType == 2) {
                NewsInfoActivity_.intent(getContext()).id(info.bid).start();
            }else if (info.bType == 3) {
                VideoInfoActivity_.intent(getContext()).vid(info.bid).start();
            }else if (info.bType == 1) {
                MapInfoActivity_
                        .intent(getContext())
                        .mapId(info.bid)
                        .start();
            }else if (info.bType == 4) {
                if(info.album != null){
                    MapCompilationListActivity_.intent(getContext()).albumItem(info.album).start();
                }
            }else if (info.bType == 5) {
                if(info.album != null){
                    NewsCompilationListActivity_.intent(getContext()).albumItem(info.album).start();
                }
            }else if (info.bType == 6) {
                if(info.album != null){
                    VideoCompilationListActivity_.intent(getContext()).albumItem(info.album).start();
                }
            }else if (info.bType == 7) {
                WebActivity_.intent(getContext()).url(info.url).start();
            }

            StatisticsManager.onEvent(getContext(), "map-pic");
        }
    };


    public VideoHeader(Context context) {
        super(context);
    }

    public VideoHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sends the banner request and then, without waiting for it, the hot-album request, so the two
     * complete independently.
     */
    private void loadHeadData() {
        ((MApi) mApiService.getApi())
                .getBannerV105(3)
                .subscribe(new BaseResponseDataSubscriber<BannerListResponse>() {
                    @Override
                    public void onDataResponse(BannerListResponse response) {
                        // Passes the banner list and the click router to the pager.
                        cycleViewPager.startBanner(response.list, mAdCycleViewListener, true);
                    }
                });
        loadHotAlbum();
    }

    /**
     * Public so a caller can reload only the album row; the result arrives through
     * updateHotAlbumView.
     */
    public void loadHotAlbum(){
        ((MApi) mApiService.getApi())
                .getVideoHotAlbums()
                .subscribe(new BaseResponseDataSubscriber<HotAlbumResponse>() {
                    @Override
                    public void onDataResponse(HotAlbumResponse hotAlbumResponse) {
                        updateHotAlbumView(hotAlbumResponse);
                    }
                });
    }

    /**
     * Rebuilds the album row from scratch by clearing hejiLl and inflating one heji_item per album
     * with its cover and name. A null response or list leaves the existing row as it is, while an
     * empty list clears it. Example: three albums produce three child views in list order.
     */
    private void updateHotAlbumView(HotAlbumResponse response){
        if(response != null && response.list != null){
            int len = response.list.size();
            hejiLl.removeAllViews();
            for (int i = 0;i<len ; i++) {
                // Declared final so each row's click listener keeps its own album.
                final HotAlbumItem info = response.list.get(i);
                // Inflating with hejiLl as parent and attachToRoot false gives the item its layout
                // params, and addView below attaches it.
                View view = LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.heji_item, hejiLl, false);
                SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.icon);
                TextView name = (TextView) view.findViewById(R.id.name);
                icon.setImageURI(info.subCover);
                name.setText(info.name);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the video album list for the album of the tapped row.
                        VideoCompilationListActivity_
                                .intent(v.getContext())
                                .albumItem(info)
                                .start();
                    }
                });
                hejiLl.addView(view);
            }
        }
    }

    public void onRefresh() {
        // Stops the cycle before reloading so the pager is not advancing while new banners are
        // installed.
        if (cycleViewPager != null) {
            cycleViewPager.stop();
        }
        loadHeadData();
    }

    public void onResume() {
        // The isCycle check keeps an already cycling pager from being started again.
        if (cycleViewPager != null && !cycleViewPager.isCycle()) {
            cycleViewPager.start();
        }
    }

    public void onPause() {
        // The null check covers calls made before the views are bound.
        if (cycleViewPager != null) {
            cycleViewPager.stop();
        }
    }

    @Click
    void allHot(){
        MapCompilationActivity_.intent(getContext()).type(3).start();
    }


    public interface OnFilterListener {

        void onFilter(int type);

        void onTopScroll();


    }

}
