/*
 * A detail-page video player built on StandardGSYVideoPlayer that keeps a fixed width-to-height
 * ratio and adds a preview overlay, favorite and share buttons, a definition switcher and a
 * mobile-data warning. playUrl stores the VideoInfoModel and title, and play() sets up the current
 * URL and the switcher. All clicks go through onClick, which either acts locally, calls the
 * VideoShareListener or passes the click to the base player. onVideoPause and onVideoResume share
 * the isPause flag, and a visible networkLl blocks any resume. startWindowFullscreen copies the
 * URL model and flags into the fullscreen instance so its definition switcher works there.
 */
package com.quadavan.mwbox.video.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.CollectionUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.video.listener.VideoShareListener;
import com.quadavan.mwbox.video.response.VideoInfoModel;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.NetInfoModule;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Description：详情播放器<br>
 */
public class LandLayoutVideo extends StandardGSYVideoPlayer {

    private ImageView startSmall;

    private LinearLayout preview_layout;

    private LinearLayout networkLl;
    private ImageView iv_repeat;
    private TextView tv_repeat;

    private TextView resumeTv;
    private TextView switchSize;

    /**
     * Holds the definition URL list and currentIndex. It is set by playUrl, copied into the
     * fullscreen player, and read by the definition dialog when switching streams.
     */
    private VideoInfoModel videoInfo;

    /**
     * Reassigned each time the definition dialog opens, so it refers only to the most recent
     * dialog's group.
     */
    RadioGroup radioGroup;

