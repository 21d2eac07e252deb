/*
 * Shows a user's profile screen with header, follow and friend actions, and three content tabs.
 * init first settles the two user ids, looking up whichever one is missing, and only then runs
 * initView and builds the pager. initView sets visibility for the viewer's own page versus someone
 * else's, loads user info and, once that request ends, the forum profile. The loaded userInfo,
 * userProfile, isFollow and isSelf are kept in fields and read later by the click handlers and the
 * tab adapter. An UpdateMiniEvent reruns initView, which reloads both sources.
 */
package com.quadavan.mwbox.user.fragment;

import android.graphics.drawable.Animatable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bbs.common.CommonNavAdapter;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.util.CoolUtils;
import com.duowan.bbs.user.FansAndFollowersActivity_;
import com.duowan.bbs.user.db.GetUserProfileVar;
import com.duowan.bbs.user.db.GetUserSubscribeListVar;
import com.duowan.bbs.user.db.GetYyuidOrUidVar;
import com.duowan.bbs.user.fragment.UserRepliesFragment_;
import com.duowan.bbs.user.fragment.UserThreadsFragment_;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.chat.ChatActivity_;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.mini.MiniActivity_;
import com.quadavan.mwbox.user.UserInfoActivity_;
import com.quadavan.mwbox.user.db.remote.UserInfoResponse;
import com.quadavan.mwbox.user.event.UpdateMiniEvent;
import com.quadavan.mwbox.user.prefs.UserPrefs_;
import com.quadavan.mwbox.user.view.BottomDialog;

import de.greenrobot.event.EventBus;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 作者创作
 */
@EFragment(R.layout.author_creation_fragment1)
public class AuthorCreationFragment1 extends BaseFragment {
    @Bean
    ApiService apiService;
    @Bean
    MApiService mApiService;
    @ViewById
    Toolbar toolbar;
    @ViewById
    AppBarLayout appBarLayout;
    @ViewById(resName = "custom_title_name")
    TextView customTitleName;
    @ViewById
    RelativeLayout headRl;
    @ViewById
    SimpleDraweeView head;
    @ViewById
    ImageView genderImageView;
    @ViewById
    TextView name;
    @ViewById
    TextView fans;
    @ViewById
    TextView follow;
    @ViewById
    TextView fansTv;
    @ViewById
    TextView followTv;
    @ViewById
    MagicIndicator tabLayout;
    /**
     * Fragment arguments, where 0 means the id is not known. init fills in the missing one before
     * anything reads them. bbsUid ends up as -1 when no forum account is found.
     */
    @FragmentArg
    long yyuid;
    @FragmentArg
    long bbsUid;
    @ViewById
    TextView addFriendsTv;
    @ViewById
    TextView sendMsg;
    @ViewById
    LinearLayout bottomLl;
    @ViewById
    ViewPager viewpager;
    @ViewById
    ImageView edit;
    @ViewById
    ImageView userGroup;
    private GetUserProfileVar.UserProfile userProfile;
    //是否已关注
    private boolean isFollow;
    private UserInfoResponse userInfo;
    @ViewById
    ImageView moreIv;
    /**
     * The order here must match the indexes handled in TabAdapter.getItem: 0 is threads, 1 is
     * replies, 2 is the map fragment.
     */
    String[] tabs = new String[]{"主题", "回帖", "投稿"};
    @ViewById
    TextView followBtn;

    @Pref
    UserPrefs_ userPrefs_;
    boolean isSelf = false;

