/*
 * Shows a forum user's profile page: a collapsing header filled from one profile request, and two
 * pager tabs listing that user's threads and replies. init sets up the tabs and pager and picks
 * the own-profile or other-profile layout by comparing targetUid with the logged-in user. It then
 * adds a scroll listener that shows the title on collapse and calls loadData, whose response goes
 * to initHeaderUI. initHeaderUI stores userProfile and sets isFollow and isFriend through
 * updateFollowView and updateFriendView. The follow and friend buttons later read those flags to
 * choose which request to send, and share waits until userProfile is loaded.
 */
package com.duowan.bbs.user;

import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.SimpleTabTitle;
import com.duowan.bbs.bbs.bean.TabTitle;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.util.CoolUtils;
import com.duowan.bbs.common.util.ShareUtils;
import com.duowan.bbs.common.widget.CommonMagicIndicatorAdapter;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.user.db.GetUserProfileVar;
import com.duowan.bbs.user.db.GetUserSubscribeListVar;
import com.duowan.bbs.user.event.ModifyUserEvent;
import com.duowan.bbs.user.event.UserHeadChangeEvent;
import com.duowan.bbs.user.fragment.UserRepliesFragment_;
import com.duowan.bbs.user.fragment.UserThreadsFragment_;
import com.duowan.social.ShareBase;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.OnScrollTopListener;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "user_activity_author_creation")
public class AuthorCreationActivity extends ToolbarBaseActivity implements OnScrollTopListener {

    @Bean
    ApiService apiService;
    @ViewById
    SimpleDraweeView head;
    @ViewById
    ImageView genderImageView;
    @ViewById
    AppBarLayout appBarLayout;
    @ViewById
    TextView userName;
    @ViewById
    TextView age;
    @ViewById
    TextView score;
    @ViewById
    TextView prestige;
    @ViewById
    TextView desc;
    @ViewById
    TextView fansCount;
    @ViewById
    TextView friendCount;
    @ViewById
    TextView followCount;
    @ViewById
    TextView bbsCount;
    @ViewById
    TextView xz;
    @ViewById
    ImageView userGroup;
    @ViewById
    SimpleDraweeView background;
    @ViewById
    TextView fansTv;
    @ViewById
    TextView friendTv;
    @ViewById
    TextView followTv;
    @ViewById
    TextView bkTv;
    /**
     * The profile being shown; it is passed to every request, both tab fragments and each screen
     * launched from here, and is 0 if the extra is absent.
     */
    @Extra
    int targetUid;
    @ViewById
    MagicIndicator tabLayout;
    @ViewById
    ViewPager viewpager;
    /**
     * Its size is the pager's page count, and its order must match MyAdapter.getItem: index 0 is
     * threads, index 1 is replies.
     */
    private List<TabTitle> tags = new ArrayList<>();

    @ViewById
    LinearLayout authorLl;
    @ViewById
    LinearLayout myLl;
    @ViewById
    TextView followBtn;
    @ViewById
    ImageView edit;
    @ViewById
    ImageView more;
    @ViewById
    ImageView share;
    @ViewById
    TextView friendBtn;
    /**
     * Local copies of the server's follow and friend state, changed only through updateFollowView
     * and updateFriendView; the buttons read them to decide which request to send.
     */
    private boolean isFollow;
    private boolean isFriend;