    public LandLayoutVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandLayoutVideo(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent spec, and height is derived from it. For example, width 1080
        // gives 1080 / 1.78 = 606.74, plus 0.5 is 607.24, which rounds to 607. Both are then
        // passed as EXACTLY, so the parent's height constraint is ignored.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = Math.round(childWidthSize / 1.78f + 0.5f);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private ImageView favorites;
    private ImageView share;
    private TextView tv_progressbar;
    private ImageView iv_qq;
    private ImageView iv_qzone;
    private ImageView iv_weibo;
    private ImageView iv_weixin;
    private ImageView iv_link;
    private ImageView iv_weixincircle;
    /**
     * isShowView is set when share pauses playback; a later tap on preview_layout resumes only
     * while it is true.
     */
    private boolean isShowView = false;
    private boolean isStart = false;
    /**
     * Set by onVideoPause and cleared by onVideoResume, so onVideoResume restarts the media player
     * only after a pause made through this class.
     */
    private boolean isPause = false;
    private String title;
    private VideoShareListener shareListener;

    @Override
    protected void init(Context context) {
        super.init(context);

        //小视频播放按钮
        startSmall = (ImageView) findViewById(R.id.startSmall);

        //预览
        preview_layout = (LinearLayout) findViewById(R.id.preview_layout);

        //网络提示
        networkLl = (LinearLayout) findViewById(R.id.networkLl);

        // Both layouts chosen by getLayoutId must contain these ids. share, the repeat views and
        // the share icons are dereferenced below without null checks.
        iv_repeat = (ImageView) findViewById(R.id.iv_repeat);
        tv_repeat = (TextView) findViewById(R.id.tv_repeat);

        favorites = (ImageView) findViewById(R.id.favorites);
        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(this);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_qzone = (ImageView) findViewById(R.id.iv_qzone);
        iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_link = (ImageView) findViewById(R.id.iv_link);
        iv_weixincircle = (ImageView) findViewById(R.id.iv_weixincircle);
        switchSize = (TextView) findViewById(R.id.switchSize);
        resumeTv = (TextView) findViewById(R.id.resumeTv);


        // Every one of these views routes to this class's onClick, which decides by view id.
        findViewById(R.id.preview_back).setOnClickListener(this);
        resumeTv.setOnClickListener(this);
        favorites.setOnClickListener(this);
        startSmall.setOnClickListener(this);

        tv_repeat.setOnClickListener(this);
        iv_repeat.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_qzone.setOnClickListener(this);
        iv_weibo.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_weixincircle.setOnClickListener(this);
        iv_link.setOnClickListener(this);
        preview_layout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        // The fullscreen copy inflates the land layout and the inline player inflates the normal
        // one; setupSwitchUrls relies on this to show the switcher only in fullscreen.
        return mIfCurrentIsFullscreen ? R.layout.video_sample_land : R.layout.video_sample_normal;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Branch order matters. Inline back taps go to the listener, while in fullscreen
        // preview_back reuses the base player's back button handling.
        if (!mIfCurrentIsFullscreen && (vid == R.id.back || vid == R.id.preview_back)) {
            if (shareListener != null) {
                shareListener.back();
            }
        } else if (mIfCurrentIsFullscreen && vid == R.id.preview_back) {
            getBackButton().performClick();
        } else if (vid == R.id.startSmall || vid == R.id.iv_repeat|| vid == R.id.tv_repeat) {
            if (preview_layout != null) {
                preview_layout.setVisibility(GONE);
            }
            try {
                mStartButton.performClick();
            } catch (IllegalStateException e) {
            }
        } else if (vid == R.id.favorites) {
            if (shareListener != null) {
                shareListener.onFav();
            }
        } else if (vid == R.id.share) {
            // Nothing happens without a listener; otherwise playback pauses and the flag lets a
            // tap on the overlay resume it.
            if (shareListener != null) {
                isShowView = true;
                shareListener.onShare();
                onVideoPause();
            }
        } else if (vid == R.id.preview_layout) {
            // Overlay taps do nothing unless share paused playback. After completion the tap does
            // not resume, and isShowView stays true.
            if (!isShowView) return;
            if (mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
                isShowView = false;
                onVideoResume();

            }
        } else if (vid == R.id.resumeTv) {
            // The warning must be hidden first because onVideoResume returns early while it is
            // visible. Forcing PAUSE lets the restart branch in onVideoResume run.
            networkLl.setVisibility(GONE);
            mCurrentState = CURRENT_STATE_PAUSE;
            onVideoResume();
        } else {
            // Any other id goes to the base player, with IllegalStateException swallowed.
            try {
                super.onClick(v);
            } catch (IllegalStateException e) {

            }

        }

    }

    @Override
    public void onVideoPause() {
        try {
            super.onVideoPause();
        } catch (Exception e) {

        }
        // Set even if the base pause threw, so the next resume still tries to restart.
        isPause = true;
        // A player still preparing cannot simply pause, so it is released and the timer and
        // controls are cleared instead.
        if (GSYVideoManager.instance().getMediaPlayer() != null && mCurrentState == CURRENT_STATE_PREPAREING) {
            GSYVideoManager.instance().releaseMediaPlayer();
            cancelProgressTimer();
            hideAllWidget();
        }
    }

    @Override
    public void onVideoResume() {
        // While the mobile-data warning shows, nothing resumes, including the restart below.
        if (networkLl.getVisibility() == View.VISIBLE)
            return;
        try {
            super.onVideoResume();
        } catch (Exception e) {
        }

        // After the base resume, a player left in PAUSE by our own pause is started directly and
        // the UI is moved to PLAYING.
        if (isPause && GSYVideoManager.instance().getMediaPlayer() != null && mCurrentState == CURRENT_STATE_PAUSE) {
            GSYVideoManager.instance().getMediaPlayer().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
        // Cleared on every call, so a second resume without a pause in between does not restart.
        isPause = false;
    }

    /**
     * ui设置
     */
    @Override
    protected void updateStartImage() {
        // The cast requires mStartButton to be an ImageView in both layouts.
        ImageView imageView = (ImageView) mStartButton;
        // startSmall shows pause only while playing. The large start button is hidden while
        // playing and shown on error or pause, and other states leave its visibility unchanged.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            startSmall.setImageResource(R.mipmap.video_pause_normal);
            imageView.setVisibility(View.GONE);

        } else if (mCurrentState == CURRENT_STATE_ERROR) {
            imageView.setVisibility(View.VISIBLE);
            startSmall.setImageResource(R.mipmap.video_play_normal);
        } else {
            startSmall.setImageResource(R.mipmap.video_play_normal);
        }
        // Any state change hides the preview overlay.
        preview_layout.setVisibility(GONE);

        if (mCurrentState == CURRENT_STATE_PAUSE) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getShrinkImageRes() {
        // A value of -1 means no custom shrink icon was set, so the bundled one is used.
        return mShrinkImageRes == -1 ? R.mipmap.video_shrink : mShrinkImageRes;
    }

    @Override
    public int getEnlargeImageRes() {
        return mEnlargeImageRes == -1 ? R.mipmap.video_enlarge : mEnlargeImageRes;
    }

    /********************************* 以下为视频手势操作相关控制逻辑 ************************************/
    @Override
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        // The dialog is built once and reused. It is sized to the player at creation time and
        // top-aligned, and its flags stop it from taking focus or touches so the swipe keeps
        // reaching the player.
        if (mProgressDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_dialog, null);
            tv_progressbar = (TextView) localView.findViewById(R.id.tv_progressbar);
            mDialogSeekTime = ((TextView) localView.findViewById(R.id.tv_current));
            mDialogTotalTime = ((TextView) localView.findViewById(R.id.tv_duration));
            mDialogIcon = ((ImageView) localView.findViewById(R.id.duration_image_tip));
            this.mProgressDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
            this.mProgressDialog.setContentView(localView);
            this.mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            this.mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            this.mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            this.mProgressDialog.getWindow().setLayout(getWidth(), getHeight());
            WindowManager.LayoutParams localLayoutParams = this.mProgressDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            this.mProgressDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mDialogSeekTime.setText(seekTime);
        mDialogTotalTime.setText(" / " + totalTime);
        // t is the seek target minus the current position in ms, and t / 1000 truncates toward
        // zero before abs. For example, target 65000 and current 40000 give "快进25秒", and target
        // 30000 and current 40000 give 10 seconds back.
        int t = seekTimePosition - getCurrentPositionWhenPlaying();
        // The sign of deltaX picks the wording and icon, and a deltaX of 0 counts as backward. At
        // a target of 0 the label keeps its previous text.
        if (deltaX > 0) {
            if (seekTimePosition > 0)
                tv_progressbar.setText(String.format("快进%d秒", Math.abs(t / 1000)));
            mDialogIcon.setBackgroundResource(R.mipmap.video_forward_icon);
        } else {
            if (seekTimePosition > 0)
                tv_progressbar.setText(String.format("快退%d秒", Math.abs(t / 1000)));
            mDialogIcon.setBackgroundResource(R.mipmap.video_backward_icon);
        }
    }

    @Override
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        super.showVolumeDialog(deltaY, volumePercent);
        // Runs after the base class has shown mVolumeDialog and moves it to offset 0,0 in its
        // window.
        WindowManager.LayoutParams localLayoutParams = this.mVolumeDialog.getWindow().getAttributes();
        localLayoutParams.x = 0;
        localLayoutParams.y = 0;
        this.mVolumeDialog.getWindow().setAttributes(localLayoutParams);
    }

