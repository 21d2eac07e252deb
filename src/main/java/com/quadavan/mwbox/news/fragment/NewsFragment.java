/*
 * Top news screen: fetches the header list and builds one tab and page per entry. onAfterViews
 * requests getHeader(2). onDataResponse stores a non-null result in bannerModel and calls
 * initView, and onEnd shows the error text whenever bannerModel is still null. Both adapters read
 * bannerModel.list, so they are only attached once it is set. Tapping the error text retries the
 * whole load, and the search control opens SearchActivity.
 */
package com.quadavan.mwbox.news.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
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
public class NewsFragment extends BaseFragment {

    @ViewById
    MagicIndicator tabLayout;
    @ViewById
    ViewPager viewPager;
    @ViewById
    TextView errorTv;

    @Bean
    MApiService mApiService;

    /**
     * Never reset, so after one success a later failed retry still hides the error text.
     */
    HeaderListResponse bannerModel;

    @AfterViews
    void onAfterViews() {
        addSubscription(((MApi)mApiService.getApi()).getHeader(2)
                .subscribe(new BaseResponseDataSubscriber<HeaderListResponse>() {
                    @Override
                    public void onEnd() {
                        // The error decision depends only on whether any response was stored, not
                        // on this request's status.
                        if(bannerModel == null){
                            errorTv.setVisibility(View.VISIBLE);
                            errorTv.setText(getString(R.string.error_tip));
                        }else{
                            errorTv.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onDataResponse(HeaderListResponse bannerResponse) {
                        errorTv.setVisibility( View.GONE);
                        if(bannerResponse != null){
                            bannerModel = bannerResponse;
                            initView();
                        }
                    }
                }));
    }

    private void initView(){
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(tabAdapter);
        tabLayout.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabLayout, viewPager);
        // Keeps every page alive; with 5 entries the limit is 4.
        viewPager.setOffscreenPageLimit(bannerModel.list.size() - 1);
    }

    @Click
    void errorTv(){
        // Shows a progress message and then repeats the full request; on success initView attaches
        // fresh adapters.
        errorTv.setText("正在更新,请稍后...");
        onAfterViews();
    }

    @Click
    void search(){
        SearchActivity_.intent(this).start();
    }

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
            colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            colorTransitionPagerTitleView.setText(bannerModel.list.get(index).name);
            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps straight to the tapped page with no scroll animation.
                    viewPager.setCurrentItem(index, false);
                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // The underline is a fixed 35dp wide and 2dp tall, 6dp below the title, in the
            // selected tab color.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setPadding(0, UIUtils.dip2px(6), 0, 0);
            indicator.setLineHeight(UIUtil.dip2px(context, 2));
            indicator.setLineWidth(UIUtil.dip2px(context, 35));
            indicator.setRoundRadius(UIUtil.dip2px(context, 1));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(context.getResources().getColor(R.color.tab_color));
            return indicator;
        }
    };

    private class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Only the first entry opens NewsTypeFragment_; all others use NewsTypeFragment1_.
            // Each gets the entry's id narrowed to int and its name as tagName.
            return i == 0 ? NewsTypeFragment_.builder().id((int)bannerModel.list.get(i).id).tagName(bannerModel.list.get(i).name).build() :
                    NewsTypeFragment1_.builder().id((int)bannerModel.list.get(i).id).tagName(bannerModel.list.get(i).name).build();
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

}
