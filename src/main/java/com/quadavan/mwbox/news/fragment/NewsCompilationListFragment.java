/*
 * Shows one album's header and pages its articles by tag. The header shows the cover, read and
 * article counts, name, a subscribe toggle and the album's background color. onAfterViews reads
 * the albumItem argument and calls setData. setData fills the header, wires the toggle and
 * requests the album's tags. The response goes to initTabView, which stores it in tagsResponse
 * before attaching the ViewPager adapter and the tab navigator. Both adapters read that shared
 * field, so they must not be queried before it is set. Each page is a
 * NewsCompilationTagListFragment for one tag.
 */
package com.quadavan.mwbox.news.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.ResponseSubscriber;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.common.widget.ScaleTransitionPagerTitleView;
import com.quadavan.mwbox.map.event.AlbumHeadEvent;
import com.quadavan.mwbox.map.response.HotAlbumItem;
import com.quadavan.mwbox.news.response.HotAlbumTagsResponse;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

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
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment合集列表
 */
@EFragment(R.layout.news_compilation_fragment)
public class NewsCompilationListFragment extends BaseFragment{

    /**
     * Album to display, read from the fragment arguments; when it is null the header, background
     * and tabs are left unset.
     */
    @FragmentArg
    HotAlbumItem albumItem;

    @ViewById
    ImageView back;
    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @ViewById
    LinearLayout root;

    @ViewById
    SimpleDraweeView icon;
    @ViewById
    TextView name;
    @ViewById
    TextView readCount;
    @ViewById
    TextView newsCount;
    @ViewById
    TextView subscribe;

    @ViewById
    MagicIndicator tabLayout;
    @ViewById
    ViewPager viewPager;

    @Bean
    MApiService mApiService;

    /**
     * Last tag list received; both tabAdapter and TabAdapter read its list for counts and titles.
     */
    private HotAlbumTagsResponse tagsResponse;

    @AfterViews
    void onAfterViews(){
        if(albumItem != null){
            // A color given without a leading "#" gets one, so "6b5934" becomes "#6b5934" for
            // Color.parseColor; a value it cannot read throws IllegalArgumentException.
            if(!TextUtils.isEmpty(albumItem.color)) {
                String color = albumItem.color;
                if(!color.startsWith("#")){
                    color = "#" + color;
                }
                root.setBackgroundColor(Color.parseColor(color));
            }else{
                // A missing or empty color falls back to this fixed ARGB value.
                root.setBackgroundColor(0xff6b5934);
            }
            setData(albumItem);
        }
        back.setImageResource(R.mipmap.navigationbar_back);
        // Runs outside the null check, so a missing album leaves the title text null.
        title.setText(albumItem != null ? albumItem.name : null);
        title.setTextColor(getResources().getColor(R.color.white));
        right.setVisibility(View.GONE);
    }

    @Click
    void back(){
        getActivity().finish();
    }

