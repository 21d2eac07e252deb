/*
 * Builds the top of the map home screen: a rotating banner, a row of entry shortcuts and a
 * horizontal strip of hot albums, each filled from its own MApi request. onRefresh or a tap on
 * errorTv sends the banner and entries requests, and each success callback rebuilds only its own
 * part of the view. Banner taps are routed by bType to a detail, album list or web screen. The
 * view fields are bound by the MapHeader_ subclass after inflation, so loads and lifecycle calls
 * work only on an instance built through it. Hot albums load separately through loadHotAlbum,
 * which onRefresh calls with isChange 0 and resetHot with 1.
 */
package com.quadavan.mwbox.map.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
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
import com.quadavan.mwbox.banner.model.EntriesInfo;
import com.quadavan.mwbox.banner.model.EntriesListResponse;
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

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.home_header)
public class MapHeader extends LinearLayout {
    @ViewById
    CycleViewPager cycleViewPager;
    @ViewById
    LinearLayout itemLl,hejiLl;
    @ViewById
    HorizontalScrollView scrollView;
    @ViewById
    TextView errorTv,allHot;
    /**
     * Set by MApiService_.getInstance_ in the subclass's init_ before inflation; every request
     * here casts its getApi() result to MApi.
     */
    @Bean
    MApiService mApiService;
    public MapHeader(Context context) {
        super(context);
    }


    public MapHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls start only when isCycle reports false, so a repeated resume does not start the pager
     * twice; the null check covers calls made before the view is bound.
     */
    public void onResume() {
        if (cycleViewPager != null && !cycleViewPager.isCycle()) {
            cycleViewPager.start();
        }
    }

    public void onPause() {
        if (cycleViewPager != null) {
            cycleViewPager.stop();
        }
    }

    /**
     * Retry path: shows a waiting message in place of the error, then re-sends only the banner and
     * entries requests, not the hot albums.
     */
    @Click
    void errorTv() {
        errorTv.setText("正在更新,请稍后...");
        loadHeadData();
    }

    @Click
    void resetHot() {
        // Scrolls the hot strip back to its first item before asking for a new batch with isChange
        // 1, so the fresh items start in view.
        scrollView.scrollTo(0,0);
        loadHotAlbum(1);
        StatisticsManager.onEvent(getContext(),"refresh");
    }

    @Click
    void allHot() {
        MapCompilationActivity_.intent(getContext()).type(1).start();
    }