    @Override
    protected void showBrightnessDialog(float percent) {
        super.showBrightnessDialog(percent);
        // Same repositioning as the volume dialog, applied to the brightness dialog created by the
        // base call.
        WindowManager.LayoutParams localLayoutParams = this.mBrightnessDialog.getWindow().getAttributes();
        localLayoutParams.x = 0;
        localLayoutParams.y = 0;
        this.mBrightnessDialog.getWindow().setAttributes(localLayoutParams);
    }

    public void setShareListener(VideoShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setThumbUrl(String thumbUrl) {
        // Each call inflates a new drawee view and hands it to the base player as the thumbnail.
        SimpleDraweeView thumbSdv = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.video_thumb, null);
        thumbSdv.setImageURI(thumbUrl);
        setThumbImageView(thumbSdv);
    }

    public void playUrl(VideoInfoModel videoInfo, String title) {
        this.videoInfo = videoInfo;
        this.title = title;
        // currentIndex is reset to the default, discarding any earlier definition choice.
        videoInfo.currentIndex = videoInfo.getDefaultIndex();
        play();
    }

    private void play() {
        // The previous playback is released before setUp; caching is off for this URL.
        release();
        setUp(videoInfo.getCurrentUrl(), false, null, title);
        // On the inline player this hides the switcher, because its layout is the normal one.
        setupSwitchUrls(videoInfo);
        mBackButton.setVisibility(View.VISIBLE);
        isStart = true;
    }

