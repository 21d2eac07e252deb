/*
 * Fills the user panel from stored prefs and from remote calls, or resets it when nobody is logged
 * in. The load path is updateUserView, which calls either initUser or clearUserData; the
 * onEventMainThread handlers for login, profile, mini and login-user changes re-run parts of it. A
 * toggle drives a floating-window service. Its on/off state is kept under SETTING_XFK, and on API
 * 23+ it is only switched on once the overlay permission is confirmed, directly or in
 * onActivityResult. The click handlers open other screens, and most of them send the user to login
 * first when no one is logged in.
 */
package com.quadavan.mwbox.user.fragment;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.bbs.PostDetailActivity_;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.RWApi;
import com.duowan.bbs.common.base.RWApiService_;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.duowan.bbs.user.FansAndFollowersActivity_;
import com.duowan.bbs.user.UserThreadsActivity_;
import com.duowan.bbs.user.db.GetUserProfileVar;
import com.duowan.bbs.user.db.UserRenwuResponse;
import com.duowan.bbs.user.event.MessageCountEvent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.WebActivity_;
import com.quadavan.mwbox.chat.ChatListActivity_;
import com.quadavan.mwbox.chat.event.ChatCountEvent;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.common.util.CoolUtils;
import com.quadavan.mwbox.download.DownloadActivity_;
import com.quadavan.mwbox.floatwindow.FloatWindowService;
import com.quadavan.mwbox.floatwindow.MyWindowManager;
import com.quadavan.mwbox.friends.FriendsHelperActivity_;
import com.quadavan.mwbox.guide.GuideDialog;
import com.quadavan.mwbox.map.MapLocalActivity_;
import com.quadavan.mwbox.mini.MiniActivity_;
import com.quadavan.mwbox.setting.SettingActivity_;
import com.quadavan.mwbox.user.AuthorCreationActivity_;
import com.quadavan.mwbox.user.InviteActivity_;
import com.quadavan.mwbox.user.MessageActivity_;
import com.quadavan.mwbox.user.UserFavoritesActivity_;
import com.quadavan.mwbox.user.UserMapActivity_;
import com.quadavan.mwbox.user.UserRenwuActivity_;
import com.quadavan.mwbox.user.db.remote.UserInfoResponse;
import com.quadavan.mwbox.user.event.GuestLoginEvent;
import com.quadavan.mwbox.user.event.LoginEvent;
import com.quadavan.mwbox.user.event.MessageStatusEvent;
import com.quadavan.mwbox.user.event.ModifyUserEvent;
import com.quadavan.mwbox.user.event.UpdateMiniEvent;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.user_fragment)
public class UserFragment extends BaseFragment {
    @ViewById
    SimpleDraweeView head;
    @ViewById
    TextView name;
    @ViewById()
    TextView fans;
    @ViewById
    TextView follow;
    @ViewById
    TextView theme;
    @ViewById
    TextView hzbTv;
    @ViewById
    TextView mini;
    @ViewById
    ImageView genderImageView;
    @ViewById
    ImageView guideIv;
    @ViewById
    ImageView userGroup;
    @ViewById
    TextView friendsTv;
    @ViewById
    TextView login;
    @ViewById
    TextView chatCountTv;

    /**
     * Preference key for the floating-window toggle. onAfterViews reads it, onCheckChange writes
     * it, and onAfterViews also resets it when the overlay permission has been lost.
     */
    private static final String SETTING_XFK = "setting_xfk";

    @ViewById
    ToggleButton xfksetting;

    /**
     * Only used while onAfterViews restores the toggle; later listener changes go straight to
     * onCheckChange and do not update this field.
     */
    private boolean isXFK = false;
    /**
     * Preference key that showGuide sets the first time it runs, so the user guide is shown only
     * once.
     */
    private static final String IS_GUIDE = "isUserGuide";
    @ViewById
    ImageView edit;

    @Pref
    UserPrefs_ userPrefs_;
    @Bean
    ApiService apiService;
    @Bean
    MApiService mApiService;
    @ViewById
    TextView badge;

    /**
     * Forum uid from the latest successful profile response. It stays 0 until updateUserData
     * succeeds, and userGroup() puts it into the grade page URL.
     */
    private int bbsUid;