    @ViewById
    TextView mini;
    @AfterViews
    void init() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        customTitleName.setVisibility(View.VISIBLE);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (customTitleName != null) {
                    // Swaps the large header for the toolbar title once the bar has collapsed past
                    // half its height. For example, with height 600 and offset -350, 350 > 300, so
                    // the title shows and headRl hides.
                    if (Math.abs(verticalOffset) > appBarLayout.getHeight() / 2) {
                        customTitleName.setVisibility(View.VISIBLE);
                        headRl.setVisibility(View.INVISIBLE);
                    } else {
                        customTitleName.setVisibility(View.INVISIBLE);
                        headRl.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        // Settles both ids, then builds the page. It is called with a network result, or directly
        // with null when no lookup is needed. A null response keeps the argument values.
        BaseResponseDataSubscriber<GetYyuidOrUidVar> subscriber = new BaseResponseDataSubscriber<GetYyuidOrUidVar>() {

            @Override
            public void onDataResponse(HttpResponse<GetYyuidOrUidVar> rsp1) {

                if(rsp1 != null){
                    AuthorCreationFragment1.this.bbsUid = rsp1.Variables.user.uid;
                    AuthorCreationFragment1.this.yyuid = rsp1.Variables.user.yyuid;
                }else{
                    Log.v("===","获取论坛id失败");
                }


                // Replaces a forum uid of 0 with -1. The ids are no longer 0 after this, and
                // initView hides the forum-only buttons for any value <= 0.
                if (bbsUid == 0) {
                    bbsUid = -1;
                }
                initView();
                // The adapter is created only here, after the ids are settled, because getItem
                // reads bbsUid and yyuid when it builds each page.
                viewpager.setAdapter(new TabAdapter(getChildFragmentManager()));
                CommonNavigator commonNavigator = new CommonNavigator(getActivity());
                commonNavigator.setAdapter(new CommonNavAdapter(tabs, R.color.b, R.color.a,
                        new CommonNavAdapter.CommonNavClickListener() {
                            @Override
                            public void onSelect(int index) {
                                viewpager.setCurrentItem(index, false);
                            }
                        }));
                tabLayout.setNavigator(commonNavigator);
                ViewPagerHelper.bind(tabLayout, viewpager);
                viewpager.setCurrentItem(0);
                // With three tabs, a limit of 2 keeps every page alive once created, so switching
                // tabs does not rebuild them.
                viewpager.setOffscreenPageLimit(2);

            }
        };

        addSubscription(subscriber);
        // Looks up the id that is missing. Example: yyuid=123 and bbsUid=0 queries by "yyuid". The
        // reverse case queries by "uid". If both are known or both are 0, the subscriber runs at
        // once with null.
        if(bbsUid==0 && yyuid!=0){
            ((Api)apiService.getApi()).getYyuidOrUid("yyuid",yyuid)
                    .subscribe(subscriber);
        }else if(yyuid==0 && bbsUid != 0){
            ((Api)apiService.getApi()).getYyuidOrUid("uid",bbsUid)
                    .subscribe(subscriber);
        }else {
            subscriber.onDataResponse(null);
        }
    }

    private void initView(){

        // The page counts as the viewer's own when its yyuid equals the one stored in preferences.
        // Own pages show edit and hide the follow, message, bottom bar and more controls.
        if (yyuid == userPrefs_.yyuid().get()) {
            isSelf = true;
            edit.setVisibility(View.VISIBLE);
            followBtn.setVisibility(View.GONE);
            sendMsg.setVisibility(View.GONE);
            bottomLl.setVisibility(View.GONE);
            moreIv.setVisibility(View.GONE);
            fansTv.setText("我的的粉丝");
            followTv.setText("我的的关注");

        }else{
            edit.setVisibility(View.INVISIBLE);
            followBtn.setVisibility(View.VISIBLE);
            sendMsg.setVisibility(View.VISIBLE);
            bottomLl.setVisibility(View.VISIBLE);
            moreIv.setVisibility(View.VISIBLE);
            fansTv.setText("TA的粉丝");
            followTv.setText("TA的关注");
        }

        // Runs after the self/other branch so that it overrides it. Without a forum uid, following
        // and messaging are hidden even on another user's page.
        if(bbsUid<=0){
            followBtn.setVisibility(View.GONE);
            sendMsg.setVisibility(View.GONE);
        }

        ((MApi)mApiService.getApi()).getUserInfoById(yyuid)
                .subscribe(new com.quadavan.library.net.response.BaseResponseDataSubscriber<UserInfoResponse>() {
                    // The forum profile request starts from onEnd of the user-info request, so it
                    // is issued after that one ends. By then initHeaderUI may already have set the
                    // name that is checked below.
                    @Override
                    public void onEnd() {
                        if (bbsUid > 0) {
                            ((Api)apiService.getApi()).getUserProfile(bbsUid).subscribe(new BaseResponseDataSubscriber<GetUserProfileVar>() {
                                @Override
                                public void onDataResponse(HttpResponse<GetUserProfileVar> rsp) {

                                    // Success requires a non-null space block. Otherwise the
                                    // server's messagestr is shown if present, or else a generic
                                    // failure string.
                                    boolean isSuccess = rsp != null && rsp.Variables != null && rsp.Variables.space != null;
                                    if (isSuccess) {
                                        userProfile = rsp.Variables.space;
                                        if (userProfile != null) {
                                            fans.setText(userProfile.follower + "");
                                            follow.setText(userProfile.following + "");
                                            // Sets isFollow from the server flag, which must be 1
                                            // to count as subscribed.
                                            updateFollowView(userProfile.is_subscribe == 1);
                                            // The forum avatar and username are used only as a
                                            // fallback, when user info left the name empty (for
                                            // example, when it had no nick).
                                            if (StringUtils.isEmpty(name.getText().toString())) {
                                                if (!StringUtils.isEmpty(userProfile.avatar)) {
                                                    DraweeController controller = Fresco
                                                            .newDraweeControllerBuilder()
                                                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                                                @Override
                                                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                                                    super.onFinalImageSet(id, imageInfo, animatable);
                                                                    CoolUtils.handleRoungGif(head, userProfile.avatar);
                                                                }
                                                            }).setUri(userProfile.avatar).build();
                                                    //设置Controller
                                                    head.setController(controller);
                                                }
                                                name.setText(userProfile.username);
                                                customTitleName.setText(userProfile.username);
                                            }
                                            // Builds a mipmap resource name from the group id. For
                                            // example, groupid 5 looks up "group5", and
                                            // getIdentifier returns 0 when no such resource
                                            // exists.
                                            int resID = getResources().getIdentifier(String.format("group%d", userProfile.groupid), "mipmap", getContext().getPackageName());
                                            userGroup.setImageResource(resID);
                                        }
                                    } else if(rsp != null && rsp.Message!= null && rsp.Message.messagestr!=null){
                                        ToastUtils.showToast(rsp.Message.messagestr);
                                    }else {
                                        ToastUtils.showToast(R.string.attention_failed);
                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void onDataResponse(UserInfoResponse response) {

                        initHeaderUI(response);
                    }
                });
    }

    /**
     * Stores the response even when it is null, so the click handlers see the latest result.
     * updateFriendView runs in every case.
     */
    private void initHeaderUI(final UserInfoResponse userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null && customTitleName != null) {
            if (!StringUtils.isEmpty(userInfo.nick))
                customTitleName.setText(userInfo.nick);
            if (!StringUtils.isEmpty(userInfo.head)) {
                DraweeController controller = Fresco
                        .newDraweeControllerBuilder()
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                CoolUtils.handleRoungGif(head, userInfo.head);

                            }
                        }).setUri(userInfo.head).build();
                //设置Controller
                head.setController(controller);

            }
            if (!StringUtils.isEmpty(userInfo.nick)) {
                name.setText(userInfo.nick);
            }
            // Joins at most the first three mini ids with commas. For example, [11, 22, 33, 44]
            // gives "11,22,33". A null or empty list leaves the label with nothing after the
            // colon.
            String mines  ="";
            if(userInfo.miniIds!=null){
                int count = userInfo.miniIds.size();
                if(count>3){
                    count=3;
                }
                for (int i = 0;i<count;i++){
                   if(i==count-1){
                       mines +=String.valueOf(userInfo.miniIds.get(i));
                   }else{
                       mines +=String.valueOf(userInfo.miniIds.get(i))+",";
                   }
                }
            }

            mini.setText(String.format("迷你号：%s",mines));

            // 初始化性别

            if (isSelf) {
                userInfo.gender = userPrefs_.gender().get();
            }

            // 1 shows the male icon and 0 the female icon. Any other value hides the icon.
            if (userInfo.gender == 1) {
                genderImageView.setVisibility(View.VISIBLE);
                genderImageView.setImageResource(R.mipmap.male);
            } else if (userInfo.gender == 0) {
                genderImageView.setVisibility(View.VISIBLE);
                genderImageView.setImageResource(R.mipmap.female);
            } else {
                genderImageView.setVisibility(View.GONE);
            }

        }
        updateFriendView();
    }