    public void onQuitFullscreen() {
        mBackButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置清晰度，点击事件
     *
     * @param videoInfo 播放地址实体
     */
    void setupSwitchUrls(VideoInfoModel videoInfo) {
        // The switcher is hidden and its listener cleared first, so a model without URLs leaves no
        // stale button.
        if (videoInfo == null || switchSize == null) return;

        switchSize.setVisibility(View.GONE);
        switchSize.setOnClickListener(null);

        // Shown only outside the normal layout and only with a non-empty URL list. len is fixed
        // when the listener is built.
        if (getLayoutId() != R.layout.video_sample_normal && !CollectionUtils.isEmpty(videoInfo.videoUrls)) {
            final int len = videoInfo.videoUrls.size();
            // Entering fullscreen also passes through here, so currentIndex returns to the default
            // and the label shows that definition.
            videoInfo.currentIndex = videoInfo.getDefaultIndex();
            if (videoInfo.getCurrentVideoInfo() != null) {
                switchSize.setText(videoInfo.getCurrentVideoInfo().definition);
                switchSize.setVisibility(View.VISIBLE);
            }

            // 这里开始将要显示的数据放进去
            switchSize.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback pauses while the dialog is open, and the dismiss listener resumes
                    // it.
                    onVideoPause();
                    final Dialog dialog = new Dialog(v.getContext(), R.style.videoinfo_full_dialog);
                    dialog.setContentView(R.layout.video_definition_dialog);
                    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                    p.gravity = Gravity.END;
                    p.height = WindowManager.LayoutParams.MATCH_PARENT;
                    dialog.getWindow().setAttributes(p);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onVideoResume();
                        }
                    });
                    dialog.show();
                    radioGroup = (RadioGroup) dialog.findViewById(R.id.content);
                    // The listener is detached before the group is rebuilt and checked, so filling
                    // it does not trigger a stream switch.
                    radioGroup.setOnCheckedChangeListener(null);
                    radioGroup.removeAllViews();
                    for (int i = 0; i < len; i++) {
                        VideoInfoModel.VideoUrlInfo url = videoInfo.videoUrls.get(i);
                        String rate = url.definition;
                        RadioButton radioButton = new RadioButton(getContext());
                        // The view id equals the list index, which lets the checked id map back to
                        // videoUrls and currentIndex.
                        radioButton.setId(i);
                        radioButton.setText(rate);
                        radioButton.setTextColor(getResources().getColorStateList(R.color.video_follow_color));
                        radioButton.setTextSize(15);
                        radioButton.setTag(videoInfo);
                        radioButton.setGravity(Gravity.CENTER);
                        // An empty StateListDrawable hides the radio circle. The current item is
                        // marked instead by the select_definition icon and an 11dp left margin.
                        radioButton.setButtonDrawable(new StateListDrawable());
                        radioButton.setBackgroundResource(0);
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(-2, -2);
                        // Items are spaced 50dp apart, with no margin after the last one.
                        if (i != len - 1) params.bottomMargin = UIUtils.dip2px(50);
                        if (i == videoInfo.currentIndex) {
                            params.leftMargin = UIUtils.dip2px(11);
                            radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_definition, 0);
                            radioButton.setCompoundDrawablePadding(UIUtils.dip2px(10));
                        }
                        radioGroup.addView(radioButton, params);
                    }

                    // The current index is checked before the listener is attached, so the initial
                    // check does not switch streams.
                    radioGroup.clearCheck();
                    radioGroup.check(videoInfo.currentIndex);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // -1 is what clearCheck reports; it is ignored.
                            if (checkedId != -1) {
                                RadioButton selectRadioButton = (RadioButton) group.findViewById(checkedId);
                                switchSize.setText(selectRadioButton.getText().toString());
                                selectRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_definition, 0);
                                selectRadioButton.setCompoundDrawablePadding(UIUtils.dip2px(10));
                                // The index is updated and the dialog dismissed only when a media
                                // player exists; otherwise only the label and icon change.
                                if (GSYVideoManager.instance().getMediaPlayer() != null) {
                                    VideoInfoModel videoInfo = (VideoInfoModel) selectRadioButton.getTag();
                                    videoInfo.currentIndex = selectRadioButton.getId();
                                    // The position is read before release so the new stream can
                                    // resume at the same point.
                                    final long currentPosition = getCurrentPositionWhenPlaying();
                                    GSYVideoManager.instance().releaseMediaPlayer();
                                    cancelProgressTimer();
                                    hideAllWidget();
                                    // After 500 ms the new URL is set up with the existing cache
                                    // settings, the saved position is applied as the start seek,
                                    // and playback starts with the controls hidden.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setUp(videoInfo.getCurrentUrl(), mCache, mCachePath, title);
                                            setSeekOnStart(currentPosition);
                                            startPlayLogic();
                                            // 隐藏所有控件
                                            cancelProgressTimer();
                                            hideAllWidget();
                                        }
                                    }, 500);
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 更新 收藏按钮状态
     *
     * @param value 是否选中
     */
    public void updateFavoriteView(boolean value) {
        // The favorites view's selected state drives which icon it shows.
        if (favorites != null)
            favorites.setSelected(value);
    }

    /**
     * Copied into the fullscreen player; nothing else here changes it.
     */
    private int mSourcePosition = 0;

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The cast assumes the base class creates the fullscreen player as this class. The copied
        // videoInfo lets setupSwitchUrls show the switcher in the land layout.
        LandLayoutVideo player = (LandLayoutVideo) super.startWindowFullscreen(context, actionBar, statusBar);
        if (player != null) {
            player.mSourcePosition = this.mSourcePosition;
            player.videoInfo = this.videoInfo;
            player.isStart = isStart;
            player.setupSwitchUrls(videoInfo);
        }
        return player;
    }

    @Override
    protected void createNetWorkState() {

        // The module is created once. The initial type is stored below so the first callback has
        // something to compare against.
        if (mNetInfoModule == null) {
            mNetInfoModule = new NetInfoModule(getActivityContext().getApplicationContext(), new NetInfoModule.NetChangeListener() {
                @Override
                public void changed(String state) {
                    // NONE and UNKNOWN return before mNetSate is updated. Wifi to none and back to
                    // wifi is therefore seen as no change.
                    if ("NONE".equals(state) || "UNKNOWN".equals(state)) {
                        return;
                    }
                    // Only a real change between network types acts.
                    if (!mNetSate.equals(state)) {
                        Debuger.printfError("******* change network state ******* " + state);
                        mNetChanged = true;
                        // Switching to mobile data leaves fullscreen, pauses, and shows the
                        // warning. The warning blocks resume until resumeTv is tapped or another
                        // network returns.
                        if ("MOBILE".equals(state)) {
                            GSYBaseVideoPlayer.backFromWindowFull(getContext());
                            onVideoPause();
                            networkLl.setVisibility(View.VISIBLE);
                        } else {
                            // The warning is hidden before resuming, since onVideoResume refuses
                            // while it is visible.
                            networkLl.setVisibility(View.GONE);
                            onVideoResume();
                        }
                    }
                    // Saved after handling so the next callback compares against this type.
                    mNetSate = state;
                }
            });
            mNetSate = mNetInfoModule.getCurrentConnectionType();
        }
    }

}