    @AfterViews
    void onAfterViews() {
        // The profile views are filled before the toggle is restored, so the panel content does
        // not depend on the permission check below.
        updateUserView();
        isXFK = SharedPrefUtils.get(SETTING_XFK, false);
        if (isXFK) {
            // On API 23+ the stored "on" state is dropped and saved back as false when overlay
            // permission is no longer granted, so the service is not started without it.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(getContext())) {
                    isXFK = false;
                    SharedPrefUtils.put(SETTING_XFK, isXFK);
                }
            }
        }
        // The checked state is set before the listener is attached, so restoring it does not call
        // askForPermission. onCheckChange then starts or stops the service to match.
        xfksetting.setChecked(isXFK);
        onCheckChange(isXFK);

        // Turning the toggle on may be deferred until the permission screen returns; turning it
        // off stops the service at once.
        xfksetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    askForPermission();
                } else {
                    onCheckChange(false);
                }
            }
        });

        // The task counters are only loaded for a logged-in user; a later LoginUserChangedEvent
        // also triggers initRenwu.
        if (LoginStatus.getLoginUser().isLogin()) {
            initRenwu();
        }
    }

    /**
     * Request code that onActivityResult matches to recognise the return from the overlay settings
     * screen.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;

    /**
     * Below API 23, or when the permission is already granted, the service is enabled straight
     * away. Otherwise the system overlay-permission screen is opened, and onActivityResult
     * finishes the job. If that screen cannot be started, the exception is only printed.
     */
    public void askForPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(getContext())) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                onCheckChange(true);
            }
        } else {
            onCheckChange(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not used; the outcome is read again from Settings.canDrawOverlays, and the
        // service is only started when it reports the permission as granted.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(getContext())) {
                    ToastUtils.showToast("权限授予失败，无法开启悬浮窗");
                } else {
                    ToastUtils.showToast("权限授予成功！");
                    onCheckChange(true);
                }
            }
        }
    }

    /**
     * Sets the name and avatar synchronously from userPrefs_, then starts the user-info request
     * and, in production builds for a logged-in user, the forum-profile request. Their callbacks
     * update the views later.
     */
    private void initUser() {
        name.setText(userPrefs_.nick().get());
        final String headUri = userPrefs_.head().get();
        // Publishes the avatar URI in a static field on BBSApplication for other code to read.
        BBSApplication.HEAD_PATH = headUri;
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setControllerListener(
                new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // Runs once the final image is set, passing the same URI that was loaded
                        // into head.
                        CoolUtils.handleRoungGif(head, headUri);
                    }
                })
                .setUri(headUri).build();
        head.setController(draweeController);
        ((MApi) mApiService
                .getApi()).getUserInfoById(userPrefs_.yyuid().get())
                .subscribe(new BaseResponseDataSubscriber<UserInfoResponse>() {
                    @Override
                    public void onDataResponse(UserInfoResponse userInfoResponse) {
                        // Integer division drops the remainder, for example a gold value of 1250
                        // shows as 12.
                        int gold = userInfoResponse.gold / 100;
                        SpannableStringBuilder builder = new SpannableStringBuilder("盒子币商城  " + gold);
                        // The label is five characters plus two spaces, so a span from index 6
                        // covers the second space and the amount. For gold 12 the text has 9
                        // characters and the span runs from 6 to 9.
                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.o_b)), 6, builder.length(), 256);
                        hzbTv.setText(builder);
                        friendsTv.setText("" + userInfoResponse.friendCount);
                        // Joins at most the first three ids with commas and no trailing comma:
                        // [11, 22, 33, 44] gives "11,22,33", and a null list leaves the string
                        // empty.
                        String miniStr = "";
                        if (userInfoResponse.miniIds != null) {
                            int len = userInfoResponse.miniIds.size();
                            if (len > 3) len = 3;
                            for (int i = 0; i < len; i++) {
                                if (i == len - 1)
                                    miniStr = miniStr + String.valueOf(userInfoResponse.miniIds.get(i));
                                else miniStr = miniStr + String.valueOf(userInfoResponse.miniIds.get(i)) + ",";
                            }
                        }
                        mini.setText(String.format("迷你号：%s", miniStr));
                    }
                });
        // The forum profile is fetched only when LoginStatus reports a logged-in user and the
        // build is production; otherwise fans, follow and theme keep their current text.
        if (LoginStatus.getLoginUser().isLogin() && BaseApplication.APP_PRODUCTION) {
            ((Api) apiService
                    .getApi()).getUserProfile(LoginStatus.getLoginUser().getUserId())
                    .subscribe(new com.duowan.bbs.common.base.BaseResponseDataSubscriber<GetUserProfileVar>() {
                        @Override
                        public void onDataResponse(HttpResponse<GetUserProfileVar> rsp) {
                            updateUserData(rsp);
                        }
                    });
        }

        // The stored gender uses 1 for male and 0 for female, and any other value hides the icon.
        // updateUserData reads the forum gender with 2 for female.
        int gender = userPrefs_.gender().get();
        if (gender == 1) {
            genderImageView.setVisibility(View.VISIBLE);
            genderImageView.setImageResource(R.mipmap.male);
        } else if (gender == 0) {
            genderImageView.setVisibility(View.VISIBLE);
            genderImageView.setImageResource(R.mipmap.female);
        } else {
            genderImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the application-wide progress counters to 0 of 1 before the request. The response
     * then sets maxValue to the list size and counts items with status 4 into curValue: 5 tasks
     * with 2 at status 4 give 2 of 5. A null response leaves 0 of 1.
     */
    private void initRenwu() {
        MwBoxApplication.getInstance().curValue = 0;
        MwBoxApplication.getInstance().maxValue = 1;
        ((RWApi) RWApiService_.getInstance_(getContext()).getApi())
                .getRenWuList().subscribe(new BaseResponseDataSubscriber<ArrayList<UserRenwuResponse>>() {
            @Override
            public void onDataResponse(ArrayList<UserRenwuResponse> userRenwuResponses) {
                if (userRenwuResponses != null) {
                    MwBoxApplication.getInstance().maxValue = userRenwuResponses.size();
                    for (int i = 0; i < MwBoxApplication.getInstance().maxValue; i++) {
                        UserRenwuResponse item = userRenwuResponses.get(i);
                        if (item.status == 4) {
                            MwBoxApplication.getInstance().curValue++;
                        }
                        // Records each task's id under its name_alias in the shared renwuMap for
                        // use elsewhere.
                        BBSApplication.getInstance().renwuMap.put(item.name_alias, item.task_id);
                    }
                }
            }
        });
    }

    private void updateUserData(HttpResponse<GetUserProfileVar> rsp) {
        // Success needs the response, its Variables and its space all to be non-null. Otherwise a
        // toast shows the server's messagestr, or the attention_failed string when that is
        // missing.
        boolean isSuccess = rsp != null && rsp.Variables != null && rsp.Variables.space != null;
        if (isSuccess) {
            GetUserProfileVar.UserProfile userProfile = rsp.Variables.space;
            fans.setText("" + userProfile.follower);
            follow.setText("" + userProfile.following);
            theme.setText("" + userProfile.threads);
            bbsUid = userProfile.uid;
            // The forum gender icon goes in the right-hand compound drawable slot of name: 1 shows
            // male, 2 shows female, and any other value clears it.
            if (userProfile.gender == 1) {
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.male, 0);
            } else if (userProfile.gender == 2) {
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.female, 0);
            } else {
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The badge drawable is looked up by name, so groupid 3 resolves mipmap/group3.
            // getIdentifier returns 0 when no resource has that name.
            int groupResId = getResources().getIdentifier(String.format("group%d", userProfile.groupid), "mipmap", getContext().getPackageName());
            userGroup.setImageResource(groupResId);
        } else {
            if (rsp != null && rsp.Message != null && rsp.Message.messagestr != null) {
                ToastUtils.showToast(rsp.Message.messagestr);
            } else {
                ToastUtils.showToast(R.string.attention_failed);
            }
        }
    }

    /**
     * Switching on only starts FloatWindowService. Switching off first closes the big window and
     * removes the small one, then stops the service. Both branches save the new state under
     * SETTING_XFK.
     */
    private void onCheckChange(boolean isChecked) {
        if (isChecked) {
            Intent intent = new Intent(getContext(), FloatWindowService.class);
            getContext().startService(intent);
        } else {
            MyWindowManager.closeBigWindow(getContext());
            MyWindowManager.removeSmallWindow(getContext());
            Intent intent = new Intent(getContext(), FloatWindowService.class);
            getContext().stopService(intent);
        }
        SharedPrefUtils.put(SETTING_XFK, isChecked);

    }

    /**
     * Only a successful login is handled here. It shows the views that clearUserData hid, and
     * initUser may then hide the gender icon again when the stored gender is unknown.
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        if (loginEvent.isLogin) {
            login.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
            genderImageView.setVisibility(View.VISIBLE);
            userGroup.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
            initUser();
        }
    }

    public void onEventMainThread(UpdateMiniEvent updateMiniEvent) {
        initUser();
    }

    /**
     * Login is decided by MwBoxApi.isLogin here, while the remote-profile checks use LoginStatus.
     */
    private void updateUserView() {
        if (MwBoxApi.isLogin(getContext())) {
            initUser();
        } else {
            clearUserData();
        }
    }

    /**
     * Puts the panel back into its logged-out state: the login prompt is shown, profile views are
     * hidden, and counters and the coin label return to their defaults.
     */
    private void clearUserData() {
        login.setVisibility(View.VISIBLE);
        name.setVisibility(View.GONE);
        userGroup.setVisibility(View.GONE);
        edit.setVisibility(View.GONE);
        genderImageView.setVisibility(View.GONE);
        head.setImageURI("");
        fans.setText("0");
        follow.setText("0");
        theme.setText("0");
        hzbTv.setText("盒子币商城");
    }

    public void onEventMainThread(ModifyUserEvent modifyUserEvent) {
        updateUserView();
    }

    public void onEventMainThread(GuestLoginEvent guestLoginEvent) {
        updateUserView();
    }

    /**
     * Refreshes the forum profile and task counters for a logged-in production user. The second
     * check runs on its own and clears the panel whenever MwBoxApi reports no login.
     */
    public void onEventMainThread(LoginUserChangedEvent loginUserChangedEvent) {
        if (loginUserChangedEvent.loginUser.isLogin() && BaseApplication.APP_PRODUCTION) {
            ((Api) apiService
                    .getApi()).getUserProfile(LoginStatus.getLoginUser().getUserId())
                    .subscribe(new com.duowan.bbs.common.base.BaseResponseDataSubscriber<GetUserProfileVar>() {
                        @Override
                        public void onDataResponse(HttpResponse<GetUserProfileVar> rsp) {
                            updateUserData(rsp);
                        }
                    });
            initRenwu();
        }
        if (!MwBoxApi.isLogin(getContext())) {
            clearUserData();
        }
    }

    @Click
    void messageFl() {
        // The same gate appears in the other handlers below: when logged out, a toast is shown,
        // the login screen is opened, and nothing else happens.
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
        } else {
            MessageActivity_.intent(this).start();
            StatisticsManager.onEvent(getContext(), "my_message");
        }
    }

    @Click
    void mapTv() {
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
        } else {
            UserMapActivity_.intent(this).start();
        }
    }

    @Click
    void friendsFl() {
        // Opens without a login check, with isFriendList set to true.
        FriendsHelperActivity_.intent(this).isFriendList(true).start();
    }

    @Click
    void daoruTv() {
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
        } else {
            MapLocalActivity_.intent(this).type(3).start();
            StatisticsManager.onEvent(getContext(), "my-record");
        }
    }

    @Click
    void favoriteTv() {
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
        } else {
            UserFavoritesActivity_.intent(this).start();
            StatisticsManager.onEvent(getContext(), "my-FAV");
        }
    }

    @Click
    void downloadTv() {
        DownloadActivity_.intent(this).index(0).start();
        StatisticsManager.onEvent(getContext(), "my-download");
    }

    @Click
    void renwuTv() {
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
        } else {
            UserRenwuActivity_.intent(this).start();
            StatisticsManager.onEvent(getContext(), "my-task");
        }
    }

    @Click
    void hzbFl() {
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
        } else {
            String s;
            // The production flag chooses between the production and test pages for the coin
            // detail view.
            if (BaseApplication.APP_PRODUCTION) {
                s = "http://box.example/appinner/index.html#/boxcoin/detail";
            } else {
                s = "http://box.example/appinnerTest/index.html#/boxcoin/detail";
            }
            WebActivity_.intent(this).url(s).titleName("盒子币").start();
            StatisticsManager.onEvent(getContext(), "my-coin");
        }
    }

    @Click
    void chatFl() {
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
        } else {
            ChatListActivity_.intent(this).start();
            StatisticsManager.onEvent(getContext(), "my_message2");
        }
    }

    @Click
    void settingIv() {
        SettingActivity_.intent(this).start();
        StatisticsManager.onEvent(getContext(), "my-set");
    }

    @Click
    void yjfkTv() {
        // Opens a fixed post by its thread id.
        PostDetailActivity_.intent(this).tid(46072132).start();
        StatisticsManager.onEvent(getContext(), "my-view");
    }

    /**
     * 改资料
     */
    @Click
    void edit() {
        // Does nothing when logged out; head() handles that case by opening login instead.
        if (MwBoxApi.isLogin(getContext())) {
            AuthorCreationActivity_.intent(this).targetId(userPrefs_.yyuid().get()).start();
        }
    }

    @Click
    void head() {
        // A tap on the avatar leads to login when logged out and to the edit screen otherwise.
        if (!MwBoxApi.isLogin(getContext())) {
            MwBoxApi.toLogin(getContext());
        } else {
            edit();
        }
    }

    @Click
    void mini() {
        MiniActivity_.intent(this).start();
    }

    /**
     * 登录/注册
     */
    @Click
    void login() {
        // Does nothing when a user is already logged in.
        if (!MwBoxApi.isLogin(getContext())) {
            MwBoxApi.toLogin(getContext());
        }
    }

    @Click
    void fansFl() {
        if (!MwBoxApi.isLogin(getContext())) {
            MwBoxApi.toLogin(getContext());
        } else {
            // The "follower" and "following" type strings pick which list the shared activity
            // shows for the logged-in user's id.
            FansAndFollowersActivity_.intent(this).type("follower").uid(LoginStatus.getLoginUser().getUserId()).start();
        }
    }

    @Click
    void followFl() {
        if (!MwBoxApi.isLogin(getContext())) {
            MwBoxApi.toLogin(getContext());
        } else {
            FansAndFollowersActivity_.intent(this).type("following").uid(LoginStatus.getLoginUser().getUserId()).start();
        }
    }

    @Click
    void themeFl() {
        if (!MwBoxApi.isLogin(getContext())) {
            MwBoxApi.toLogin(getContext());
        } else {
            UserThreadsActivity_.intent(this).targetUid(LoginStatus.getLoginUser().getUserId()).start();
        }
    }

    @Click
    void inviteTv() {
        if (!MwBoxApi.isLogin(getContext())) {
            MwBoxApi.toLogin(getContext());
        } else {
            InviteActivity_.intent(this).start();
            StatisticsManager.onEvent(getContext(), "invitation1");
        }
    }

    @Click
    void userGroup() {
        // Passes bbsUid into the grade page URL, so the value is 0 until a forum profile has
        // loaded.
        WebActivity_.intent(this).url(String.format("http://box.example/appinner/index.html#/user/grade?uid=%d", bbsUid)).isColose(false).titleName("等级说明").start();
    }

    public void showGuide() {
        // The flag is saved before the dialog is built, so later calls skip the guide even if
        // showing it fails.
        if (!SharedPrefUtils.get(IS_GUIDE, false)) {
            SharedPrefUtils.put(IS_GUIDE, true);
            GuideDialog guideDialog = new GuideDialog(getContext(), null);
            guideDialog.showUserGuide();
        }
    }

    /**
     * The badge total is the given system count plus the count stored under "message_<APP_UID>_1",
     * for example 3 + 2 = 5. A total of zero hides the badge.
     */
    void showMessageCount(int systemCount) {
        int number = systemCount + SharedPrefUtils.get(String.format("message_%s_1", BaseApplication.APP_UID), 0);
        if (number == 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText("" + number);
        }
    }

    public void onEventMainThread(MessageStatusEvent messageStatusEvent) {
        // Recomputes the badge from the stored count alone by passing zero for the system count.
        showMessageCount(0);
    }

    public void onEventMainThread(MessageCountEvent messageCountEvent) {
        // Only positive system counts refresh the badge; a count of zero leaves it as it is.
        if (messageCountEvent.systemMessageCount > 0) {
            showMessageCount(messageCountEvent.systemMessageCount);
        }
    }

    public void onEventMainThread(ChatCountEvent event) {
        if (event.count > 0) {
            // Counts above 99 show as "99+", and zero or negative counts hide the view and reset
            // its text to "0".
            if (event.count > 99) {
                chatCountTv.setText("99+");
            } else {
                chatCountTv.setText(String.valueOf(event.count));
            }
            chatCountTv.setVisibility(View.VISIBLE);
        } else {
            chatCountTv.setText("0");
            chatCountTv.setVisibility(View.GONE);
        }
    }

}
