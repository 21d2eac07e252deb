/*
 * Video detail screen that plays one video inline, shows its title, play, like and comment counts,
 * and hosts a two-page pager for info and comments. onAfterViews either fetches the model by vid
 * and then calls initView, or calls initView straight away with the videoItem extra. initView
 * builds the tabs and pager before checking videoItem, then wires the player, rotation handling
 * and the player callbacks. Like and favorite responses change the shared videoItem in place. The
 * isPlay and isPause flags and orientationUtils decide when a device rotation opens or leaves
 * fullscreen.
 */
package com.quadavan.mwbox.video;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.social.ShareBase;
import com.duowan.social.ShareObject;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.common.util.ShareUtils;
import com.quadavan.mwbox.map.fragment.MapCommentFragment_;
import com.quadavan.mwbox.user.event.ShaerFavoriteEvent;
import com.quadavan.mwbox.video.fragment.VideoInfoFragment_;
import com.quadavan.mwbox.video.listener.VideoSampleListener;
import com.quadavan.mwbox.video.listener.VideoShareListener;
import com.quadavan.mwbox.video.response.VideoMainModel;
import com.quadavan.mwbox.video.view.LandLayoutVideo;
import com.quadavan.mwbox.video.view.VideoTabItemView;
import com.quadavan.mwbox.video.view.VideoTabItemView_;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.UiThreadExecutor;

@EActivity(R.layout.activity_video_info)
public class VideoInfoActivity extends BaseActivity implements VideoShareListener {
    @ViewById
    TextView videoTitle;
    @ViewById
    TextView zanTv;
    @ViewById
    ImageView zan;
    @ViewById
    LandLayoutVideo detailPlayer;

    @ViewById
    TextView playCount;
    @ViewById
    TextView commentCount;

    /**
     * When vid is non-zero, the fetched detail replaces this before initView reads it.
     */
    @Extra
    VideoMainModel videoItem;
    /**
     * Comment count supplied by the caller, shown through setCommentCount during initView.
     */
    @Extra
    int cCount;
    /**
     * Zero means use videoItem as passed. Any other value triggers a detail request first.
     */
    @Extra
    long vid;

    /**
     * Created in initView only after the video checks pass, so it stays null when there is nothing
     * to play. Uses outside initView's own callbacks check for null first.
     */
    private OrientationUtils orientationUtils;
    /**
     * The fullscreen copy of the player. It gets the share listener too, so share and favorite
     * still work while in fullscreen.
     */
    LandLayoutVideo fullPlayer;

    @Bean
    MApiService mApiService;

    /**
     * Set once the player reports prepared. Together with isPause, it gates rotation-driven
     * fullscreen in onConfigurationChanged.
     */
    boolean isPlay;
    boolean isPause;

    @AfterViews
    void onAfterViews(){
        // Along the fetch path, initView runs only from onDataResponse, so nothing below is set up
        // until data arrives.
        if(vid != 0){
            addSubscription(((MApi) mApiService.getApi()).getVideoDetail(vid).subscribe(new BaseResponseDataSubscriber<VideoMainModel>(){
                @Override
                public void onDataResponse(VideoMainModel data) {
                    videoItem = data;
                    initView();
                }
            }));
        }else{
            initView();
        }


    }