    /**
     * Sends two independent requests; only the banner subscriber changes errorTv, so the entries
     * reply never shows or hides the error row.
     */
    private void loadHeadData() {
        ((MApi)mApiService.getApi()).getBannerV105(1).subscribe(new BaseResponseDataSubscriber<BannerListResponse>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                errorTv.setVisibility(View.VISIBLE);
                errorTv.setText(getContext().getString(R.string.error_tip));
            }

            @Override
            public void onDataResponse(BannerListResponse response) {
                // A successful banner reply hides the error row and hands the list, the shared tap
                // listener and the flag false to the pager.
                errorTv.setVisibility(View.GONE);
                cycleViewPager.startBanner(response.list, mAdCycleViewListener, false);
            }
        });

        ((MApi)mApiService.getApi()).getEntries(1).subscribe(new BaseResponseDataSubscriber<EntriesListResponse>() {
            @Override
            public void onDataResponse(EntriesListResponse response) {
                initEntriesView(response.list);
            }
        });
    }

    public void loadHotAlbum(int isChange) {
        ((MApi)mApiService.getApi()).getHotAlbums(isChange).subscribe(new BaseResponseDataSubscriber<HotAlbumResponse>() {
            @Override
            public void onDataResponse(HotAlbumResponse hotAlbumResponse) {
                updateHotAlbumView(hotAlbumResponse);
            }
        });
    }
    private void initEntriesView(ArrayList<EntriesInfo> list) {
        // A null or empty list returns before removeAllViews, so the entries already shown stay in
        // place.
        if(list!= null && list.size()> 0) {
            itemLl.removeAllViews();
            final int len = list.size();
            for(int i=0;i < len;i++) {
                final EntriesInfo info = list.get(i);
                // Inflating with itemLl as parent but attachToRoot false gives the item layout
                // params from itemLl; the cast requires the root of banner_item to be a
                // LinearLayout.
                LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.banner_item, itemLl, false);
                SimpleDraweeView icon  = (SimpleDraweeView) view.findViewById(R.id.icon);
                TextView name = (TextView) view.findViewById(R.id.name);

                icon.setImageURI(info.icon);
                name.setText(info.title);
                // One-based position used in the event name: the third entry logs tool3.
                final int index = i +1;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Only type 1 entries react to taps, opening info.url in the web screen
                       // titled info.title; taps on other types do nothing.
                       if(info.type == 1) {
                           openUrl(info.url,info.title);
                           StatisticsManager.onEvent(getContext(),String.format("tool%s",index));
                       }
                    }
                });
                itemLl.addView(view);
            }
        }
    }

    private void updateHotAlbumView(HotAlbumResponse responese) {
        // A null response or list keeps the old strip, but an empty list passes this check and
        // removeAllViews clears it.
        if(responese!=null && responese.list != null){
            final int len = responese.list.size();
            hejiLl.removeAllViews();
            for(int i =0;i<len;i++){
                final HotAlbumItem info = responese.list.get(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.heji_item,hejiLl,false);
                SimpleDraweeView icon  = (SimpleDraweeView) view.findViewById(R.id.icon);
                TextView name = (TextView) view.findViewById(R.id.name);
                icon.setImageURI(info.cover);
                name.setText(info.name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the tapped HotAlbumItem itself to the album list screen.
                        MapCompilationListActivity_.intent(v.getContext()).albumItem(info).start();
                    }
                });
                hejiLl.addView(view);
            }
        }
    }
    private void openUrl(String url, String title) {
        WebActivity_.intent(getContext()).url(url).titleName(title).start();
    }

    /**
     * Stops the banner before reloading; the banner callback then calls startBanner with the new
     * list.
     */
    public void onRefresh() {
        if (cycleViewPager != null)
            cycleViewPager.stop();
        loadHeadData();
        loadHotAlbum(0);
    }

    /**
     * Created with the instance, so it already exists when loadHeadData hands it to startBanner.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(BannerInfo bannerInfo) {
           // bType picks the target: 1 map, 2 news and 3 video detail, each by bid; 4, 5 and 6
           // open map, news or video album lists only when album is non-null; 7 opens
           // bannerInfo.url; any other value opens nothing.
           if(bannerInfo.bType == 2) {
               NewsInfoActivity_.intent(getContext()).id(bannerInfo.bid).start();
            } else if(bannerInfo.bType == 3) {
                VideoInfoActivity_.intent(getContext()).vid(bannerInfo.bid).start();
            } else if(bannerInfo.bType == 1) {
                MapInfoActivity_.intent(getContext()).mapId(bannerInfo.bid).start();
           } else if(bannerInfo.bType == 4) {
               if(bannerInfo.album!=null) {
                   MapCompilationListActivity_.intent(getContext()).albumItem(bannerInfo.album).start();
               }
           } else if(bannerInfo.bType == 5) {
               if(bannerInfo.album!=null) {
                   NewsCompilationListActivity_.intent(getContext()).albumItem(bannerInfo.album).start();
               }
           } else if(bannerInfo.bType == 6) {
               if(bannerInfo.album!=null) {
                   VideoCompilationListActivity_.intent(getContext()).albumItem(bannerInfo.album).start();
               }
           }else if(bannerInfo.bType == 7) {

                   WebActivity_.intent(getContext()).url(bannerInfo.url).start();
           }
            // Logged for every tap, including ones that opened no screen.
            StatisticsManager.onEvent(getContext(),"map-pic");
        }
    };
}
