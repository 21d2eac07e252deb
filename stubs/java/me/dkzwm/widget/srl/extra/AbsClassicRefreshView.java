// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl): what ClassicHeader and ClassicFooter share.
package me.dkzwm.widget.srl.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.indicator.IIndicator;

/**
 * An arrow (a spinner while refreshing) beside a title and the time of the last successful
 * refresh. The arrow flips when the pull crosses the refresh offset.
 */
public abstract class AbsClassicRefreshView extends LinearLayout implements IRefreshView {
    private static final String PREFS_NAME = "srl_classic_last_update_time";
    /**
     * These texts are fixed Chinese strings, so they do not follow the device locale; the
     * library's classic views read their texts from string resources.
     */
    private static final String[] HEADER_TEXTS = {"下拉刷新", "释放立即刷新", "正在刷新...", "刷新完成", "刷新失败"};
    private static final String[] FOOTER_TEXTS = {"上拉加载更多", "释放立即加载", "正在加载...", "加载完成", "加载失败"};

    protected TextView mTitleTextView;
    protected ImageView mRotateView;
    protected RotateAnimation mFlipAnimation;
    protected RotateAnimation mReverseFlipAnimation;
    private TextView mLastUpdateTextView;
    private ProgressBar mProgressBar;
    private final String[] mTexts;
    private String mLastUpdateTimeKey;

    protected AbsClassicRefreshView(Context context, AttributeSet attrs, int defStyle, boolean isHeader) {
        super(context, attrs, defStyle);
        mTexts = isHeader ? HEADER_TEXTS : FOOTER_TEXTS;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = dp(14);
        setPadding(0, padding, 0, padding);

        FrameLayout iconFrame = new FrameLayout(context);
        mRotateView = new ImageView(context);
        mRotateView.setImageDrawable(createArrow(dp(24)));
        // The footer's arrow points up, the header's down.
        mRotateView.setRotation(isHeader ? 0f : 180f);
        iconFrame.addView(mRotateView, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        iconFrame.addView(mProgressBar, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.CENTER));
        LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(12);
        addView(iconFrame, iconParams);

        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(VERTICAL);
        textColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleTextView.setTextColor(0xff666666);
        mTitleTextView.setText(mTexts[0]);
        textColumn.addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mLastUpdateTextView = new TextView(context);
        mLastUpdateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mLastUpdateTextView.setTextColor(0xff999999);
        mLastUpdateTextView.setVisibility(GONE);
        textColumn.addView(mLastUpdateTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mFlipAnimation = flip(0, -180);
        mReverseFlipAnimation = flip(-180, 0);
    }

    /** The shared-preference key under which this view keeps its last successful refresh time. */
    public void setLastUpdateTimeKey(String key) {
        mLastUpdateTimeKey = key;
        updateLastUpdateText();
    }

    public void setLastUpdateTextColor(int color) {
        mLastUpdateTextView.setTextColor(color);
    }

    public void setTitleTextColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onRefreshPrepare(SmoothRefreshLayout layout) {
        mProgressBar.setVisibility(GONE);
        mRotateView.clearAnimation();
        mRotateView.setVisibility(VISIBLE);
        mTitleTextView.setVisibility(VISIBLE);
        mTitleTextView.setText(mTexts[0]);
        updateLastUpdateText();
    }

    @Override
    public void onRefreshBegin(SmoothRefreshLayout layout, IIndicator indicator) {
        mRotateView.clearAnimation();
        mRotateView.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
        mTitleTextView.setVisibility(VISIBLE);
        mTitleTextView.setText(mTexts[2]);
    }

    @Override
    public void onRefreshComplete(SmoothRefreshLayout layout, boolean isSuccessful) {
        mRotateView.clearAnimation();
        mRotateView.setVisibility(GONE);
        mProgressBar.setVisibility(GONE);
        mTitleTextView.setVisibility(VISIBLE);
        mTitleTextView.setText(isSuccessful ? mTexts[3] : mTexts[4]);
        if (isSuccessful && !TextUtils.isEmpty(mLastUpdateTimeKey)) {
            prefs().edit().putLong(mLastUpdateTimeKey, System.currentTimeMillis()).apply();
            updateLastUpdateText();
        }
    }

    @Override
    public void onRefreshPositionChanged(SmoothRefreshLayout layout, byte status, IIndicator indicator) {
        if (status != SmoothRefreshLayout.SR_STATUS_PREPARE || !indicator.hasTouched()) {
            return;
        }
        int offsetToRefresh = indicator.getOffsetToRefresh();
        int currentPos = indicator.getCurrentPosY();
        int lastPos = indicator.getLastPosY();
        if (currentPos < offsetToRefresh && lastPos >= offsetToRefresh) {
            mTitleTextView.setText(mTexts[0]);
            mRotateView.clearAnimation();
            mRotateView.startAnimation(mReverseFlipAnimation);
        } else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
            mTitleTextView.setText(mTexts[1]);
            mRotateView.clearAnimation();
            mRotateView.startAnimation(mFlipAnimation);
        }
    }

    private void updateLastUpdateText() {
        long time = TextUtils.isEmpty(mLastUpdateTimeKey) ? 0 : prefs().getLong(mLastUpdateTimeKey, 0);
        if (time <= 0) {
            mLastUpdateTextView.setVisibility(GONE);
            return;
        }
        long minutes = (System.currentTimeMillis() - time) / 60000;
        String text;
        if (minutes < 1) {
            text = "刚刚";
        } else if (minutes < 60) {
            text = minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            text = (minutes / 60) + "小时前";
        } else {
            text = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
        }
        // The "上次更新" label and the relative times above are likewise fixed Chinese text, where the
        // library takes them from string resources.
        mLastUpdateTextView.setText("上次更新：" + text);
        mLastUpdateTextView.setVisibility(VISIBLE);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private RotateAnimation flip(float from, float to) {
        RotateAnimation animation = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(150);
        animation.setFillAfter(true);
        return animation;
    }

    /** A downward arrow, a shaft with a head, drawn in grey. */
    private static ShapeDrawable createArrow(int size) {
        Path path = new Path();
        path.addRect(10f, 2f, 14f, 14f, Path.Direction.CW);
        path.moveTo(5f, 13f);
        path.lineTo(19f, 13f);
        path.lineTo(12f, 22f);
        path.close();
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 24f, 24f));
        arrow.getPaint().setColor(0xff999999);
        arrow.setIntrinsicWidth(size);
        arrow.setIntrinsicHeight(size);
        return arrow;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
