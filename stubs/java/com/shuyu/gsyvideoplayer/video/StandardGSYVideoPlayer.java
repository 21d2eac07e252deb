// Stand-in for GSYVideoPlayer: the player with thumb, fullscreen lock (id lock_screen) and the
// touch gestures (right half volume, left half brightness; no seeking, nothing decoded so no length).
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public abstract class StandardGSYVideoPlayer extends GSYVideoPlayer {
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_VOLUME = 1;
    private static final int GESTURE_BRIGHTNESS = 2;

    protected Dialog mProgressDialog;
    protected TextView mDialogSeekTime;
    protected TextView mDialogTotalTime;
    protected ImageView mDialogIcon;
    protected Dialog mVolumeDialog;
    protected Dialog mBrightnessDialog;

    private TextView mVolumeText;
    private TextView mBrightnessText;

    protected View mThumbImageView;

    private View mLockScreen;
    private boolean mLockCurScreen;
    private boolean mNeedLockFull;
    private LockClickListener mLockClickListener;

    private float mDownX;
    private float mDownY;
    private boolean mMoved;
    private int mGesture;
    private int mDownVolume;
    private float mDownBrightness;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mLockScreen = findControl("lock_screen");
        if (mLockScreen != null) {
            mLockScreen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLockCurScreen = !mLockCurScreen;
                    v.setSelected(mLockCurScreen);
                    if (mLockCurScreen) {
                        hideAllWidget();
                    }
                    if (mLockClickListener != null) {
                        mLockClickListener.onClick(v, mLockCurScreen);
                    }
                }
            });
        }
        updateLockView();
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    /** 全屏时显示锁屏按钮 */
    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
        updateLockView();
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        mLockClickListener = lockClickListener;
    }

    /** 封面，放进 id 为 thumb 的容器 */
    public void setThumbImageView(View view) {
        if (mThumbImageView != null && mThumbImageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mThumbImageView.getParent()).removeView(mThumbImageView);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mThumbImageView = view;
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        StandardGSYVideoPlayer f = (StandardGSYVideoPlayer) from;
        StandardGSYVideoPlayer t = (StandardGSYVideoPlayer) to;
        if (f.mThumbImageView != null) {
            View thumb = f.mThumbImageView;
            f.mThumbImageView = null;
            t.setThumbImageView(thumb);
        }
        t.mLockClickListener = f.mLockClickListener;
        t.mNeedLockFull = f.mNeedLockFull;
        t.updateLockView();
        super.cloneParams(from, to);
    }

    private void updateLockView() {
        if (mLockScreen != null) {
            mLockScreen.setVisibility(mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLockCurScreen) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mMoved = false;
                mGesture = GESTURE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mDownX;
                float dy = y - mDownY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    mMoved = true;
                }
                if (mGesture == GESTURE_NONE && Math.abs(dy) > slop && Math.abs(dy) > Math.abs(dx)) {
                    startVerticalGesture();
                }
                if (mGesture == GESTURE_VOLUME) {
                    AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = Math.max(0, Math.min(max, mDownVolume + Math.round(-dy / getHeight() * max)));
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    showVolumeDialog(-dy, max > 0 ? volume * 100 / max : 0);
                } else if (mGesture == GESTURE_BRIGHTNESS) {
                    float percent = Math.max(0.01f, Math.min(1f, mDownBrightness - dy / getHeight()));
                    Window window = activityWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.screenBrightness = percent;
                    window.setAttributes(lp);
                    showBrightnessDialog(percent);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !mMoved) {
                    toggleWidgets();
                }
                dismissDialog(mVolumeDialog);
                dismissDialog(mBrightnessDialog);
                dismissDialog(mProgressDialog);
                mGesture = GESTURE_NONE;
                break;
            default:
                break;
        }
        return true;
    }

    private void startVerticalGesture() {
        if (mDownX >= getWidth() / 2f) {
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mDownVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            mGesture = GESTURE_VOLUME;
        } else if (activityWindow() != null) {
            float brightness = activityWindow().getAttributes().screenBrightness;
            mDownBrightness = brightness < 0 ? 0.5f : brightness;
            mGesture = GESTURE_BRIGHTNESS;
        }
    }

    private Window activityWindow() {
        Context context = getActivityContext();
        return context instanceof Activity ? ((Activity) context).getWindow() : null;
    }

    /** 拖动进度时的提示：目标时间 / 总时长 */
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        // Nothing in this stub calls this, because horizontal drags do not seek; in GSYVideoPlayer
        // a horizontal drag shows this dialog while it seeks.
        if (mProgressDialog == null) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setGravity(android.view.Gravity.CENTER);
            mDialogIcon = new ImageView(getContext());
            mDialogSeekTime = newDialogText();
            mDialogTotalTime = newDialogText();
            layout.addView(mDialogIcon);
            layout.addView(mDialogSeekTime);
            layout.addView(mDialogTotalTime);
            mProgressDialog = newGestureDialog(layout);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mDialogSeekTime.setText(seekTime);
        mDialogTotalTime.setText(" / " + totalTime);
    }

    /** @param volumePercent 0-100 */
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        if (mVolumeDialog == null) {
            mVolumeText = newDialogText();
            mVolumeDialog = newGestureDialog(mVolumeText);
        }
        if (!mVolumeDialog.isShowing()) {
            mVolumeDialog.show();
        }
        mVolumeText.setText("音量 " + volumePercent + "%");
    }

    /** @param percent 0-1 */
    protected void showBrightnessDialog(float percent) {
        if (mBrightnessDialog == null) {
            mBrightnessText = newDialogText();
            mBrightnessDialog = newGestureDialog(mBrightnessText);
        }
        if (!mBrightnessDialog.isShowing()) {
            mBrightnessDialog.show();
        }
        mBrightnessText.setText("亮度 " + (int) (percent * 100) + "%");
    }

    private TextView newDialogText() {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        return text;
    }

    /** 不抢焦点、不拦触摸的提示框 */
    private Dialog newGestureDialog(View content) {
        Dialog dialog = new Dialog(getActivityContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xaa000000);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    private static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
