/*
 * Builds a tabbed video page from one header request: each entry of the response list becomes both
 * a tab title in the MagicIndicator and a VideoTypeFragment page in the ViewPager. bannerModel is
 * the shared state, and both tabAdapter and TabAdapter read bannerModel.list, so initView may only
 * run after a non-null response has been stored. An error label appears when the request ends with
 * nothing stored, and tapping it sends the request again.
 */
package com.quadavan.mwbox.video.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.banner.model.HeaderListResponse;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.common.widget.ScaleTransitionPagerTitleView;
import com.quadavan.mwbox.search.SearchActivity_;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.news_fragment)
public class VideoFragment extends BaseFragment {

    @Bean
    MApiService mApiService;
    @ViewById
    MagicIndicator tabLayout;
    @ViewById
    ViewPager viewPager;
    /**
     * Null until a non-null response arrives; a later retry that fails leaves the earlier value in
     * place.
     */
    HeaderListResponse bannerModel;
    @ViewById
    TextView errorTv;

    @AfterViews
    void onAfterViews() {
        addSubscription(((MApi) mApiService.getApi()).getHeader(3).subscribe(new BaseResponseDataSubscriber<HeaderListResponse>() {
            @Override
            public void onDataResponse(HeaderListResponse response) {
                errorTv.setVisibility(View.GONE);
                // A null payload leaves the tabs unbuilt, and onEnd then shows the error label if
                // nothing was stored before.
                if (response != null) {
                    bannerModel = response;
                    initView();
                }
            }

            @Override
            public void onEnd() {
                // Decided by bannerModel rather than by this call's outcome, so after any earlier
                // success the label stays hidden.
                if (bannerModel == null) {
                    errorTv.setVisibility(View.VISIBLE);
                    errorTv.setText(getString(R.string.error_tip));
                } else {
                    errorTv.setVisibility(View.GONE);
                }
            }
        }));

    }

    void initView() {
        // The pager gets its adapter before ViewPagerHelper.bind links it to the indicator, and
        // both adapters take their tab count from the size of bannerModel.list.
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(tabAdapter);
        tabLayout.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabLayout, viewPager);
        // Keeps every other page loaded: with 4 tabs the limit is 3, so all four fragments stay
        // alive once created.
        viewPager.setOffscreenPageLimit(bannerModel.list.size() - 1);
    }

    /**
     * Created along with the fragment but only queried after initView attaches it to the
     * navigator, by which point bannerModel is set.
     */
    private CommonNavigatorAdapter tabAdapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            return bannerModel.list.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            SimplePagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.tab_normal_color));
            colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.tab_color));
            colorTransitionPagerTitleView.setTextSize(2, 16.0f);
            colorTransitionPagerTitleView.setText(bannerModel.list.get(index).name);
            // Tapping a title jumps straight to its page without the smooth-scroll animation.
            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index, false);
                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // MODE_EXACTLY draws the line at the fixed 35dp width set below rather than at the
            // title's width.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setPadding(0, UIUtils.dip2px(6), 0, 0);
            indicator.setLineHeight(UIUtil.dip2px(context, 2));
            indicator.setLineWidth(UIUtil.dip2px(context, 35));
            indicator.setRoundRadius(UIUtil.dip2px(context, 1));
            // The start edge accelerates and the end edge decelerates, so the line stretches and
            // then catches up while pages are swiped.
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(context.getResources().getColor(R.color.tab_color));
            return indicator;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    private class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each page is a VideoTypeFragment for that entry's id, cast to int; only the first
            // page, index 0, is built with isBannerView true.
            return VideoTypeFragment_.builder().id((int) bannerModel.list.get(i).id).isBannerView(i == 0).build();
        }

        @Override
        public int getCount() {
            return bannerModel.list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return bannerModel.list.get(position).name;
        }
    }

    @Click
    void search() {
        SearchActivity_.intent(this).start();
    }

    @Click
    void errorTv() {
        // Shows a waiting message, then reruns onAfterViews, which sends a fresh request with a
        // new subscriber.
        errorTv.setText("正在更新,请稍后...");
        onAfterViews();
    }
}
