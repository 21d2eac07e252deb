/*
 * Shows one map's detail screen. After the views are bound it requests the map by the mapId extra,
 * and only when the reply arrives does it build a two-page pager (details and comments) tied to a
 * tab indicator. The loaded MapResponse is kept in a field that the pager adapter, the favorite
 * toggle and updateFavoriteView all read, so until that reply arrives none of them has data to act
 * on. Favoriting needs a logged-in user and flips the local flag only when the server answers with
 * code 0.
 */
package com.quadavan.mwbox.map;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.duowan.bbs.common.CommonNavAdapter;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.event.ShowMessageEvent;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.map.fragment.MapCommentFragment_;
import com.quadavan.mwbox.map.fragment.MapInfoFragment_;
import com.quadavan.mwbox.map.response.MapDetailResponse;
import com.quadavan.mwbox.map.response.MapResponse;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_map_info)
public class MapInfoActivity extends BaseActivity {
    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @ViewById
    MagicIndicator tabLayout;
    @ViewById
    ViewPager viewPager1;


    @Bean
    MApiService mApiService;

    @Extra
    long mapId;

    MapResponse mapResponse;

    private String[] titles = {"详情", "评论"};

    @AfterViews
    void onAfterViews() {
        // The static flag reads true from here until onDestroy runs.
        isActivation = true;
        // Only the right-hand drawable is set; its selector state is driven by setSelected in
        // updateFavoriteView.
        right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.favorites_selector, 0);
        // The pager is built only inside the success callback, so before the reply arrives the
        // screen shows no pages.
        addSubscription(((MApi) mApiService.getApi()).getDetail(mapId)
                .subscribe(new BaseResponseDataSubscriber<MapDetailResponse>() {
                    @Override
                    public void onDataResponse(MapDetailResponse mapResponse) {
                        // Passes the nested map object; initView handles a null one.
                        initView(mapResponse.map);
                    }
                }));
    }

    private void initView(MapResponse mapResponse) {
        // Assigned before the null check because the adapter's getItem reads this field later, not
        // a parameter. A null map leaves the pager empty and makes onFav skip its request.
        this.mapResponse = mapResponse;
        if (mapResponse != null) {
            viewPager1.setAdapter(new TabAdapter(getSupportFragmentManager()));

            CommonNavigator commonNavigator = new CommonNavigator(getActivity());
            // Tab indices follow the titles array, so 0 is the detail page and 1 the comment page;
            // the jump is made without smooth scrolling.
            commonNavigator.setAdapter(new CommonNavAdapter(titles, R.color.tab_color, R.color.tab_normal_color, new CommonNavAdapter.CommonNavClickListener() {
                @Override
                public void onSelect(int index) {
                    viewPager1.setCurrentItem(index, false);
                }
            }));

            tabLayout.setNavigator(commonNavigator);
            // Keeps the indicator in step with swipes on the pager.
            ViewPagerHelper.bind(tabLayout, viewPager1);

            // With a limit of one and only two pages, both fragments stay alive while either is
            // shown.
            viewPager1.setOffscreenPageLimit(1);
            // Sets the star from the isFavorite value the server returned.
            updateFavoriteView();
        }
    }

    /**
     * Index 1 is the comment page built by TabAdapter.getItem.
     */
    public void gotoCommentView() {
        if (viewPager1 != null)
            viewPager1.setCurrentItem(1, false);
    }

    /**
     * Serves titles.length pages, which is two; index 0 gets the detail fragment and any other
     * index the comment fragment, both built from the current mapResponse field.
     */
    private class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment f;
            if (i == 0) {
                f = MapInfoFragment_.builder().mapResponse(mapResponse).build();
            } else {
                f = MapCommentFragment_.builder().mapResponse(mapResponse).build();
            }
            return f;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Click
    void back() {
        this.finish();
    }

    @Click
    void right() {
        onFav();
    }

    /**
     * The login check runs first, so a logged-out user is sent to login even when map data is
     * loaded.
     */
    public void onFav() {
        if (!MwBoxApi.isLogin(this)) {
            MwBoxApi.toLogin(this);
        } else if (mapResponse != null) {
            // A value of 0 means not yet favorited and adds it; any other value cancels. For
            // example isFavorite 1 leads to cancelFavor.
            if (mapResponse.isFavorite == 0) {
                ((MApi) MApiService_.getInstance_(this).getApi()).addFavor(mapResponse.id)
                        .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse o) {
                                // Only code 0 counts as success; any other code leaves the flag
                                // and star unchanged and shows no message here.
                                if (o.code == 0) {
                                    ToastUtils.showToast("收藏成功");
                                    mapResponse.isFavorite = 1;
                                    updateFavoriteView();
                                }
                            }
                        });
            } else {
                ((MApi) MApiService_.getInstance_(this).getApi()).cancelFavor(mapResponse.id)
                        .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse o) {
                                // Same rule as adding: the flag drops to 0 only on code 0.
                                if (o.code == 0) {
                                    ToastUtils.showToast("取消收藏成功");
                                    mapResponse.isFavorite = 0;
                                    updateFavoriteView();
                                }
                            }
                        });
            }
        }
    }

    private void updateFavoriteView() {
        // Only the value 1 selects the star; a null map or any other value shows it unselected.
        if (mapResponse != null && mapResponse.isFavorite == 1) {
            right.setSelected(true);
        } else {
            right.setSelected(false);
        }
    }

    /**
     * Shows the event's message and OK-button text in a dialog over this screen.
     */
    public void onEventMainThread(ShowMessageEvent event) {
        MwBoxManager.showMessageOkDialog(this, event.msg, event.okStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onAfterViews.
        isActivation = false;
    }

    /**
     * Static, so it is one value shared by every instance of this screen rather than one per
     * instance.
     */
    public static boolean isActivation = false;
}