    /**
     * The add-friend button is hidden only when userInfo is loaded and isFriend is 1. With no
     * userInfo it stays visible.
     */
    void updateFriendView() {
        if (userInfo != null && userInfo.isFriend == 1) {
            addFriendsTv.setVisibility(View.GONE);
        } else {
            addFriendsTv.setVisibility(View.VISIBLE);
        }
    }

    void back() {
        getActivity().finish();
    }

    /**
     * Requires login. It then opens the follower list for the forum uid, narrowed to int, passing
     * isSelf along.
     */
    @Click
    void fansFl(){
        if(!MwBoxApi.isLogin(getContext())){
            MwBoxApi.toLogin(getContext());
            return;
        }
        FansAndFollowersActivity_.intent(this).type("follower").uid((int)bbsUid).isSelf(isSelf).start();
    }
    @Click
    void moreIv() {
        // Does nothing when userInfo is loaded and isFriend is 0. With a null userInfo the dialog
        // still opens, but the null check below makes its item a no-op.
        if (userInfo != null && userInfo.isFriend == 0) return;
        String[] labels = {"删除好友"};
        final BottomDialog dialog = new BottomDialog(getActivity());
        dialog.setSubmitButton("取消");
        dialog.setItems(labels, new BottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
                if (position == 0 && userInfo != null) {
                    StatisticsManager.onEvent(getContext(), "unfriend");
                    ((MApi) mApiService.getApi()).friendDelete(userInfo.id)
                            .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                                @Override
                                public void onNext(BaseResponse rsp) {
                                    // A code of 0 means success. Otherwise the server's msg is
                                    // shown.
                                    if (rsp.code == 0) {
                                        ToastUtils.showToast("删除好友成功");
                                        // Clears the friend flag locally so the add button
                                        // reappears. It also posts UpdateMiniEvent, which
                                        // onEventMainThread below answers by rerunning initView.
                                        userInfo.isFriend = 0;
                                        updateFriendView();
                                        EventBus.getDefault().post(new UpdateMiniEvent());
                                    } else {
                                        ToastUtils.showToast(rsp.msg);
                                    }
                                }
                            });
                }
            }
        });
        dialog.show();
    }

    /**
     * Same login gate as fansFl, but opens the following list.
     */
    @Click
    void followFl(){
        if(!MwBoxApi.isLogin(getContext())){
            MwBoxApi.toLogin(getContext());
            return;
        }
        FansAndFollowersActivity_.intent(this).type("following").uid((int)bbsUid).isSelf(isSelf).start();
    }
    @Click
    void sendMsg() {
        // Chat opens only when userInfo has a positive id. Before user info loads, a tap does
        // nothing.
        if (userInfo != null && userInfo.id > 0) {
            StatisticsManager.onEvent(getContext(), "send_meaasage1");
            ChatActivity_.intent(this).id(userInfo.id).name(userInfo.nick).head(userInfo.head)
                    .yyuid(userInfo.yyuid)
                    .start();
        }
    }

    @Click
    void addFriendsTv() {
        // Sends a friend request for a loaded user with a positive id. The button's visibility is
        // not changed here.
        if (userInfo != null && userInfo.id > 0) {
            StatisticsManager.onEvent(getContext(), "add_friend3");
            ((MApi) mApiService.getApi()).friendApply(userInfo.id)
                    .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            if (baseResponse.code == 0) {
                                ToastUtils.showToast("好友申请已发送");
                            } else {
                                ToastUtils.showToast(baseResponse.msg);
                            }
                        }
                    });
        }
    }

    @Click
    void followBtn() {
        if(!MwBoxApi.isLogin(getContext())){
            MwBoxApi.toLogin(getContext());
            return;
        }
        if (bbsUid> 0) {
            // One subscriber serves both follow and unfollow. It reads isFollow when the response
            // arrives to choose the toast and counter change, then flips the state. For example,
            // with isFollow false and follower 10, a successful "on" call shows 11 and sets
            // isFollow to true.
            final BaseResponseDataSubscriber<GetUserSubscribeListVar> subscriber = new BaseResponseDataSubscriber<GetUserSubscribeListVar>() {
                @Override
                public void onDataResponse(HttpResponse<GetUserSubscribeListVar> rsp) {
                    boolean isSuccess = rsp != null && rsp.Message != null
                            && ("subscribe_succeed".equals(rsp.Message.messageval)|| "subscribe_cancel_succeed".equals(rsp.Message.messageval));
                    if (isSuccess) {
                        if (isFollow) {
                            ToastUtils.showToast("取消关注成功");
                            // The follower count is only lowered while it is above 0, so the shown
                            // count never goes negative.
                            if (userProfile != null && userProfile.follower > 0) {
                                userProfile.follower--;
                                fans.setText(userProfile.follower + "");
                            }
                        } else {
                            ToastUtils.showToast("关注成功");
                            if (userProfile != null) {
                                userProfile.follower++;
                                fans.setText(userProfile.follower + "");
                            }
                            StatisticsManager.onEvent(getContext(), "community-attention");
                        }
                        updateFollowView(!isFollow);

                    } else {
                        // When the response says a login is needed, only the forum-login message
                        // is shown.
                        if(rsp!=null && rsp.needLogin()){
                            ToastUtils.showToast("论坛登录失败了");
                            return;
                        }else if(rsp != null && rsp.Message!= null && rsp.Message.messagestr!=null){
                            ToastUtils.showToast(rsp.Message.messagestr);
                        }else{
                            ToastUtils.showToast(com.quadavan.mwbox.R.string.attention_cancel_failed);
                        }

                    }
                }
            };

            // Unfollowing ("del") asks for confirmation first. Following ("on") is sent right
            // away. Both pass the form hash.
            if (isFollow) {
                MwBoxManager.showMessageDialog(getContext(), "确认要取消关注吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Api)apiService.getApi()).subscriberUser((int)bbsUid, "del"
                                , NetworkUtils.getFormHash()).subscribe(subscriber);
                    }
                });
            } else {
                ((Api)apiService.getApi()).subscriberUser((int)bbsUid, "on"
                        , NetworkUtils.getFormHash()).subscribe(subscriber);
            }
        } else {
            Log.v("===", "没有对应的论坛ID");
        }
    }

    /**
     * The only place isFollow is assigned. The button's selected state and text are kept in step
     * with it.
     */
    private void updateFollowView(boolean isFollow) {
        this.isFollow = isFollow;
        if (isFollow) {
            followBtn.setText("已关注");
            followBtn.setSelected(true);
        } else {
            followBtn.setText("关注");
            followBtn.setSelected(false);
        }
    }

    /**
     * The mini-id label opens MiniActivity only on the viewer's own page, using the same yyuid
     * check as initView.
     */
    @Click
    void mini() {
        if(yyuid==userPrefs_.yyuid().get()){
            MiniActivity_.intent(this).start();
        }
    }
    @Click
    void edit(){
        UserInfoActivity_.intent(this).start();
    }

    private class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page is built with the ids as they are when it is first created. The third tab gets
         * yyuid 0 on the viewer's own page and the profile's yyuid otherwise, with type 1.
         */
        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                return UserThreadsFragment_.builder().uid((int)bbsUid).build();
            } else if (i == 1) {
                return UserRepliesFragment_.builder().uid((int)bbsUid).build();
            } else {
                return UserMapFragment_.builder().yyuid(isSelf?0:yyuid).type(1).build();
            }
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        public CharSequence getPageTitle(int i) {
            return tabs[i];
        }
    }

    /**
     * Reruns initView, which reapplies visibility and reloads both user info and the forum
     * profile. This refreshes the header and friend state after a change such as removing a
     * friend.
     */
    public void onEventMainThread(UpdateMiniEvent event) {
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
