/*
 * The personal-center screen. When its views are ready, and on login or profile events, it either
 * shows the login prompt or fetches the logged-in user's profile to fill in the name, counts and
 * avatar. The profile is stored in LoginStatus.userInfo, which the avatar-change handler reads
 * later. Click handlers are bound to views by method name; most open a user page only after a
 * login check and otherwise start the login flow. Event handlers refresh the view, the avatar and
 * the unread-message badge.
 */
package com.duowan.bbs.user.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.URLs;
import com.duowan.bbs.WebActivity_;
import com.duowan.bbs.bbs.ForumActivity_;
import com.duowan.bbs.common.BBSApi;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.duowan.bbs.message.UserMessageActivity_;
import com.duowan.bbs.setting.SettingActivity_;
import com.duowan.bbs.user.AccountManagerActivity_;
import com.duowan.bbs.user.FansAndFollowersActivity_;
import com.duowan.bbs.user.FollowForumsActivity_;
import com.duowan.bbs.user.SelectFriendActivity_;
import com.duowan.bbs.user.UserDynamicActivity_;
import com.duowan.bbs.user.UserFavoritesActivity_;
import com.duowan.bbs.user.UserThreadsActivity_;
import com.duowan.bbs.user.db.GetUserProfileVar;
import com.duowan.bbs.user.event.MessageCountEvent;
import com.duowan.bbs.user.event.ModifyUserEvent;
import com.duowan.bbs.user.event.UserHeadChangeEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "bbs_user_fragment")
public class UserFragment extends BaseFragment {
    @ViewById
    TextView login;
    @ViewById
    TextView userName;
    @ViewById
    TextView followCount;
    @ViewById
    TextView fansCount;
    @ViewById
    TextView friendsCount;
    @ViewById
    SimpleDraweeView head;
    @ViewById
    RelativeLayout userInfo;
    @ViewById
    TextView message_count_tv;

    @Bean
    ApiService apiService;

    @AfterViews
    void onAfterViews() {
        // Runs once the views are bound, so updateView can touch them safely.
        updateView();
    }

    private void updateView() {
        if (BBSApi.isLogin()) {
            login.setVisibility(View.GONE);
            userInfo.setVisibility(View.VISIBLE);
            // The forum uid of the logged-in user (not the box's `APP_UID`).
            apiService.<Api>getApi().getUserProfile(LoginStatus.getLoginUser().getUserId()).subscribe(new BaseResponseDataSubscriber<GetUserProfileVar>() {
                @Override
                public void onDataResponse(HttpResponse<GetUserProfileVar> response) {
                    // A profile without space is not shown; the server message is toasted instead,
                    // if there is one.
                    if (response != null && response.Variables != null && response.Variables.space != null) {
                        updateUserData(response.Variables);
                    } else if (response != null && response.Message != null) {
                        ToastUtils.showToast(response.Message.messagestr);
                    }
                }
            });
        } else {
            login.setVisibility(View.VISIBLE);
            userInfo.setVisibility(View.GONE);
            head.setImageURI("");
        }
    }

    private void updateUserData(GetUserProfileVar var) {
        // Stored globally so the UserHeadChangeEvent handler can reload the avatar later.
        LoginStatus.userInfo = var;
        userName.setText(var.space.username);
        // Concatenating with "" passes a String, because setText with an int would be read as a
        // resource id.
        followCount.setText( var.space.following + "");
        fansCount.setText( var.space.follower + "");
        friendsCount.setText( var.space.friends + "");
        head.setImageURI(var.space.avatar);

    }

    @Click
    void login() {
        BBSApi.toLogin(getContext());
    }

    @Click
    void more() {
        // Opens the host's user center without a login check, using the current user id.
        HostApi.toUserCenter(getContext(),LoginStatus.getLoginUser().getUserId());
    }

    @Click
    void messageLl() {
        if (BBSApi.isLogin()) {
            UserMessageActivity_.intent(this).start();
            onEvent("个人中心页_我的消息");
        } else {
            BBSApi.toLogin(getContext());
        }
    }