    /**
     * Fills the header from the album, attaches the subscribe toggle and starts the tag request
     * whose result builds the tabs.
     */
    private void setData(final HotAlbumItem data) {
        icon.setImageURI(data.cover);
        readCount.setText(String.valueOf(data.readCount));
        newsCount.setText(String.valueOf(data.count));
        name.setText(data.name);
        // The activated state mirrors isSubscribed == 1; any other value shows the unsubscribed
        // label.
        subscribe.setActivated(data.isSubscribed == 1);
        subscribe.setText(data.isSubscribed == 1 ? "已订阅":"订阅");
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(data != null){
                    // Request body sent as a JSON string, for example {"bid": <album id>, "type":
                    // 2}, for both subscribe and cancel.
                    final HashMap<String, Object> json = new HashMap<>();
                    json.put("bid", data.id);
                    json.put("type", 2);
                    // Decides from the view's current activated state, not from data.isSubscribed,
                    // so a toggle made earlier in this screen steers the next tap.
                    if(v.isActivated()){
                        // Cancelling needs confirmation in a dialog; subscribing below goes
                        // straight to the request.
                        MwBoxManager.showMessageDialog(v.getContext(), "确认取消订阅？", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((MApi)MApiService_.getInstance_(v.getContext()).getApi()).cancelSubscribeAlbum(JSON.toJSONString(json))
                                        .subscribe(new ResponseSubscriber<BaseResponse>() {
                                            @Override
                                            public void onNext(BaseResponse baseResponse) {
                                                // The view changes only after the server call
                                                // succeeds, and an AlbumHeadEvent is posted so other
                                                // listeners can refresh.
                                                v.setActivated(false);
                                                ((TextView)v).setText("订阅");
                                                EventBus.getDefault().post(new AlbumHeadEvent());
                                            }
                                        });
                            }
                        });
                    }else{
                        ((MApi)MApiService_.getInstance_(v.getContext()).getApi()).subscribeAlbum(JSON.toJSONString(json))
                                .subscribe(new ResponseSubscriber<BaseResponse>() {
                                    @Override
                                    public void onNext(BaseResponse baseResponse) {
                                        v.setActivated(true);
                                        ((TextView)v).setText("已订阅");
                                        EventBus.getDefault().post(new AlbumHeadEvent());
                                    }
                                });
                    }
                }
            }
        });
        // Registered through addSubscription, so the request is tied to the fragment's managed
        // subscriptions.
        addSubscription(((MApi)mApiService.getApi()).getAlbumTags(data.id)
                .subscribe(new BaseResponseDataSubscriber<HotAlbumTagsResponse>() {
                    @Override
                    public void onDataResponse(HotAlbumTagsResponse hotAlbumTagsResponse) {
                        initTabView(hotAlbumTagsResponse);
                    }
                }));
    }

    /**
     * Stores the response first because the adapters read tagsResponse lazily; nothing is built
     * when the response or its list is null.
     */
    private void initTabView(HotAlbumTagsResponse tagsResponse){
        this.tagsResponse = tagsResponse;
        if(tagsResponse != null && tagsResponse.list != null) {
            viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));
            CommonNavigator commonNavigator = new CommonNavigator(getActivity());
            commonNavigator.setAdapter(tabAdapter);
            tabLayout.setNavigator(commonNavigator);
            ViewPagerHelper.bind(tabLayout, viewPager);
            int len = tagsResponse.list.size();
            if(len > 0) {
                // Keeps every tag page alive: with 4 tags the limit is 3, so all four pages stay
                // created while swiping. An empty list skips this call.
                viewPager.setOffscreenPageLimit(len - 1);
            }
        }
    }

    /**
     * Created with the fragment but only asked for counts and views once initTabView hands it to
     * the CommonNavigator.
     */
    private CommonNavigatorAdapter tabAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return tagsResponse.list.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            SimplePagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setNormalColor(0x66FFFFFF);
            colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.white));
            colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            colorTransitionPagerTitleView.setText(tagsResponse.list.get(index).tagName);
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
            // The underline is a fixed 65dp wide and 2dp tall, set 15dp below the title.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setPadding(0, UIUtils.dip2px(15), 0, 0);
            indicator.setLineHeight(UIUtil.dip2px(context, 2));
            indicator.setLineWidth(UIUtil.dip2px(context, 65));
            indicator.setRoundRadius(UIUtil.dip2px(context, 1));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(0x88000000);
            return indicator;
        }
    };

    private class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each page gets the same album plus its own tag. FragmentPagerAdapter calls getItem
            // only when no fragment exists yet for that position.
            return NewsCompilationTagListFragment_.builder()
                    .albumItem(albumItem)
                    .tag(tagsResponse.list.get(i)).build();
        }

        @Override
        public int getCount() {
            return tagsResponse.list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tagsResponse.list.get(position).tagName;
        }
    }
}