    /**
     * The tabs must exist before setCommentCount, which writes into commentTab. That is why the
     * tab setup comes before the videoItem check.
     */
    private void initView(){
        detailPlayer.setNeedShowWifiTip(true);
        viewPager1.setAdapter(new TabAdapter(getSupportFragmentManager()));
        // Clears any earlier children so the two tabs below are the only ones.
        tabLl.removeAllViews();
        infoTab = VideoTabItemView_.build(this,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager1.setCurrentItem(0, false);
                infoTab.setSelect(true);
                commentTab.setSelect(false);
            }
        });
        commentTab = VideoTabItemView_.build(this,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager1.setCurrentItem(1, false);
                commentTab.setSelect(true);
                infoTab.setSelect(false);
            }
        });
        // An 80dp right padding on the first tab keeps the two labels apart.
        infoTab.setPadding(0,0, UIUtils.dip2px(80),0);
        infoTab.initView(titles[0],true);
        commentTab.initView(titles[1],false);
        tabLl.addView(infoTab);
        tabLl.addView(commentTab);
        // Keeps the tab highlight in step with swipes. Tab taps move the pager without animation
        // and set the highlight themselves.
        viewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position==0){
                    infoTab.setSelect(true);
                    commentTab.setSelect(false);
                }else{
                    commentTab.setSelect(true);
                    infoTab.setSelect(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Without a model or a video URL, the title, counts and player stay unset, and rotation
        // stays off because orientationUtils is never created.
        if(videoItem == null || videoItem.video == null){
            return;
        }
        // cCount is shown as passed, not taken from videoItem.
        setCommentCount(cCount);

        updateZanView();
        videoTitle.setText(videoItem.title);
        playCount.setText(StringUtils.shortNumStr(videoItem.playCount));
        // Flags on videoItem use 1 for set and any other value for not set.
        detailPlayer.updateFavoriteView(videoItem.isFavorite == 1);
        //设置播放 url地址
        detailPlayer.playUrl(videoItem.video,videoItem.title);
        //增加封面
        detailPlayer.setThumbUrl(videoItem.cover);
        //增加旋转
        orientationUtils = new OrientationUtils(getActivity(), detailPlayer);
        // Rotation starts disabled. onPrepared turns it on later, so turning the device before
        // playback does not open fullscreen.
        orientationUtils.setEnable(false);
        //设置旋转
        detailPlayer.setRotateViewAuto(false);
        //设置全屏动画
        detailPlayer.setShowFullAnimation(false);
        detailPlayer.setNeedLockFull(true);
        //设置全屏按键功能
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates by request first, then opens the fullscreen window and hands it the
                // share listener.
                orientationUtils.resolveByClick();
                fullPlayer = (LandLayoutVideo) detailPlayer.startWindowFullscreen(VideoInfoActivity.this,true, true);
                fullPlayer.setShareListener(VideoInfoActivity.this);
            }
        });

        detailPlayer.setStandardVideoAllCallBack(new VideoSampleListener() {
            // Each tap on start sends a play report for videoItem.id with type 6 and logs a
            // statistics event. The response goes to a NothingSubscriberBase and is not used here.
            @Override
            public void onClickStartIcon(String url, Object... objects) {
                super.onClickStartIcon(url, objects);
                ((MApi) mApiService.getApi()).addVideoCount(videoItem.id,6).subscribe(new NothingSubscriberBase());
                StatisticsManager.onEvent(VideoInfoActivity.this,"video-play");
            }



            @Override
            public void onPrepared(String url, Object... objects) {
                // Enables rotation on the UI thread two seconds after the video is prepared, under
                // an empty task id.
                super.onPrepared(url, objects);
                //开始播放了才能旋转和全屏
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        orientationUtils.setEnable(true);
                    }
                }, 2000);
                // Nothing in this class sets isPlay back to false.
                isPlay = true;
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);

            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                // Goes back to portrait before the inline player takes over from the fullscreen
                // one.
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
                detailPlayer.onQuitFullscreen();
            }
        });
        detailPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // Locking the player turns rotation off so a turned device cannot switch the view.
                // Unlocking turns it back on, which onConfigurationChanged then acts on.
                if (orientationUtils != null) {
                    //配合下方的onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        });
        detailPlayer.setShareListener(this);

    }

    /**
     * The icon's selected state follows isLiked == 1. The count is shown as a plain integer, for
     * example 42 shows as "42".
     */
    private void updateZanView() {
        if(videoItem.isLiked == 1){
            zan.setSelected(true);
        }else{
            zan.setSelected(false);
        }

        zanTv.setText(String.format("%d", videoItem.likeCount));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Acts only while a video has been prepared and the activity is in the foreground.
        // Landscape opens fullscreen unless it is already open. Any other orientation closes
        // fullscreen if it is open and re-enables rotation.
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!detailPlayer.isIfCurrentIsFullscreen()) {
                    fullPlayer = (LandLayoutVideo) detailPlayer.startWindowFullscreen(this, true, true);
                    fullPlayer.setShareListener(this);
                }
            } else {
                if (detailPlayer.isIfCurrentIsFullscreen()) {
                    StandardGSYVideoPlayer.backFromWindowFull(this);
                }
                if (orientationUtils != null)
                    orientationUtils.setEnable(true);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Leaving fullscreen uses up the back press. Otherwise the default back runs. An
        // IllegalStateException from either step is caught, so back does nothing instead of
        // crashing.
        try{
            if (orientationUtils != null) {
                orientationUtils.backToProtVideo();
                // backFromWindowFull returns true only when it actually closed a fullscreen
                // window.
                if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
                    return;
                }
            }
            super.onBackPressed();
        }catch (IllegalStateException e){

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event is consumed here, but only ACTION_UP calls onBackPressed. One press
        // therefore gives one call, not one for key down and one for key up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @ViewById
    LinearLayout tabLl;
    @ViewById
    ViewPager viewPager1;
    VideoTabItemView infoTab;
    VideoTabItemView commentTab;

    /**
     * The null check covers calls before views are bound. For a count above zero, commentTab is
     * written as well, so that case needs initView to have run. For example, 12 shows "12" in the
     * counter and appends 12 in brackets to the tab label.
     */
    public void setCommentCount(int count){
        if(commentCount != null){
            commentCount.setText(String.format("%d",count));
            if(count > 0){
                commentTab.setText(String.format("评论  (%d)", count));
            }
        }
    }

    /**
     * Array order sets pager order: index 0 is info and index 1 is comments. getCount returns its
     * length.
     */
    private String[] titles = {"详情", "评论"};
    /**
     * FragmentPagerAdapter calls getItem only when it holds no fragment for a position. Each
     * fragment therefore gets videoItem as it was at its first creation.
     */
    private class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm){
            super(fm);
        }

        /**
         * Position 0 gets the info fragment. Every other position gets the comment fragment with
         * isAlpha set.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if(position == 0){
                fragment = VideoInfoFragment_.builder().videoMainModel(videoItem).build();
            }else{
                fragment = MapCommentFragment_.builder().videoMainModel(videoItem).isAlpha(true).build();
            }
            return fragment;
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

    @Override
    public void onShare() {
        if(videoItem != null){
            ShareBase shareBase = new ShareBase();
            // String.valueOf turns a null title into the text null inside the brackets instead of
            // failing.
            shareBase.title = String.format("《%s》", String.valueOf(videoItem.title));
            try {
                // The title is used as the format pattern, with the app name as its argument. A
                // title holding %s gets the app name inserted, and a title that is not a valid
                // pattern throws IllegalFormatException, which falls back to the plain title.
                shareBase.content = String.format(videoItem.title, getString(R.string.app_name));
            } catch (java.util.IllegalFormatException e) {
                shareBase.content = videoItem.title;
            }
            // The share link is built from vid, while the favorite and like requests use id.
            shareBase.url = ShareUtils.getVideoDetailUrl(videoItem.vid);
            shareBase.cover = videoItem.cover;
            shareBase.shareType = ShareObject.ShareType.Video;
            shareBase.isFavorite = videoItem.isFavorite;
            shareBase.isLiked = videoItem.isLiked;
            ShareUtils.openShare(shareBase);
        }else{
            ToastUtils.showToast("视频数据为空");
        }
    }

    @Override
    public void onFav() {

        // Without a login, it shows a notice, opens the login screen and stops.
        if (!MwBoxApi.isLogin(this)) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(this);
            return;
        }

        if (videoItem != null) {
            // A favorite value of 0 adds the favorite with type 1. Any other value cancels it.
            if (videoItem.isFavorite == 0) {
                ((MApi) mApiService.getApi()).addType(videoItem.id, 1)
                        .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse data) {
                                // Local state changes only when the server answers code 0. The
                                // flag, the count and the player icon are then updated together.
                                if (data.code == 0) {
                                    ToastUtils.showToast("收藏成功");
                                    videoItem.isFavorite = 1;
                                    videoItem.favoriteCount += 1;
                                    detailPlayer.updateFavoriteView(videoItem.isFavorite == 1);
                                    StatisticsManager.onEvent(VideoInfoActivity.this,"click-fav");
                                }
                            }
                        });
            } else {
                ((MApi) mApiService.getApi()).cancelType(videoItem.id, 1)
                        .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse data) {
                                if (data.code == 0) {
                                    ToastUtils.showToast("取消收藏成功");
                                    videoItem.isFavorite = 0;
                                    videoItem.favoriteCount -= 1;
                                    // Keeps the count from going negative. For example, a count of
                                    // 0 drops to -1 on cancel and is then set back to 0.
                                    if (videoItem.favoriteCount < 0) {
                                        videoItem.favoriteCount = 0;
                                    }
                                    detailPlayer.updateFavoriteView(videoItem.isFavorite == 1);
                                }

                            }
                        });
            }
        }
    }

    /**
     * Same flow as onFav, but with type 2 for likes, refreshing the like icon and count through
     * updateZanView.
     */
    public void onLinked() {
        if (!MwBoxApi.isLogin(this)) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(this);
            return;
        }
        if (videoItem != null) {
            if (videoItem.isLiked == 0) {
                addSubscription(((MApi) mApiService.getApi()).addType(videoItem.id, 2)
                        .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse data) {
                                if (data.code == 0) {
                                    ToastUtils.showToast("点赞成功");
                                    videoItem.isLiked = 1;
                                    videoItem.likeCount += 1;
                                    updateZanView();
                                    StatisticsManager.onEvent(VideoInfoActivity.this,"click-like");
                                }
                            }
                        }));
            } else {
                addSubscription(((MApi) mApiService.getApi()).cancelType(videoItem.id, 2)
                        .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse data) {
                                if (data.code == 0) {
                                    ToastUtils.showToast("取消点赞成功");
                                    videoItem.isLiked = 0;
                                    videoItem.likeCount -= 1;
                                    if (videoItem.likeCount < 0) {
                                        videoItem.likeCount = 0;
                                    }
                                    updateZanView();
                                }
                            }
                        }));
            }
        }
    }
        /**
         * Events with a share type other than Video are ignored. isFav true toggles the favorite,
         * and false toggles the like.
         */
        public void onEventMainThread(ShaerFavoriteEvent event) {
            if (event.shareType != ShareObject.ShareType.Video)
                return;
            if (event.isFav) {
                onFav();
            } else {
                onLinked();
            }
        }


    @Override
    public void back() {
        finish();
    }

    @Click
    void zanLl(){
        onLinked();
    }

    @Click
    void shareTv(){
        onShare();
    }

    @Click
    void commentCount(){
    }

    @Click
    void editText(){
        // Opens the comment editor for this video only when a model is present.
        if(videoItem != null){
            CommentApi.getInstance().commentVideo(this,videoItem.id,1,videoItem.title);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Set before the player pauses so a rotation while paused is ignored. Errors from the
        // player's pause and resume calls are swallowed.
        isPause = true;
        try {
            detailPlayer.onVideoPause();
        }catch(Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        try {
            detailPlayer.onVideoResume();
        }catch(Exception e){

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every player and then the orientation listener, so no player or rotation
        // callbacks outlive the activity.
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }
}
