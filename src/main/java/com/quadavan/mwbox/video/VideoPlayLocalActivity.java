/*
 * Sets up a GSY video player once views are bound, then keeps it in step with the activity
 * lifecycle and device rotation. onAfterViews picks the source and connects the fullscreen,
 * prepare, quit-fullscreen and lock callbacks to one shared OrientationUtils, then starts
 * playback. isPlay is set on prepare and never cleared. isPause is set in onPause and cleared in
 * onResume. Together they gate onConfigurationChanged, so rotation toggles fullscreen only after a
 * video is prepared and while the screen is not paused.
 */
package com.quadavan.mwbox.video;

import android.content.res.Configuration;
import android.view.View;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.download.DownloadModel;
import com.quadavan.mwbox.video.listener.VideoSampleListener;
import com.quadavan.mwbox.video.listener.VideoShareListener;
import com.quadavan.mwbox.video.view.LandLayoutVideo;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Plays one video at once: a downloaded one (videoItem, read from its local path) or a video of a
 * forum post (videoUrl with its cover). Fullscreen and rotation work as in VideoInfoActivity; there
 * is nothing to like, comment or share here.
 */
@EActivity(R.layout.box2_video_play_local_activity)
public class VideoPlayLocalActivity extends BaseActivity implements VideoShareListener {

    @Extra
    DownloadModel videoItem;
    @Extra
    String videoUrl;
    @Extra
    String cover;

    @ViewById
    LandLayoutVideo videoPlayer;

    private OrientationUtils orientationUtils;
    boolean isPlay;
    boolean isPause;

    @AfterViews
    void onAfterViews() {
        // The post extras are the defaults, and a non-null videoItem replaces all three, so a
        // download wins when both are passed. Without videoItem the title stays empty.
        String url = videoUrl;
        String thumb = cover;
        String title = "";
        if (videoItem != null) {
            url = videoItem.getPath();
            thumb = videoItem.getIcon();
            title = StringUtils.defStr(videoItem.getName());
        }
        videoPlayer.setUp(url, false, null, title);
        videoPlayer.setThumbUrl(thumb);
        orientationUtils = new OrientationUtils(this, videoPlayer);
        // Rotation stays off until playback is prepared.
        orientationUtils.setEnable(false);
        videoPlayer.setRotateViewAuto(false);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setNeedLockFull(true);
        // startWindowFullscreen returns a separate player. The share listener is therefore set on
        // that returned player as well as on videoPlayer below.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
                LandLayoutVideo fullPlayer = (LandLayoutVideo) videoPlayer.startWindowFullscreen(VideoPlayLocalActivity.this, true, true);
                fullPlayer.setShareListener(VideoPlayLocalActivity.this);
            }
        });
        videoPlayer.setStandardVideoAllCallBack(new VideoSampleListener() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // Rotation is enabled only here, undoing the setEnable(false) above. Setting
                // isPlay lets onConfigurationChanged react from now on.
                orientationUtils.setEnable(true);
                isPlay = true;
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                // After the fullscreen copy closes, orientation goes back to portrait and the
                // inline player is told to restore itself.
                orientationUtils.backToProtVideo();
                videoPlayer.onQuitFullscreen();
            }
        });
        videoPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // Locking the screen turns rotation off, and unlocking turns it back on.
                orientationUtils.setEnable(!lock);
            }
        });
        videoPlayer.setShareListener(this);
        // The user opened this screen to watch, so playback starts at once.
        videoPlayer.startPlayLogic();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turning the device while playing switches fullscreen, as in VideoInfoActivity.
        if (isPlay && !isPause) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!videoPlayer.isIfCurrentIsFullscreen()) {
                    LandLayoutVideo fullPlayer = (LandLayoutVideo) videoPlayer.startWindowFullscreen(this, true, true);
                    fullPlayer.setShareListener(this);
                }
            } else {
                // Leaving landscape drops fullscreen if it is showing. It then re-enables
                // rotation, whatever the lock or the button had set.
                if (videoPlayer.isIfCurrentIsFullscreen()) {
                    StandardGSYVideoPlayer.backFromWindowFull(this);
                }
                orientationUtils.setEnable(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Guarded because orientationUtils is only assigned in onAfterViews.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        // Back first leaves fullscreen; only a second back closes the screen.
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void back() {
        // The player's back button finishes the screen directly, with no fullscreen check.
        finish();
    }

    @Override
    public void onFav() {
        // 本地播放没有收藏
    }

    @Override
    public void onShare() {
        // 本地播放没有分享
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPause stops rotation from switching fullscreen while the screen is paused.
        isPause = true;
        videoPlayer.onVideoPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        videoPlayer.onVideoResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every player is released through GSYVideoPlayer's static call, then the orientation
        // listener is detached. The null check covers a destroy that happens before onAfterViews
        // ran.
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }
}
