// Stand-in for GSYVideoPlayer: turns the screen with the device while enabled, or on a click.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class OrientationUtils {
    private final Activity activity;
    private final OrientationEventListener orientationListener;
    private boolean enable = true;
    /** 0 竖屏, 1 横屏 */
    private int screenType;
    /** 点击转过屏后，等设备也转到同一方向再跟随传感器 */
    private boolean followClick;

    /**
     * The player argument is neither kept nor used in this stub. GSYVideoPlayer's OrientationUtils
     * does use it, for example to swap the fullscreen button's image when the screen turns.
     */
    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
        this.activity = activity;
        orientationListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (!enable || rotation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int want;
                if (rotation <= 30 || rotation >= 330) {
                    want = 0;
                } else if ((rotation >= 60 && rotation <= 120) || (rotation >= 240 && rotation <= 300)) {
                    want = 1;
                } else {
                    return;
                }
                if (followClick) {
                    if (want == screenType) {
                        followClick = false;
                    }
                    return;
                }
                if (want != screenType) {
                    screenType = want;
                    OrientationUtils.this.activity.setRequestedOrientation(want == 0
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : rotation <= 120 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        };
        orientationListener.enable();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** 全屏按钮：横竖屏互换 */
    public void resolveByClick() {
        screenType = screenType == 0 ? 1 : 0;
        activity.setRequestedOrientation(screenType == 0
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        followClick = true;
    }

    /** 回到竖屏 */
    public void backToProtVideo() {
        if (screenType != 0) {
            screenType = 0;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            followClick = true;
        }
    }

    public void releaseListener() {
        orientationListener.disable();
    }
}
