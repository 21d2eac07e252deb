/*
 * Float window panel that shows the sub-tags of a parent tag as tabs over a ViewPager, with one
 * FloatWindowItemView grid per tag, and switches to an article detail view when an item is
 * clicked. initView requests the sub-tags for pId; when they arrive, initData attaches the pager
 * adapter and a tab navigator and binds them, so swiping and tab taps stay in step. Each page uses
 * this view as its click listener: onItemClick hides the tabs and pager, shows the scroll view and
 * title bar and loads the article detail, and back restores the tab view. isGallery selects the
 * page grid style and the statistics event sent on each click.
 */
package com.quadavan.mwbox.floatwindow.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.banner.model.HeaderListResponse;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.common.widget.ScaleTransitionPagerTitleView;
import com.quadavan.mwbox.floatwindow.FloatWindowItemClickListener;
import com.quadavan.mwbox.news.response.Articles;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class FloatWindowNewsView extends BaseFloatInfoWindow implements FloatWindowItemClickListener<Articles>{
    private ViewPager viewPager;
    private MagicIndicator tabLayout;
    private HeaderListResponse bannerModel;
    private ScrollView scrollView;
    boolean isGallery;

    public FloatWindowNewsView(Context context, long pId, boolean isGallery) {
        super(context);
        // pId and isGallery are set before initView, which uses pId for the sub-tag request and
        // isGallery when pages are created.
        this.pId = pId;
        this.isGallery = isGallery;
        initView();
    }

    @Override
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.float_window_news, this);
        tabLayout = (MagicIndicator) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        super.initView();
        ((MApi) MApiService_.getInstance_(getContext()).getApi()).getSubTags(pId).subscribe(new BaseResponseDataSubscriber<HeaderListResponse>() {
            @Override
            public void onDataResponse(HeaderListResponse bannerModel) {
                // A null response leaves the pager without an adapter, so no tabs or pages appear.
                if(bannerModel!=null) {
                    FloatWindowNewsView.this.bannerModel = bannerModel;
                    initData();
                }
            }
        });
    }

    @Override
    public void updateLayout(){
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page, and each new
        // FloatWindowItemView recomputes its grid columns from the current window width.
        if(viewPager!=null && viewPager.getAdapter()!=null){
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void back() {
        // Reverses the visibility changes made in onItemClick, returning from the article detail
        // to the tabs and pages.
        super.back();
        scrollView.setVisibility(GONE);
        titleFl.setVisibility(GONE);
        tabLayout.setVisibility(VISIBLE);
        viewPager.setVisibility(VISIBLE);
    }

    private void initData(){
        // Called only after bannerModel has been set, since tabAdapter.getCount reads
        // bannerModel.list directly.
        viewPager.setAdapter(new ViewPagerAdapter());
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(tabAdapter);
        tabLayout.setNavigator(commonNavigator);
        // Binding passes pager scrolling and selection to the indicator, so the highlighted tab
        // follows swipes.
        ViewPagerHelper.bind(tabLayout, viewPager);
        viewPager.setCurrentItem(0);
    }

    private CommonNavigatorAdapter tabAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return bannerModel.list.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            SimplePagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.textfloat));
            colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.b));
            colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            colorTransitionPagerTitleView.setText(bannerModel.list.get(index).name);
            colorTransitionPagerTitleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps straight to the tapped page without a smooth-scroll animation.
                    viewPager.setCurrentItem(index,false);
                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Underline indicator 2 dp high and 50 dp wide, with 1 dp rounded corners, padded 12
            // dp from the top and drawn in the selected-title color.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setPadding(0,UIUtils.dip2px(12),0,0);
            indicator.setLineHeight(UIUtil.dip2px(context, 2.));
            indicator.setLineWidth(UIUtil.dip2px(context, 50.));
            indicator.setRoundRadius(UIUtil.dip2px(context, 1.));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(getResources().getColor(R.color.b));
            return indicator;
        }
    };

    private class ViewPagerAdapter extends PagerAdapter {

        public ViewPagerAdapter(){
        }

        @Override
        public int getCount() {
            // Returns 0 until sub-tags have arrived with at least one entry.
            return bannerModel != null && bannerModel.list!=null && bannerModel.list.size()>0 ? bannerModel.list.size() : 0;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            startUpdate((View) container);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so an identity comparison matches a
            // page to its key.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a new list view per page for that tag's tagId; its constructor starts loading
            // immediately through doRefresh.
            FloatWindowItemView itemView = new FloatWindowItemView(container.getContext(), bannerModel.list.get(position).tagId,isGallery,FloatWindowNewsView.this);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard and rebuild every page instead of
            // keeping the existing ones.
            return POSITION_NONE;
        }
    }

    @Override
    public void onItemClick(Articles a) {
        // Swaps the tab view for the detail view right away, before the detail request returns.
        scrollView.setVisibility(VISIBLE);
        titleFl.setVisibility(VISIBLE);
        tabLayout.setVisibility(GONE);
        viewPager.setVisibility(GONE);
        ((MApi) MApiService_.getInstance_(getContext()).getApi()).getNewsDetail(a.id).subscribe(new BaseResponseDataSubscriber<Articles>() {
            @Override
            public void onDataResponse(Articles articles) {
                updateArticles(articles);
            }
        });
        // Sends a different statistics event in gallery mode than in the other mode.
        if(isGallery) {
            StatisticsManager.onEvent(getContext(),"Suspensionframe_handbook2");
        }else {
            StatisticsManager.onEvent(getContext(),"Suspensionframe_tutorial2");
        }
    }
}
