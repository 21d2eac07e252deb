// Stand-in for GSYVideoPlayer: the controls found in the subclass's layout by id name (start, back,
// fullscreen, title, thumb, layout_top, layout_bottom, loading, current) and the play state.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.NetInfoModule;

import java.io.File;
import java.util.Locale;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer implements View.OnClickListener {

    protected View mStartButton;
    protected View mBackButton;
    protected View mFullscreenButton;
    protected TextView mTitleTextView;
    protected ViewGroup mThumbImageViewLayout;
    protected View mTopContainer;
    protected View mBottomContainer;
    protected View mLoadingProgressBar;
    protected TextView mCurrentTimeTextView;

    protected int mShrinkImageRes = -1;
    protected int mEnlargeImageRes = -1;

    protected NetInfoModule mNetInfoModule;
    protected String mNetSate = "NORMAL";
    protected boolean mNetChanged;

    private boolean mNeedShowWifiTip;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentTimeTextView != null) {
                mCurrentTimeTextView.setText(stringForTime(getCurrentPositionWhenPlaying()));
            }
            // Each second only the current-time text is refreshed, whereas the library's player
            // also updates its seek bar and total-time text.
            postDelayed(this, 1000);
        }
    };

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 填入 getLayoutId() 的布局，找出控件 */
    protected void init(Context context) {
        // Controls are found by id name, looked up at runtime in the app's package, where the
        // library uses its own fixed ids. A name that the layout does not define leaves that field
        // null, which is why every use below checks for null.
        View.inflate(context, getLayoutId(), this);
        mStartButton = findControl("start");
        mBackButton = findControl("back");
        mFullscreenButton = findControl("fullscreen");
        mTitleTextView = (TextView) findControl("title");
        mThumbImageViewLayout = (ViewGroup) findControl("thumb");
        mTopContainer = findControl("layout_top");
        mBottomContainer = findControl("layout_bottom");
        mLoadingProgressBar = findControl("loading");
        mCurrentTimeTextView = (TextView) findControl("current");

        if (mStartButton != null) {
            mStartButton.setOnClickListener(this);
        }
        if (mBackButton != null) {
            mBackButton.setOnClickListener(this);
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.setOnClickListener(this);
            int res = mIfCurrentIsFullscreen ? getShrinkImageRes() : getEnlargeImageRes();
            if (res > 0 && mFullscreenButton instanceof ImageView) {
                ((ImageView) mFullscreenButton).setImageResource(res);
            }
        }
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(GONE);
        }
    }

    protected View findControl(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    public int getShrinkImageRes() {
        return mShrinkImageRes;
    }

    public int getEnlargeImageRes() {
        return mEnlargeImageRes;
    }

    public View getBackButton() {
        return mBackButton;
    }

    public View getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    /** 非 wifi 时开始播放前先询问 */
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    /**
     * @param cacheWithPlay 边播边缓存（这里只记下）
     * @param cachePath     缓存目录
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        if (GSYVideoManager.instance().listener() == this) {
            GSYVideoManager.instance().releaseMediaPlayer();
        }
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mFullscreenButton) {
            if (mIfCurrentIsFullscreen) {
                backFromWindowFull(getContext());
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
        } else if (v == mBackButton) {
            if (mIfCurrentIsFullscreen) {
                backFromWindowFull(getContext());
            }
        }
    }

    /** 开始按钮：未播放则开始，播放中暂停，暂停中继续 */
    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartError(mUrl, mTitle);
            }
            return;
        }
        GSYVideoManager.Player player = ownPlayer();
        if (mCurrentState == CURRENT_STATE_PLAYING && player != null) {
            player.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else if (mCurrentState == CURRENT_STATE_PAUSE && player != null) {
            player.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            if (mNeedShowWifiTip && !isWifi()) {
                new AlertDialog.Builder(getActivityContext())
                        .setMessage("当前非wifi网络，是否继续播放？")
                        .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startButtonLogic();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                startButtonLogic();
            }
        }
    }

    private void startButtonLogic() {
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onClickStartIcon(mUrl, mTitle);
        }
        startPlayLogic();
    }

    /** 准备并开始播放 mUrl，从 setSeekOnStart 的位置开始 */
    public void startPlayLogic() {
        final GSYVideoManager manager = GSYVideoManager.instance();
        GSYBaseVideoPlayer old = manager.listener();
        if (old != null && old != this) {
            old.setStateAndUi(CURRENT_STATE_NORMAL);
        }
        final GSYVideoManager.Player player = manager.prepare(this);
        createNetWorkState();
        if (mNetInfoModule != null) {
            mNetInfoModule.onHostResume();
        }
        setStateAndUi(CURRENT_STATE_PREPAREING);
        post(new Runnable() {
            @Override
            public void run() {
                if (manager.getMediaPlayer() != player || manager.listener() != GSYVideoPlayer.this
                        || mCurrentState != CURRENT_STATE_PREPAREING) {
                    return;
                }
                if (mSeekOnStart > 0) {
                    player.seekTo(mSeekOnStart);
                    mSeekOnStart = 0;
                }
                player.start();
                setStateAndUi(CURRENT_STATE_PLAYING);
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onPrepared(mUrl, mTitle);
                }
            }
        });
    }

    public void onVideoPause() {
        GSYVideoManager.Player player = ownPlayer();
        if (mCurrentState == CURRENT_STATE_PLAYING && player != null) {
            player.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        GSYVideoManager.Player player = ownPlayer();
        if (mCurrentState == CURRENT_STATE_PAUSE && player != null) {
            player.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** 释放本播放器的播放 */
    public void release() {
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.listener() == this) {
            manager.releaseMediaPlayer();
            manager.setListener(null);
        }
        if (mNetInfoModule != null) {
            mNetInfoModule.onHostPause();
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public static void releaseAllVideos() {
        GSYVideoManager manager = GSYVideoManager.instance();
        GSYBaseVideoPlayer listener = manager.listener();
        manager.releaseMediaPlayer();
        manager.setListener(null);
        if (listener != null) {
            listener.setStateAndUi(CURRENT_STATE_NORMAL);
        }
    }

    /** 毫秒 */
    public int getCurrentPositionWhenPlaying() {
        GSYVideoManager.Player player = ownPlayer();
        if (player != null && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (state == CURRENT_STATE_PLAYING) {
            cancelProgressTimer();
            post(progressTask);
        } else {
            cancelProgressTimer();
        }
        if (state == CURRENT_STATE_ERROR && ownPlayer() != null) {
            GSYVideoManager.instance().releaseMediaPlayer();
        }
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(state == CURRENT_STATE_PREPAREING ? VISIBLE : GONE);
        }
        if (mThumbImageViewLayout != null) {
            boolean showThumb = state != CURRENT_STATE_PLAYING && state != CURRENT_STATE_PAUSE;
            mThumbImageViewLayout.setVisibility(showThumb ? VISIBLE : INVISIBLE);
        }
        if (state == CURRENT_STATE_NORMAL && mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(stringForTime(0));
        }
        updateStartImage();
    }

    /** 按 mCurrentState 显示开始按钮 */
    protected void updateStartImage() {
        if (mStartButton != null) {
            mStartButton.setVisibility(mCurrentState == CURRENT_STATE_PLAYING
                    || mCurrentState == CURRENT_STATE_PREPAREING ? INVISIBLE : VISIBLE);
        }
    }

    protected void cancelProgressTimer() {
        removeCallbacks(progressTask);
    }

    protected void hideAllWidget() {
        setWidgetsVisibility(INVISIBLE);
    }

    /** 点一下画面：控件显示/隐藏 */
    protected void toggleWidgets() {
        // The controls stay as toggled, since nothing hides them again after a delay, unlike the
        // library, which starts a timer to dismiss them.
        View probe = mTopContainer != null ? mTopContainer : mStartButton;
        setWidgetsVisibility(probe != null && probe.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
    }

    private void setWidgetsVisibility(int visibility) {
        if (mTopContainer != null) {
            mTopContainer.setVisibility(visibility);
        }
        if (mBottomContainer != null) {
            mBottomContainer.setVisibility(visibility);
        }
        if (mStartButton != null) {
            mStartButton.setVisibility(visibility);
        }
    }

    /** 建网络状态监听，网络类型变了记下 */
    protected void createNetWorkState() {
        if (mNetInfoModule == null) {
            mNetInfoModule = new NetInfoModule(getActivityContext().getApplicationContext(), new NetInfoModule.NetChangeListener() {
                @Override
                public void changed(String state) {
                    if (!mNetSate.equals(state)) {
                        mNetChanged = true;
                    }
                    mNetSate = state;
                }
            });
            mNetSate = mNetInfoModule.getCurrentConnectionType();
        }
    }

    public Context getActivityContext() {
        Activity activity = scanForActivity(getContext());
        return activity != null ? activity : getContext();
    }

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        GSYVideoPlayer f = (GSYVideoPlayer) from;
        GSYVideoPlayer t = (GSYVideoPlayer) to;
        f.cancelProgressTimer();
        t.mNeedShowWifiTip = f.mNeedShowWifiTip;
        if (t.mTitleTextView != null) {
            t.mTitleTextView.setText(t.mTitle);
        }
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.listener() == f) {
            manager.setListener(t);
        }
        t.setStateAndUi(f.mCurrentState);
    }

    private GSYVideoManager.Player ownPlayer() {
        GSYVideoManager manager = GSYVideoManager.instance();
        return manager.listener() == this ? manager.getMediaPlayer() : null;
    }

    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static String stringForTime(int timeMs) {
        int seconds = timeMs / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
