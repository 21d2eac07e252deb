/*
 * Two-tab home screen whose content depends on the type argument. Type 2 gives a NewsFragment_
 * first tab, type 3 a VideoFragment_, and any other value a MapFragment_. The second tab is always
 * a MapCompilationFragment_ given the same type. onAfterViews rewrites the tab labels and hides
 * the upload button (tougao) for types 2 and 3 before building the pager adapter and tab
 * navigator, so the tabs show the changed labels. It then shows the home guide once; closing the
 * guide leads to a notification-permission prompt when notifications are off.
 */
package com.quadavan.mwbox.map.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.duowan.bbs.common.CommonNavAdapter;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.util.NotificationsUtils;
import com.quadavan.mwbox.guide.GuideDialog;
import com.quadavan.mwbox.map.MapLocalActivity_;
import com.quadavan.mwbox.news.fragment.NewsFragment_;
import com.quadavan.mwbox.search.SearchActivity_;
import com.quadavan.mwbox.video.fragment.VideoFragment_;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.home_fragment)
public class HomeFragment extends BaseFragment {

    /**
     * Preference key that records whether the home guide has already been shown.
     */
    private static final String IS_HOME_GUIDE = "isHomeGuide";
    /**
     * A per-instance array that onAfterViews overwrites for types 2 and 3 before the adapter and
     * navigator receive it.
     */
    private String[] titles = new String[]{"首页", "合辑"};

    /**
     * The initial 1 selects the map layout: map first tab, default labels and a visible upload
     * button. Values other than 2 or 3 behave the same, except that the scroll statistic fires
     * only for 1, 2 and 3.
     */
    @FragmentArg
    int type = 1;

    @ViewById
    MagicIndicator tabLayout;
    @ViewById
    ViewPager viewPager;

    @ViewById
    ImageView tougao;

    @AfterViews
    void onAfterViews() {

        // Type 3 relabels both tabs and hides the upload button; type 2 picks its first label from
        // MwBoxApplication.isNews().
        if (type == 3) {
            titles[0] = "视频";
            titles[1] = "专题";
            tougao.setVisibility(View.GONE);
        } else if (type == 2) {
            if (MwBoxApplication.isNews()) {
                titles[0] = "资讯";
            } else {
                titles[0] = "攻略";
            }
            titles[1] = "专题";
            tougao.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the leftmost visible page and fires many times per
                // gesture, so this statistic can be recorded repeatedly while page 1 is showing or
                // being scrolled from.
                if (position == 1) {
                    if (type == 1) {
                        StatisticsManager.onEvent(getContext(), "map-collection1");
                    } else if (type == 2) {
                        StatisticsManager.onEvent(getContext(), "essay-collection1");

                    } else if (type == 3) {
                        StatisticsManager.onEvent(getContext(), "video-collection1");
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Child fragment manager keeps the tab fragments nested in this fragment.
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavAdapter(titles, R.color.tab_color, R.color.tab_normal_color, new CommonNavAdapter.CommonNavClickListener() {
            @Override
            public void onSelect(int index) {
                viewPager.setCurrentItem(index, false);
            }
        }));
        tabLayout.setNavigator(commonNavigator);

        // Forwards pager scroll and selection to the indicator so swipes move the tab highlight.
        ViewPagerHelper.bind(tabLayout, viewPager);

        // Runs last, after the tabs are set up, so the guide opens over the finished screen.
        showGuide();
    }

    public void showGuide() {
        // The flag is written before the dialog opens, so the guide shows at most once per stored
        // preference.
        Boolean isGuide = (Boolean) SharedPrefUtils.get(IS_HOME_GUIDE, false);
        if (!isGuide) {
            SharedPrefUtils.put(IS_HOME_GUIDE, true);
            new GuideDialog(getContext(), new GuideDialog.GuideClickListener() {
                @Override
                public void guideStep2() {

                }

                @Override
                public void dismiss() {
                    // Closing the guide chains into the notification check; the guideStep2
                    // callback does nothing.
                    notificationSetting();
                }
            }).showHomeGuide();
        }
    }

    private void notificationSetting() {
        // Prompts only when notifications are disabled; the dialog's button listener opens the
        // system notification settings.
        if(!NotificationsUtils.isNotificationEnabled(getContext())){
            MwBoxManager.showMessageDialog(getContext(), "请打开“系统设置”→“通知管理” →“允许通知”按钮，方便您及时获取盒子福利通知", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NotificationsUtils.openNotificationSetting(view.getContext());
                }
            }, "现在就去", "暂时不用", "重要提示");
        }
    }

    @Click
    void search() {
        SearchActivity_.intent(this).start();
    }

    @Click
    void tougao() {
        // Logged-in users open MapLocalActivity_ and a "contribute1" event is recorded; others get
        // a toast and the login screen.
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
        } else {
            MapLocalActivity_.intent(this).start();
            StatisticsManager.onEvent(getContext(), "contribute1");
        }
    }

    private class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The first page is chosen by type: 2 gives news, 3 gives video, and anything else
            // gives the map list; the second page always receives type.
            if (i == 0) {
                if (type == 2) {
                    return NewsFragment_.builder().build();
                } else if (type == 3) {
                    return VideoFragment_.builder().build();
                }
                return MapFragment_.builder().build();
            } else {
                return MapCompilationFragment_.builder().type(type).build();
            }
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
}
