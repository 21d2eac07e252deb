/*
 * Two-tab community screen: a ForumFragment_ for the fragment's fid and a UserDynamicFragment_,
 * paged by a ViewPager kept in step with a MagicIndicator tab bar built in onAfterViews. The
 * search, message and sign buttons send users who are not logged in to the login screen with a
 * toast. Signing in calls the sign API. On success it writes the static BBSApplication.isSign flag
 * and redraws the sign button through setFollowState. Event handlers redraw the sign button from
 * that flag and update the unread chat badge. showGuide shows the chat guide once, using a
 * shared-preference flag.
 */
package com.quadavan.mwbox.map.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.bbs.fragment.ForumFragment_;
import com.duowan.bbs.bbs.response.SignResponse;
import com.duowan.bbs.common.CommonNavAdapter;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.user.UserRenwuManager;
import com.duowan.bbs.user.event.UserSignEvent;
import com.duowan.bbs.user.fragment.UserDynamicFragment_;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.chat.ChatListActivity_;
import com.quadavan.mwbox.chat.event.ChatCountEvent;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.widget.NonMotionViewPager;
import com.quadavan.mwbox.guide.GuideDialog;
import com.quadavan.mwbox.search.SearchActivity_;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;

@EFragment(R.layout.bbs_main_fragment)
public class BBSFragment extends BaseFragment {

    /**
     * Preference key that records whether the chat guide has already been shown.
     */
    private static final String IS_CHAT_GUIDE = "isChatGuide";

    /**
     * Drives both getCount and the tab labels; getItem returns UserDynamicFragment_ for every
     * index other than 0, so a third title would repeat that page.
     */
    private String[] titles = {"社区", "关注"};


    @ViewById
    TextView sign;

    @ViewById
    TextView messageCount;

    /**
     * Passed unchanged to the first tab's ForumFragment_ and to every sign request.
     */
    @FragmentArg
    int fid;
    @Bean
    ApiService apiService;

    @ViewById
    MagicIndicator tabLayout;
    @ViewById
    NonMotionViewPager viewPager;

    @AfterViews
    void onAfterViews() {
        // Uses the child fragment manager so the tab fragments are nested in this fragment rather
        // than the host activity.
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavAdapter(titles, R.color.tab_color, R.color.tab_normal_color, new CommonNavAdapter.CommonNavClickListener() {
            @Override
            public void onSelect(int index) {
                // false jumps straight to the tapped page without a smooth scroll.
                viewPager.setCurrentItem(index, false);
            }
        }));
        tabLayout.setNavigator(commonNavigator);

        // Forwards pager scroll and selection to the indicator, so swiping also moves the tab
        // highlight.
        ViewPagerHelper.bind(tabLayout, viewPager);
    }

    @Click
    void search() {
        SearchActivity_.intent(this).start();
    }

    @Click
    void messageFl() {
        // Logged-in users open the chat list and a "community_chat" statistics event is recorded;
        // others get a toast and the login screen.
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
        } else {
            ChatListActivity_.intent(this).start();
            StatisticsManager.onEvent(getContext(), "community_chat");
        }
    }

    @Click
    void sign() {
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
        } else if (BBSApplication.isSign) {
            ToastUtils.showToast("今日已经签过到了");
        } else {
            // The subscription is handed to BaseFragment.addSubscription so the base class can
            // manage it.
            Subscription s = ((Api) apiService.getApi()).sign(fid).subscribe(new BaseResponseDataSubscriber<SignResponse>() {
                @Override
                public void onDataResponse(HttpResponse<SignResponse> response) {
                    // A null Message gives a generic network-error toast; any messageval other
                    // than "sign_succeed" shows the server's messagestr as-is.
                    if (response.Message != null) {
                        if (response.Message.messageval.equals("sign_succeed")) {
                            // On success the static flag and the button are updated first, then
                            // the "daySign" task is reported.
                            setFollowState(true);
                            UserRenwuManager.reportRenWu(getContext(), "daySign");
                        } else {
                            ToastUtils.showToast(response.Message.messagestr);
                        }
                    } else {
                        ToastUtils.showToast("网络错误");
                    }
                }
            });
            addSubscription(s);
        }
    }


    /**
     * Writes the shared static flag before touching the view, then sets the activated state, left
     * drawable and label together. For example, true gives activated, sign_yes and "已签到".
     */
    private void setFollowState(boolean isSign) {
        BBSApplication.isSign = isSign;
        if (isSign) {
            sign.setActivated(true);
            sign.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sign_yes, 0, 0, 0);
            sign.setText("已签到");
        } else {
            sign.setActivated(false);
            sign.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sign_no, 0, 0, 0);
            sign.setText("未签到");
        }
    }

    /**
     * The flag is stored as true before the dialog opens, so the guide appears at most once per
     * stored preference, even if the dialog is closed early.
     */
    public void showGuide() {
        Boolean isGuide = (Boolean) SharedPrefUtils.get(IS_CHAT_GUIDE, false);
        if (!isGuide) {
            SharedPrefUtils.put(IS_CHAT_GUIDE, true);
            new GuideDialog(getContext(), null).showChatGuide();
        }
    }

    /**
     * Ignores the event's contents and re-applies the current static flag, so a sign made on
     * another screen shows here.
     */
    public void onEventMainThread(UserSignEvent event) {
        setFollowState(BBSApplication.isSign);
    }

    /**
     * A count of 0 or less hides the badge; 1–99 shows the number; anything higher is capped. For
     * example, 150 shows "99+".
     */
    public void onEventMainThread(ChatCountEvent event) {
        if (event.count > 0) {
            if (event.count > 99) {
                messageCount.setText("99+");
            } else {
                messageCount.setText(String.valueOf(event.count));
            }
            messageCount.setVisibility(View.VISIBLE);
        } else {
            messageCount.setText("0");
            messageCount.setVisibility(View.GONE);
        }
    }

    /**
     * Fragment pager whose page count and titles both come from titles.
     */
    private class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Index 0 is the forum for fid with a fixed forum name; every other index builds a new
            // UserDynamicFragment_.
            if (i == 0) {
                return ForumFragment_.builder().fid(fid).forumName("迷你世界").build();
            } else {
                return UserDynamicFragment_.builder().build();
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
