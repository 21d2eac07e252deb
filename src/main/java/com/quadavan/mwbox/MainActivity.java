/*
 * Runs the app's main screen: five tab pages in a ViewPager, with a MagicIndicator tab strip bound
 * to the pager. onAfterViews builds the tab list and adapter, hooks page changes to statistics,
 * login checks and guides, and asks for storage permission before loading game data. It starts a
 * guest login when no usable account is stored, then schedules initData on a background thread 1.5
 * s later to check for upgrades and the chat count. EventBus handlers named onEventMainThread
 * switch to the home tab, open the first-login screen and toggle the two badges. A second back
 * press within 2 s closes the activity.
 */
package com.quadavan.mwbox;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.duowan.bbs.user.event.MessageCountEvent;
import com.dallevex.minibox.activity.map.MapManger;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.module.AppVersion;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.chat.ChatMessageClient_;
import com.quadavan.mwbox.chat.event.ChatCountEvent;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.util.PathManager;
import com.quadavan.mwbox.map.fragment.BBSFragment;
import com.quadavan.mwbox.map.fragment.BBSFragment_;
import com.quadavan.mwbox.map.fragment.HomeFragment_;
import com.quadavan.mwbox.news.fragment.NewsFragment_;
import com.quadavan.mwbox.user.LoginFirstActivity_;
import com.quadavan.mwbox.user.UserApi;
import com.quadavan.mwbox.user.event.LoginEvent;
import com.quadavan.mwbox.user.event.MessageStatusEvent;
import com.quadavan.mwbox.user.event.RefreshEvent;
import com.quadavan.mwbox.user.fragment.UserFragment;
import com.quadavan.mwbox.user.fragment.UserFragment_;
import com.quadavan.mwbox.user.prefs.UserPrefs_;
import com.quadavan.mwbox.video.fragment.VideoFragment_;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Forum id passed to the community page built at position 3 of MainAdapter.
     */
    private static final int MWBOX_FID = 2721;

    /**
     * Each pair holds an icon drawable and a label. The list size sets the page count for both the
     * pager adapter and the navigator, so its order must match the positions used in
     * MainAdapter.getItem and onPageSelected.
     */
    private ArrayList<Pair<Integer, String>> tabs = new ArrayList<>();


    @ViewById
    MagicIndicator tabLayout;
    @ViewById
    ViewPager viewPager;
    /**
     * badge reflects the system message count and bbsBadge the chat count; both are set by the
     * event handlers and showMessageCount below.
     */
    @ViewById
    ImageView badge, bbsBadge;

    @Bean
    ApiService apiService;


    /**
     * Created lazily by checkUpgrade and released in onDestroy.
     */
    private AppVersion appVersion;

    @AfterViews
    void onAfterViews() {

        // Loads the installed map list, which onDestroy writes back.
        MwBoxManager.getInstallMapList();
        // Clearing first keeps the list at exactly five entries if this method runs again.
        tabs.clear();
        // The label of the first tab depends on MwBoxApplication.isNews().
        tabs.add(new Pair<Integer, String>(R.drawable.navi_tab_news, MwBoxApplication.isNews() ? "资讯" : "攻略"));
        tabs.add(new Pair<Integer, String>(R.drawable.navi_tab_video, "视频"));
        tabs.add(new Pair<Integer, String>(R.drawable.navi_tab_map, "首页"));
        tabs.add(new Pair<Integer, String>(R.drawable.navi_tab_bbs, "社区"));
        tabs.add(new Pair<Integer, String>(R.drawable.navi_tab_user, "我的"));
        // With five pages, a limit of 4 keeps every page within reach of any other, so all tab
        // fragments stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        // Declared final so the page listener can ask it for the current fragment.
        final MainAdapter pageAdapter = new MainAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {

                // Statistic keys do not follow positions: 2 (home) logs footer1, 0 logs footer2, 1
                // logs footer3 and 4 logs footer4, while 3 (community) logs none.
                switch (i) {
                    case 1:
                        StatisticsManager.onEvent(MainActivity.this, "footer3");
                        break;
                    case 2:
                        StatisticsManager.onEvent(MainActivity.this, "footer1");
                        break;
                    case 0:
                        StatisticsManager.onEvent(MainActivity.this, "footer2");
                        break;
                    case 4:
                        // Re-posts the logged-in user as a LoginUserChangedEvent whenever the user
                        // tab is selected.
                        if (LoginStatus.getLoginUser().isLogin()) {
                            EventBus.getDefault().post(new LoginUserChangedEvent(LoginStatus.getLoginUser()));
                        }
                        StatisticsManager.onEvent(MainActivity.this, "footer4");
                        // The instanceof check makes showGuide run only when the primary fragment
                        // really is a UserFragment; otherwise nothing is shown.
                        UserFragment userFragment1 = pageAdapter.getCurrentFragment() instanceof UserFragment
                                ? (UserFragment) pageAdapter.getCurrentFragment() : null;
                        if (userFragment1 != null) {
                            userFragment1.showGuide();
                        }
                        break;
                    case 3:
                        // When the app-level login exists but the forum login does not, the forum
                        // token is verified again using the stored yyuid, token and id.
                        if (MwBoxApi.isLogin(MainActivity.this) && !LoginStatus.getLoginUser().isLogin()) {
                            UserPrefs_ userPrefs = new UserPrefs_(BaseApplication.app);
                            UserApi.bbsVerifyToken(userPrefs.yyuid().get(), userPrefs.token().get(), userPrefs.id().get());
                        }
                        BBSFragment bbsFragment = pageAdapter.getCurrentFragment() instanceof BBSFragment
                                ? (BBSFragment) pageAdapter.getCurrentFragment() : null;
                        if (bbsFragment != null) {
                            bbsFragment.showGuide();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        // Logs the home tab's key once at startup.
        StatisticsManager.onEvent(this, "footer1");

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the five titles evenly across the strip's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(tabAdapter);
        tabLayout.setNavigator(commonNavigator);
        // Binding forwards pager scrolls and selections to the indicator, which drives the title
        // views' onSelected and onDeselected.
        ViewPagerHelper.bind(tabLayout, viewPager);
        // Opens on position 2, the home tab, without animation.
        viewPager.setCurrentItem(2, false);
        //初始化游戏文件
        requestPermission(1, new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after storage permission is granted; the map reader gets the
                        // game data path before initReader is called, and the app's game data is
                        // loaded last.
                        PathManager.getDownloadDir();
                        MapManger.getInstance().gamePath = MwBoxManager.getGameDatePath();
                        MapManger.getInstance().initReader();
                        MwBoxApplication.getInstance().initGameData();

                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // On denial the flag records that external storage cannot be written, and
                        // a toast tells the user.
                        MwBoxApplication.isWriteExteranl = false;
                        ToastUtils.showToast("您已拒绝读写手机存储权限，将导致部分功能不能使用");
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // Falls back to a guest login when no user id is stored (for example uid 0) or when logged
        // in with a yyuid of 0; stored user data is cleared first.
        if (MwBoxApi.getUid(this) < 1 || (MwBoxApi.isLogin(this) && MwBoxApi.getYYUID(this) == 0)) {
            UserApi.clear();
            UserApi.guestLogin();
        }
        ((Api) apiService.getApi()).validateLogin().subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
            @Override
            public void onDataResponse(HttpResponse<BaseEntity> data) {
            }

        });

        // initData is a delayed background task, so this returns at once.
        initData();
        // Routes a uri carried by the launch intent; onNewIntent does the same for intents
        // delivered to a running instance.
        openNotificationView(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openNotificationView(intent);
    }

    private void openNotificationView(Intent intent) {
        if (intent != null) {
            String uri = intent.getStringExtra("uri");
            // A missing or empty uri extra means no routing and no statistic.
            if (!TextUtils.isEmpty(uri)) {
                StatisticsManager.onEvent(this, "notice_column");
                RedirectUtils.routeUrl(this, uri);
            }
        }
    }

    private void goHome() {
        if (viewPager != null) {
            viewPager.setCurrentItem(2, false);
        }
    }

    @Background(delay = 1500)
    void initData() {
        // checkUpgrade is annotated to run on the UI thread, so from this background task it is
        // posted to the main thread.
        checkUpgrade();
        if (MwBoxApi.isLogin(this)) {

            // The chat count is refreshed only for logged-in users.
            ChatMessageClient_.getInstance_(this).changeChatCount();
        }
    }

    @UiThread
    void initUserInfo() {
        UserPrefs_ userPrefs = new UserPrefs_(this);
        Boolean isFirstLogin = userPrefs.isFirstLogin().get();
        // Opens the first-login screen when logged in, mini is 0 or less and the flag is unset.
        // The flag is saved as true before starting, so later LoginEvent or RefreshEvent calls
        // don't open it again.
        if (MwBoxApi.isLogin(this) && userPrefs.mini().get() <= 0 && !isFirstLogin) {
            userPrefs.edit().isFirstLogin().put(true).apply();
            LoginFirstActivity_.intent(this).start();
        }
    }

    @UiThread
    void checkUpgrade() {
        // The null check makes the version check run at most once per activity instance.
        if (appVersion == null) {
            appVersion = new AppVersion(this, false);
            appVersion.checkVersion();
        }
    }


    public void onEventMainThread(WebActivity.GoHomeEvent event) {
        goHome();
    }

    public void onEventMainThread(LoginEvent event) {
        // Both this event and the RefreshEvent it posts lead to initUserInfo; the isFirstLogin
        // flag written there keeps LoginFirstActivity from starting twice.
        EventBus.getDefault().post(new RefreshEvent());
        if (event.isLogin) {
            initUserInfo();
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        initUserInfo();
    }


    /**
     * Builds one title view per entry in tabs; a tap on a title jumps straight to its page.
     */
    CommonNavigatorAdapter tabAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);

            final LinearLayout tabView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.main_tab_item, null);
            final ImageView imageView = (ImageView) tabView.findViewById(R.id.imageView);
            TextView textView = (TextView) tabView.findViewById(R.id.text);
            // The home tab at index 2 shows only its icon; every other tab gets a 14 dp top
            // padding and its text label.
            if (index != 2) {
                tabView.setPadding(0, UIUtils.dip2px(14.0f), 0, 0);
                textView.setText(tabs.get(index).second);
            }
            imageView.setImageResource(tabs.get(index).first);
            commonPagerTitleView.setContentView(tabView);

            commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                @Override
                public void onSelected(int i, int i1) {
                    // Toggles the icon's selected state so its drawable state follows the current
                    // page.
                    imageView.setSelected(true);
                }

                @Override
                public void onDeselected(int i, int i1) {
                    imageView.setSelected(false);
                }

                @Override
                public void onLeave(int i, int i1, float v, boolean b) {

                }

                @Override
                public void onEnter(int i, int i1, float v, boolean b) {

                }
            });

            commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index, false);
                }
            });
            return commonPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Returning null means no indicator line is drawn under the titles.
            return null;
        }
    };


    /**
     * Creates one fragment per position and remembers the fragment the pager currently shows.
     */
    private class MainAdapter extends FragmentPagerAdapter {
        /**
         * Set in setPrimaryItem; the local of the same name in getItem is a separate variable.
         */
        BaseFragment fragment;

        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            // Position 4, and any position beyond 3, gets the user fragment.
            switch (position) {
                case 0:
                    fragment = NewsFragment_.builder().build();
                    break;
                case 1:
                    fragment = VideoFragment_.builder().build();
                    break;
                case 2:
                    fragment = HomeFragment_.builder().type(1).build();
                    break;
                case 3:
                    fragment = BBSFragment_.builder().fid(MWBOX_FID).build();
                    break;
                default:
                    fragment = UserFragment_.builder().build();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager reports the page it is showing here; storing it first lets
            // getCurrentFragment return that page.
            fragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public BaseFragment getCurrentFragment() {
            return fragment;
        }
    }


    //---------------返回退出---------------------
    private long exitTime = 0;

    /**
     * The first press stores its time and shows a prompt; a press within 2000 ms of it finishes
     * the activity. For example, with presses at 10000 and 11500 ms the gap is 1500, so the
     * activity closes; with 12500 the gap is 2500, so the prompt shows again. Because exitTime
     * starts at 0, the first press always prompts.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - exitTime) > 2000) {
            exitTime = currentTime;
            ToastUtils.showToast("再按一次退出");
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the version checker only if checkUpgrade created it, then writes back the
        // installed map list.
        if (appVersion != null) {
            appVersion.destory();
        }

        MwBoxManager.writeInstallMapList();
    }


    void showMessageCount() {
        // Reads the counter MessageClient increments for status 1, under the key message_<uid>_1;
        // any nonzero value shows the badge.
        int number = SharedPrefUtils.get(String.format("message_%s_1", BaseApplication.APP_UID), 0);
        if (number == 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(ChatCountEvent event) {
        // The chat badge is shown only when the count is positive.
        if (event.count > 0) {
            bbsBadge.setVisibility(View.VISIBLE);
        } else {
            bbsBadge.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(MessageStatusEvent event) {
        showMessageCount();
    }

    public void onEventMainThread(MessageCountEvent event) {
        // The system badge follows systemMessageCount, visible only when it is above 0.
        if (event.systemMessageCount > 0) {
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
