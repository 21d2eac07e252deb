/*
 * Customises a GSYVideoPlayer standard player with its own normal and landscape layouts, a small
 * play button, a seek-progress dialog and a definition switcher. Playback starts either from a
 * bare URL, which resumes at the position it captured after a short delay, or from a
 * VideoInfoModel whose default definition is chosen and then played through play(). In the
 * landscape layout the switchSize label opens a dialog listing each definition. Picking one stores
 * its index in the model, releases the player and restarts the new URL at the saved position.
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
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.video.listener.VideoShareListener;
import com.quadavan.mwbox.video.response.VideoInfoModel;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class FullLayoutVideo extends StandardGSYVideoPlayer {
    /**
     * 视频信息
     */
    private String title;
    /**
     * Set by playUrl(VideoInfoModel, String) and read by play(); its currentIndex decides which
     * URL is played.
     */
    private VideoInfoModel videoInfo;

    /**
     * Mirrors the main start button: updateStartImage swaps its play and pause icon, and onClick
     * forwards its clicks to mStartButton.
     */
    private ImageView startSmall;
    private TextView tv_progressbar;

    private LinearLayout preview_layout;
    private ImageView iv_repeat;
    private TextView tv_repeat;

    private ImageView favorites;//收藏
    private ImageView share;//分享

    private ImageView iv_qq;//QQ
    private ImageView iv_qzone;//QQ空间
    private ImageView iv_weibo;//微博
    private ImageView iv_weixin;//微信
    private ImageView iv_weixincircle;//微信
    private ImageView iv_link;//链接

    //切换清晰度
    private TextView switchSize;
    /**
     * Rebuilt each time the definition dialog opens; it holds one RadioButton per definition, and
     * each button's id is that definition's index in videoUrls.
     */
    RadioGroup radioGroup;
    //重播
    private TextView resumeTv;
    /**
     * Gets back() for back and preview-back clicks outside fullscreen; while it is null those
     * clicks do nothing.
     */
    private VideoShareListener shareListener;

    public FullLayoutVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public FullLayoutVideo(Context context) {
        super(context);
    }

    public FullLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each view looked up here is used at once, so every id must exist in whichever layout
     * getLayoutId picked. The switch, preview, share, favorite and fullscreen controls start
     * hidden, and the title starts visible.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        startSmall = (ImageView) findViewById(R.id.startSmall);
        preview_layout = (LinearLayout) findViewById(R.id.preview_layout);

        iv_repeat = (ImageView) findViewById(R.id.iv_repeat);
        tv_repeat = (TextView) findViewById(R.id.tv_repeat);
        favorites = (ImageView) findViewById(R.id.favorites);
        share = (ImageView) findViewById(R.id.share);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_qzone = (ImageView) findViewById(R.id.iv_qzone);
        iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_link = (ImageView) findViewById(R.id.iv_link);
        iv_weixincircle = (ImageView) findViewById(R.id.iv_weixincircle);
        switchSize = (TextView) findViewById(R.id.switchSize);
        resumeTv = (TextView) findViewById(R.id.resumeTv);

        findViewById(R.id.preview_back).setOnClickListener(this);
        resumeTv.setOnClickListener(this);
        favorites.setOnClickListener(this);
        share.setOnClickListener(this);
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

        switchSize.setVisibility(GONE);
        preview_layout.setVisibility(View.GONE);
        getTitleTextView().setVisibility(View.VISIBLE);
        share.setVisibility(View.GONE);
        favorites.setVisibility(GONE);
        getFullscreenButton().setVisibility(GONE);
    }

    /**
     * Fullscreen instances inflate the landscape layout and the rest inflate the normal one;
     * setupSwitchUrls checks this id and shows the definition switch only outside the normal
     * layout.
     */
    @Override
    public int getLayoutId() {
        return mIfCurrentIsFullscreen ?R.layout.video_sample_land : R.layout.video_sample_normal;
    }


    public void setShareListener(VideoShareListener listener) {
        shareListener = listener;
    }

    /**
     * Outside fullscreen, back and preview-back go to shareListener, and in fullscreen
     * preview-back reuses the back button's click. startSmall and both repeat controls act as the
     * main start button, and every other id falls to the base handler.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (!mIfCurrentIsFullscreen && (i == R.id.back || i == R.id.preview_back)) {
            if(shareListener!=null){
                shareListener.back();
            }
        }else if (mIfCurrentIsFullscreen && i == R.id.preview_back) {
            getBackButton().performClick();
        }else if (i == R.id.startSmall || i==R.id.iv_repeat || i==R.id.tv_repeat) {
            mStartButton.performClick();
        }else {
            super.onClick(v);
        }
    }

    /**
     * Playing hides the large start button and shows pause on startSmall, and error shows the
     * large button. Other states only reset startSmall to play. The preview layout is hidden on
     * every call, and pause shows the large button again after the branches run.
     */
    @Override
    protected void updateStartImage() {
        ImageView imageView = (ImageView) mStartButton;
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            startSmall.setImageResource(R.mipmap.video_pause_normal);
            imageView.setVisibility(GONE);
        } else if (mCurrentState == CURRENT_STATE_ERROR) {
            imageView.setVisibility(VISIBLE);
            startSmall.setImageResource(R.mipmap.video_play_normal);
        } else {
            startSmall.setImageResource(R.mipmap.video_play_normal);
        }

        preview_layout.setVisibility(GONE);
        if(mCurrentState == CURRENT_STATE_PAUSE){
            imageView.setVisibility(VISIBLE);
        }
    }

    /**
     * -1 means no custom resource was set, so the bundled icon is used; getEnlargeImageRes below
     * follows the same rule.
     */
    @Override
    public int getShrinkImageRes() {
        return mShrinkImageRes == -1 ? R.mipmap.video_shrink : mShrinkImageRes;
    }

    @Override
    public int getEnlargeImageRes() {
        return mEnlargeImageRes == -1 ? R.mipmap.video_enlarge : mEnlargeImageRes;
    }

    /**
     * The dialog is built once, on the first call, sized to this view and anchored at the top. Its
     * window flags stop it from taking focus or touches, so the seek gesture keeps reaching the
     * player. Later calls only show it if hidden and refresh its texts and icon.
     */
    @Override
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        if (mProgressDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_dialog, null);
            tv_progressbar = (TextView) localView.findViewById(R.id.tv_progressbar);
            mDialogSeekTime = ((TextView) localView.findViewById(R.id.tv_current));
            mDialogTotalTime = ((TextView) localView.findViewById(R.id.tv_duration));
            mDialogIcon = ((ImageView) localView.findViewById(R.id.duration_image_tip));
            mProgressDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
            mProgressDialog.setContentView(localView);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mProgressDialog.getWindow().setLayout(this.getWidth(), this.getHeight());
            WindowManager.LayoutParams localLayoutParams = this.mProgressDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = this.getWidth();
            localLayoutParams.height = this.getHeight();
            mProgressDialog.getWindow().setAttributes(localLayoutParams);
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mDialogSeekTime.setText(seekTime);
        mDialogTotalTime.setText(" / " +totalTime);

        // Seek offset in ms from the playing position: seeking to 95000 from 80000 gives t =
        // 15000, and the text reports 15 seconds. The text keeps its old value when
        // seekTimePosition is 0 or less.
        int t = seekTimePosition - getCurrentPositionWhenPlaying();

        // The sign of deltaX picks the direction: positive uses the forward text and icon, and
        // zero or negative uses the backward ones.
        if (deltaX > 0) {
            if (seekTimePosition > 0) {
                tv_progressbar.setText(String.format("快进%d秒", Math.abs(t/1000)));
            }
            mDialogIcon.setBackgroundResource(R.mipmap.video_forward_icon);
        } else {
            if (seekTimePosition > 0) {
                tv_progressbar.setText(String.format("快退%d秒", Math.abs(t/1000)));
            }
            mDialogIcon.setBackgroundResource(R.mipmap.video_backward_icon);
        }
    }

    /**
     * The base call builds and shows the dialog; then its window x and y offsets are set to 0.
     * showBrightnessDialog below does the same for the brightness dialog.
     */
    @Override
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        super.showVolumeDialog(deltaY, volumePercent);
        WindowManager.LayoutParams localLayoutParams = mVolumeDialog.getWindow().getAttributes();
        localLayoutParams.x = 0;
        localLayoutParams.y = 0;
        mVolumeDialog.getWindow().setAttributes(localLayoutParams);
    }

    @Override
    protected void showBrightnessDialog(float percent) {
        super.showBrightnessDialog(percent);
        WindowManager.LayoutParams localLayoutParams = mBrightnessDialog.getWindow().getAttributes();
        localLayoutParams.x = 0;
        localLayoutParams.y = 0;
        mBrightnessDialog.getWindow().setAttributes(localLayoutParams);
    }
    /**
     * Each call inflates a new Fresco drawee from video_thumb, loads url into it and installs it
     * as the thumbnail view.
     */
    public void setThumbUrl(String url){
        SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.video_thumb, null);

        imageView.setImageURI(url);
        setThumbImageView(imageView);
    }
    public void playUrl(String url, final String title){


        // The position is read before setUp replaces the source, so the new URL resumes where the
        // old one stood; at 42000 ms the restart seeks to 42000.
        final long currentPosition = getCurrentPositionWhenPlaying();


        setUp(url, false, null, title);
        mBackButton.setVisibility(View.VISIBLE);

        // The seek and start are posted to run 300 ms later on this view's queue, after setUp has
        // returned.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setSeekOnStart(currentPosition);
                startPlayLogic();
            }
        }, 300);

    }


    /**
     * videoInfo is dereferenced here, so it must be non-null. currentIndex is reset to the flagged
     * default, so any definition picked earlier is dropped.
     */
    public void playUrl(VideoInfoModel videoInfo, String title) {
        this.videoInfo = videoInfo;
        this.title = title;
        videoInfo.currentIndex = videoInfo.getDefaultIndex();

        play();
    }

    /**
     * Releases any current playback before setting up the current definition's URL, then rebuilds
     * the definition switch. With no network it does not start, and it calls
     * mNetInfoModule.onHostResume when that module exists.
     */
    private void play() {
        release();
        setUp(videoInfo.getCurrentUrl(), false, null, title);
        setupSwitchUrls(videoInfo);
        mBackButton.setVisibility(View.VISIBLE);

        if(NetworkUtils.isAvailable()){
            clickStartIcon();
        }else{
            if(mNetInfoModule!=null){
                mNetInfoModule.onHostResume();
            }
        }
    }
    /**
     * After the null checks the switch is hidden and loses its listener, so no listener from an
     * earlier video remains. It stays hidden in the normal layout or when there are no
     * definitions.
     */
    void setupSwitchUrls(final VideoInfoModel videoInfo) {
        if(videoInfo== null || switchSize == null){
            return;
        }
        switchSize.setVisibility(GONE);
        switchSize.setOnClickListener(null);

        if(getLayoutId() == R.layout.video_sample_normal || CollectionUtils.isEmpty(videoInfo.videoUrls)){
            return;
        }

        // len is read once here, so the dialog builds rows for the list size at setup time.
        final int len = videoInfo.videoUrls.size();
        // Resets the selection to the default on every setup, including each call from play().
        videoInfo.currentIndex = videoInfo.getDefaultIndex();

        if (videoInfo.getCurrentVideoInfo() !=null){

            switchSize.setText(videoInfo.getCurrentVideoInfo().definition);
            switchSize.setVisibility(VISIBLE);
        }
        switchSize.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pauses while the dialog is open; the dismiss listener resumes playback however
                // the dialog closes.
                onVideoPause();

                final Dialog dialog = new Dialog(v.getContext(), R.style.videoinfo_full_dialog);

                dialog.setContentView(R.layout.video_definition_dialog);

                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                p.gravity = 0x800005;
                p.height = -1;
                dialog.getWindow().setAttributes(p);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onVideoResume();
                    }
                });
                dialog.show();

                // The old listener and rows are removed before the new rows are added.
                radioGroup = (RadioGroup) dialog.findViewById(R.id.content);
                //清理
                radioGroup.setOnCheckedChangeListener(null);
                radioGroup.removeAllViews();
                int i = 0;

                while (i< len){
                    final VideoInfoModel.VideoUrlInfo url = videoInfo.videoUrls.get(i);
                    String rate = url.definition;
                    RadioButton radioButton = new RadioButton(getContext());
                    // The button's id is its index, which the listener later writes back as
                    // currentIndex; the tag carries the model itself.
                    radioButton.setId(i);
                    radioButton.setText(rate);
                    radioButton.setTextColor(getResources().getColorStateList(R.color.video_follow_color));
                    radioButton.setTextSize(15);
                    radioButton.setTag(videoInfo);
                    radioButton.setGravity(Gravity.CENTER);
                    radioButton.setButtonDrawable(new StateListDrawable());
                    radioButton.setBackgroundResource(0);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

                    // Every row but the last gets a 50dp bottom gap, and the current row also gets
                    // an 11dp left margin and the selection mark on its right.
                    if (i != len-1){
                        params.bottomMargin= UIUtils.dip2px(50);
                    }
                    if (i == videoInfo.currentIndex) {
                        params.leftMargin = UIUtils.dip2px(11);
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_definition, 0);
                        radioButton.setCompoundDrawablePadding(UIUtils.dip2px(10));
                    }
                    radioGroup.addView(radioButton, params);
                    i++;
                }
                // The current row is checked before the listener is attached, so this first
                // selection does not trigger a switch.
                radioGroup.clearCheck();
                radioGroup.check(videoInfo.currentIndex);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId is -1 when the group is cleared, so only a real selection
                        // reaches the switch.
                        if (checkedId != -1) {

                            RadioButton selectRadioButton = (RadioButton) group.findViewById(checkedId);

                            switchSize.setText(selectRadioButton.getText().toString());
                            selectRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_definition, 0);
                            selectRadioButton.setCompoundDrawablePadding(UIUtils.dip2px(10));

                            // The switch runs only when a media player exists; otherwise the label
                            // and mark change, but the index stays the same and the dialog stays
                            // open.
                            if (GSYVideoManager.instance().getMediaPlayer() != null) {
                                final VideoInfoModel videoInfoModel = (VideoInfoModel) selectRadioButton.getTag();
                                videoInfoModel.currentIndex = selectRadioButton.getId();


                                // The position is read before the player is released. After 500 ms
                                // the new definition is set up with the base player's mCache and
                                // mCachePath and seeks there, so switching at 30000 ms restarts
                                // the new URL at 30000 ms.
                                final long currentPosition = getCurrentPositionWhenPlaying();

                                // The shared player is released, the progress timer stopped and
                                // the widgets hidden before the delayed setUp; the timer and
                                // widget calls run again after the start.
                                GSYVideoManager.instance().releaseMediaPlayer();
                                cancelProgressTimer();
                                hideAllWidget();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setUp(videoInfoModel.getCurrentUrl(), mCache, mCachePath, title);
                                        setSeekOnStart(currentPosition);
                                        startPlayLogic();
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

    /**
     * Shows the back button again after leaving fullscreen, as play and playUrl also do.
     */
    public void onQuitFullscreen() {
        mBackButton.setVisibility(View.VISIBLE);
    }

    /**
     * No Exception from the base pause reaches callers such as the definition dialog; it is caught
     * and dropped.
     */
    @Override
    public void onVideoPause() {
        try {
            super.onVideoPause();
        }catch (Exception e){

        }


    }

    /**
     * Like onVideoPause, any Exception from the base resume is caught and dropped; the definition
     * dialog's dismiss listener calls this.
     */
    @Override
    public void onVideoResume() {
        try {
            super.onVideoResume();
        }catch (Exception e){

        }



    }
}