    @AfterViews
    void init() {


        setTitleName("");

        tags.add(new SimpleTabTitle("主题"));
        tags.add(new SimpleTabTitle("回复"));
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either list.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        CommonMagicIndicatorAdapter tabAdapter = new CommonMagicIndicatorAdapter(getSupportFragmentManager(), tags, viewpager);
        commonNavigator.setAdapter(tabAdapter);
        tabLayout.setNavigator(commonNavigator);

        // Keeps the indicator's selected tab and scroll in step with pager swipes.
        ViewPagerHelper.bind(tabLayout, viewpager);


        // targetUid is a forum uid, compared with the logged-in forum user's. Viewing your own
        // profile shows the edit icon and hides the follow/friend row; anyone else's profile swaps
        // the labels to the third-person "TA的…" forms.
        if (targetUid == LoginStatus.getLoginUser().getUserId()) {
            edit.setImageResource(R.mipmap.icon_edit);
            authorLl.setVisibility(View.GONE);
        } else {
            edit.setImageResource(R.mipmap.nav_more_big);
            friendTv.setText("TA的好友");
            bkTv.setText("TA的板块");
            followTv.setText("TA的关注");
            fansTv.setText("TA的粉丝");
            authorLl.setVisibility(View.VISIBLE);
        }

        // Starts visible, but the offset listener hides it as soon as it reports an offset within
        // the top half.
        customTitleName.setVisibility(View.VISIBLE);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and grows negative while collapsing;
                // with a 600px header, the title and tint appear only past 300px of scroll, and
                // exactly -300 still counts as expanded.
                if (Math.abs(verticalOffset) > appBarLayout.getHeight() / 2) {
                    customTitleName.setVisibility(View.VISIBLE);
                    // Tints the navigation icon with the text333 colour while collapsed; the else
                    // branch removes the tint on re-expansion.
                    toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.text333), PorterDuff.Mode.MULTIPLY);
                } else {
                    customTitleName.setVisibility(View.INVISIBLE);
                    toolbar.getNavigationIcon().clearColorFilter();
                }
            }
        });

        // Runs only after the views are bound, because initHeaderUI writes straight into them.
        loadData();
    }


    /**
     * Fills the header only when Variables.space is present; otherwise it shows the server's
     * message if one came back, and does nothing when both are missing.
     */
    void loadData() {
        addSubscription(((Api) apiService.getApi()).getUserProfile(targetUid)
                .subscribe(new BaseResponseSubscriber<HttpResponse<GetUserProfileVar>>() {
                    @Override
                    public void onNext(HttpResponse<GetUserProfileVar> response) {
                        if (response != null && response.Variables != null && response.Variables.space != null) {
                            initHeaderUI(response.Variables);
                        } else if (response != null && response.Message != null) {
                            ToastUtils.showToast(response.Message.messagestr);
                        }
                    }

                }));
    }


    /**
     * Expects userInfo.space to be non-null, which loadData checks first. Stores the profile
     * before anything else so share and the event handler have data to read.
     */
    void initHeaderUI(GetUserProfileVar userInfo) {

        userProfile = userInfo.space;

        setTitleName(userInfo.space.username);

        // Builds a mipmap name from the group id, so groupid 3 looks up "group3"; getIdentifier
        // returns 0 when no such resource exists.
        int groupResId = getResources().getIdentifier(String.format("group%d", userProfile.groupid), "mipmap", getPackageName());
        userGroup.setImageResource(groupResId);

        final String headUrl = userInfo.space.avatar;
        if (!StringUtils.isEmpty(headUrl)) {
            // Decodes the avatar at 68dp square rather than full size, to keep the memory used by
            // the bitmap small.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(headUrl))
                    .setResizeOptions(new ResizeOptions(UIUtils.dip2px(68), UIUtils.dip2px(68)))
                    .build();
            DraweeController userHeadController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(head.getController())
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    CoolUtils.handleRoungGif(head, headUrl);
                }
            })
                    .build();
            head.setController(userHeadController);
        } else {
            // With no avatar URL, an empty URI clears any image left in the head view.
            head.setImageURI("");
        }
        // The background loads the same avatar URL as the head; once the final image arrives, its
        // width is forced to the screen width.
        final int screenW = UIUtils.getScreenWidth(this);
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {

                        background.getLayoutParams().width = screenW;
                        // Assigning the params back is what makes the view request a new layout
                        // with the changed width.
                        background.setLayoutParams(background.getLayoutParams());
                        super.onFinalImageSet(id, imageInfo, animatable);
                    }

                })
                .setUri(userInfo.space.avatar)
                .build();

        background.setController(draweeController);


        // Gender 1 shows the male icon and 2 the female icon; any other value, such as 0, hides
        // the icon.
        if (userInfo.space.gender == 1) {
            genderImageView.setVisibility(View.VISIBLE);
            genderImageView.setImageResource(R.mipmap.male);
        } else if (userInfo.space.gender == 2) {
            genderImageView.setVisibility(View.VISIBLE);
            genderImageView.setImageResource(R.mipmap.female);
        } else {
            genderImageView.setVisibility(View.GONE);
        }

        userName.setText(userInfo.space.username);
        // Numbers are turned into strings before setText, because setText(int) would treat the
        // value as a string resource id.
        age.setText(userInfo.space.age + "");
        score.setText(userInfo.space.credits + "");
        prestige.setText(userInfo.space.extcredits2 + "");
        if (!StringUtils.isEmpty(userInfo.space.nickname))
            desc.setText(userInfo.space.nickname.replaceAll("\"", ""));
        fansCount.setText(userInfo.space.follower + "");
        followCount.setText(userInfo.space.following + "");
        bbsCount.setText(userInfo.space.attention_forums_num + "");
        xz.setText(userInfo.space.medal_count + "");
        friendCount.setText(userProfile.friends + "");
        // Only a value of exactly 1 counts as subscribed or friend; any other value shows the add
        // or follow action.
        updateFollowView(userProfile.is_subscribe == 1);
        updateFriendView(userProfile.is_friend == 1);
    }

    /**
     * The button label names the next action: it reads as unfollow while following, and as follow
     * otherwise.
     */
    private void updateFollowView(boolean isFollow) {
        this.isFollow = isFollow;
        if (isFollow) {
            followBtn.setText("取消关注");
        } else {
            followBtn.setText("关注");
        }
    }

    /**
     * As with follow, the label names the next action: remove while a friend, add otherwise.
     */
    private void updateFriendView(boolean isFriend) {
        this.isFriend = isFriend;
        if (isFriend) {
            friendBtn.setText("删除好友");
        } else {
            friendBtn.setText("加好友");
        }
    }


    /**
     * The null check covers a call made before the views are injected.
     */
    @Override
    public void onScrollTop() {
        if (appBarLayout != null)
            appBarLayout.setExpanded(true);
    }

    /**
     * FragmentPagerAdapter calls getItem only the first time a position is needed, then reuses the
     * fragment held by the FragmentManager.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // Position 0 gets the threads list; any other position gets replies, so a third tab
            // would also show replies.
            return position == 0 ? UserThreadsFragment_
                    .builder()
                    .uid(targetUid)
                    .build()
                    : UserRepliesFragment_
                    .builder()
                    .uid(targetUid)
                    .build();
        }


        @Override
        public int getCount() {
            return tags == null ? 0 : tags.size();
        }


    }


    /**
     * Removes the tint the offset listener may have left on the navigation icon when the screen
     * goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (toolbar != null) {
            toolbar.getNavigationIcon().clearColorFilter();
        }
    }

    /**
     * Opens the user info screen for targetUid on both own and other profiles; only the icon
     * differs.
     */
    @Click
    void edit() {
        UserInfoActivity_
                .intent(this)
                .targetUid(targetUid)
                .start();
    }

    /**
     * The same list screen serves fans and followed users, chosen by the type string "follower"
     * here and "following" below.
     */
    @Click
    void fansFl() {
        FansAndFollowersActivity_
                .intent(this)
                .type("follower")
                .uid(targetUid)
                .start();
    }

    @Click
    void followFl() {
        FansAndFollowersActivity_
                .intent(this)
                .type("following")
                .uid(targetUid)
                .start();
    }

    @Click
    void bbsFl() {
        FollowForumsActivity_
                .intent(this)
                .uid(targetUid)
                .start();
    }

    @Click
    void friendFl() {
        SelectFriendActivity_
                .intent(this)
                .type(1)
                .uid(targetUid)
                .start();
    }

    /**
     * Does nothing until the profile has loaded. The title is the username, the text is the
     * nickname and the cover is the avatar, with a link built from targetUid.
     */
    @Click
    void share() {
        if (userProfile != null) {
            ShareBase shareBase = new ShareBase();
            shareBase.title = userProfile.username;
            shareBase.content = userProfile.nickname;
            shareBase.url = ShareUtils.getUserUrl(targetUid);
            shareBase.cover = userProfile.avatar;
            ShareUtils.openShare(shareBase);
        }
    }

    @Click
    void more() {
    }

    /**
     * Sends "del" while following and "on" otherwise, along with the form hash. The state flips
     * only when messageval reports subscribe or unsubscribe success. Otherwise the server's
     * messagestr is shown, or a generic failure string if there is none.
     */
    @Click
    void followBtn() {
        ((Api) apiService.getApi())
                .subscriberUser(targetUid, isFollow ? "del" : "on", NetworkUtils.getFormHash())
                .subscribe(new BaseResponseDataSubscriber<GetUserSubscribeListVar>() {

                    @Override
                    public void onDataResponse(HttpResponse<GetUserSubscribeListVar> rsp) {
                        boolean isSuccess = rsp != null && rsp.Message != null && (
                                "subscribe_succeed".equals(rsp.Message.messageval) ||
                                        "subscribe_cancel_succeed".equals(rsp.Message.messageval));
                        if (isSuccess) {
                            if ("subscribe_succeed".equals(rsp.Message.messageval)) {
                                ToastUtils.showToast("关注成功");
                                updateFollowView(true);
                            } else {
                                ToastUtils.showToast("取消关注成功");
                                updateFollowView(false);
                            }
                            // Posts ModifyUserEvent after each successful change, so subscribers
                            // to that event are told the follow state changed.
                            EventBus.getDefault().post(new ModifyUserEvent());
                        } else if (rsp != null && rsp.Message != null && (rsp.Message.messagestr != null)) {
                            ToastUtils.showToast(rsp.Message.messagestr);
                        } else {
                            ToastUtils.showToast(R.string.attention_cancel_failed);
                        }
                    }
                });
    }

    /**
     * Called by EventBus on the main thread for each UserHeadChangeEvent. It refreshes the head
     * and desc from the logged-in user's data in LoginStatus, not from this page's profile.
     */
    public void onEventMainThread(UserHeadChangeEvent nameAndGenderEvent) {
        if (head != null && LoginStatus.userInfo != null) {
            head.setImageURI(LoginStatus.userInfo.space.avatar);
            desc.setText(LoginStatus.userInfo.space.nickname);
        }
    }


    /**
     * Null until the first successful profile load; share checks it before use.
     */
    private GetUserProfileVar.UserProfile userProfile;

    /**
     * Removes the friend via friendOpIgnore while isFriend is set, or sends friendOpAdd otherwise,
     * with the form hash. Both requests use one subscriber that maps each messageval code to its
     * own toast. Only "do_success" flips isFriend; codes such as a pending request leave the
     * button unchanged, and unknown codes show nothing.
     */
    @Click
    void friendBtn() {
        BaseResponseDataSubscriber<BaseEntity> subscriber = new BaseResponseDataSubscriber<BaseEntity>() {
            @Override
            public void onDataResponse(HttpResponse<BaseEntity> rsp) {
                if (rsp.Message.messageval.equals("friend_self_error")) {
                    ToastUtils.showToast("抱歉，您不能加自己为好友");
                } else if (rsp.Message.messageval.equals("you_have_friends")) {
                    ToastUtils.showToast("你们已成为好友");
                } else if (rsp.Message.messageval.equals("no_privilege_addfriend")) {
                    ToastUtils.showToast("抱歉，您目前没有权限添加好友");
                } else if (rsp.Message.messageval.equals("enough_of_the_number_of_friends_with_magic")) {
                    ToastUtils.showToast("抱歉，您当前的好友数目达到系统限制");
                } else if (rsp.Message.messageval.equals("enough_of_the_number_of_friends")) {
                    ToastUtils.showToast("抱歉，您当前的好友数目达到系统限制，请先删除部分好友");
                } else if (rsp.Message.messageval.equals("waiting_for_the_other_test")) {
                    ToastUtils.showToast("正在等待验证");
                } else if (rsp.Message.messageval.equals("request_has_been_sent")) {
                    ToastUtils.showToast("好友请求已发送，请等待对方验证");
                }else if (rsp.Message.messageval.equals("do_success")) {
                    ToastUtils.showToast("操作成功");
                    updateFriendView(!isFriend);
                }
            }
        };


        if (isFriend) {
            ((Api) apiService.getApi()).friendOpIgnore(targetUid, NetworkUtils.getFormHash()).subscribe(subscriber);
        } else {
            ((Api) apiService.getApi()).friendOpAdd(targetUid, NetworkUtils.getFormHash()).subscribe(subscriber);
        }


    }

    @Click
    void sendBtn() {

    }
}