    @Click
    void friendsLl() {
        if (BBSApi.isLogin()) {
            SelectFriendActivity_.intent(this).type(1).uid(LoginStatus.getLoginUser().getUserId()).start();
            onEvent("个人中心页_我的好友");
        } else {
            BBSApi.toLogin(getContext());
        }
    }

    @Click
    void dynamicLl() {
        if (BBSApi.isLogin()) {
            UserDynamicActivity_.intent(this).uid(LoginStatus.getLoginUser().getUserId()).start();
            onEvent("个人中心页_关注动态");
        } else {
            BBSApi.toLogin(getContext());
        }
    }

    @Click
    void themeLl() {
        if (BBSApi.isLogin()) {
            UserThreadsActivity_.intent(this).targetUid(LoginStatus.getLoginUser().getUserId()).start();
            onEvent("个人中心页_我的帖子");
        } else {
            BBSApi.toLogin(getContext());
        }
    }

    @Click
    void qdLl() {
        if (BBSApi.isLogin()) {
            // The sign-in calendar opens as a web page with isNoScript set.
            WebActivity_.intent(this).url(URLs.SIGN_CALENDAR).title("签到日历").isNoScript(true).start();
            onEvent("个人中心页_我的签到日历");
        } else {
            BBSApi.toLogin(getContext());
        }
    }

    @Click
    void favoritesLl() {
        if (BBSApi.isLogin()) {
            UserFavoritesActivity_.intent(this).start();
            onEvent("个人中心页_收藏");
        } else {
            BBSApi.toLogin(getContext());
        }
    }

    @Click
    void followLl() {
        if (BBSApi.isLogin()) {
            FansAndFollowersActivity_.intent(this).type("following").uid(LoginStatus.getLoginUser().getUserId()).start();
            onEvent("个人中心页_我的关注");
        } else {
            BBSApi.toLogin(getContext());
        }
    }

    @Click
    void bbsLl() {
        if (BBSApi.isLogin()) {
            FollowForumsActivity_.intent(this).uid(LoginStatus.getLoginUser().getUserId()).start();
            onEvent("个人中心页_我TA关注的板块");
        } else {
            BBSApi.toLogin(getContext());
        }
    }


    @Click
    void feedback() {
        if (BBSApi.isLogin()) {
            // Opens a fixed forum id under the title "意见反馈", and only for logged-in users.
            ForumActivity_.intent(getActivity()).fid(2174).forumName("意见反馈").start();
        } else {
            BBSApi.toLogin(getContext());
        }
    }

    @Click
    void setting() {
        // Settings opens without a login check.
        SettingActivity_.intent(this).start();
    }

    @Click
    void changeUser(){
        if (BBSApi.isLogin()){

            AccountManagerActivity_.intent(this).start();
        } else {
            BBSApi.toLogin(getContext());
        }
    }

    private void onEvent(String str) {
        // Tags every click event with BaseApplication.APP_UID, not with the forum uid used for
        // navigation.
        MobclickAgent.onEvent(getContext(), str, new HashMap<String, String>() {
            {
                put("uid", BaseApplication.APP_UID);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(UserHeadChangeEvent event) {
        // head is null until the views are bound, and userInfo is null until a profile has loaded;
        // either case skips the update.
        if (head != null  && LoginStatus.userInfo != null) {
            head.setImageURI(LoginStatus.userInfo.space.avatar);
        }
    }

    public void onEventMainThread(LoginUserChangedEvent event) {
        // Runs on login and logout alike, so the screen switches between the prompt and the
        // profile.
        updateView();
    }

    public void onEventMainThread(ModifyUserEvent event) {
        // A non-null login view is used as the sign that the views are bound.
        if (login!=null) {
            updateView();
        }
    }


    public void onEventMainThread(MessageCountEvent event) {
        // The badge shows the sum of both counts. For example, 3 system messages and 2 chats show
        // "5"; a total of 0 resets the text to "0" and hides the badge.
        if ((event.systemMessageCount + event.chatCount) > 0) {
            message_count_tv.setText(String.valueOf(event.systemMessageCount + event.chatCount));
            message_count_tv.setVisibility(View.VISIBLE);
        } else {
            message_count_tv.setText("0");
            message_count_tv.setVisibility(View.GONE);
        }
    }

}
