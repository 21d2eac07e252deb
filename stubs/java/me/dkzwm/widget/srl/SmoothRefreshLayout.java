// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl): pull-to-refresh / load-more container.
package me.dkzwm.widget.srl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import me.dkzwm.widget.srl.extra.IRefreshView;
import me.dkzwm.widget.srl.indicator.IIndicator;

/**
 * Lays out one content child with a header above it and a footer below it, both hidden at rest.
 * Pulling the content down past the header's height starts a refresh, pulling it up past the
 * footer's height starts a load-more; the listener hears both through onRefreshBegin, and the
 * caller ends them with refreshComplete.
 */
public class SmoothRefreshLayout extends ViewGroup {
    public static final byte SR_STATUS_INIT = 1;
    public static final byte SR_STATUS_PREPARE = 2;
    public static final byte SR_STATUS_REFRESHING = 3;
    public static final byte SR_STATUS_LOADING_MORE = 4;
    public static final byte SR_STATUS_COMPLETE = 5;

    /**
     * Pull resistance and scroll time are fixed here, whereas the library lets both be set.
     */
    private static final float RESISTANCE = 2f;
    private static final int SCROLL_DURATION = 250;

    private IRefreshView mHeaderView;
    private IRefreshView mFooterView;
    private OnRefreshListener mRefreshListener;
    private boolean mDisableRefresh;
    private boolean mDisableLoadMore;
    private boolean mKeepRefreshView;
    private boolean mRefreshSuccessful = true;

    private byte mStatus = SR_STATUS_INIT;
    /** Content offset: above 0 the header shows, below 0 the footer. */
    private int mOffsetY;
    /** Whether the header (not the footer) is the view in play. */
    private boolean mHeaderActive = true;
    private final PosIndicator mIndicator = new PosIndicator();
    private ValueAnimator mScrollAnimator;

    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mBeingDragged;

    public SmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only ViewGroup reads attrs, and none of the library's own XML attributes are applied, so
        // every setting comes from the setters below.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(IRefreshView header) {
        if (mHeaderView != null) {
            removeView(mHeaderView.getView());
        }
        mHeaderView = header;
        if (header != null) {
            addView(header.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFooterView(IRefreshView footer) {
        if (mFooterView != null) {
            removeView(mFooterView.getView());
        }
        mFooterView = footer;
        if (footer != null) {
            addView(footer.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setDisableRefresh(boolean disable) {
        mDisableRefresh = disable;
    }

    public void setDisableLoadMore(boolean disable) {
        mDisableLoadMore = disable;
    }

    /** Keeps the header (or footer) in view while the refresh runs; otherwise it goes back at once. */
    public void setEnableKeepRefreshView(boolean enable) {
        mKeepRefreshView = enable;
    }

    /** Pull-to-refresh (refreshing before the finger lets go) is never switched on here. */
    public boolean isEnabledPullToRefresh() {
        return false;
    }

    /** The outcome given to the latest refreshComplete. */
    public boolean isRefreshSuccessful() {
        return mRefreshSuccessful;
    }

    /**
     * Starts a refresh as if the header had been pulled and let go. Does nothing while another
     * refresh or load-more runs, or when refresh is disabled or there is no header.
     */
    public void autoRefresh() {
        if (mDisableRefresh || mHeaderView == null) {
            return;
        }
        if (mStatus == SR_STATUS_COMPLETE) {
            stopScroll();
            mStatus = SR_STATUS_INIT;
        }
        if (mStatus != SR_STATUS_INIT) {
            return;
        }
        mHeaderActive = true;
        mStatus = SR_STATUS_PREPARE;
        mHeaderView.onRefreshPrepare(this);
        beginRefresh();
    }

    public void refreshComplete() {
        refreshComplete(true);
    }

    /** Ends the running refresh or load-more and hides its view; does nothing when none runs. */
    public void refreshComplete(boolean isSuccessful) {
        if (mStatus != SR_STATUS_REFRESHING && mStatus != SR_STATUS_LOADING_MORE) {
            return;
        }
        mStatus = SR_STATUS_COMPLETE;
        mRefreshSuccessful = isSuccessful;
        IRefreshView view = activeView();
        if (view != null) {
            view.onRefreshComplete(this, isSuccessful);
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefreshComplete(isSuccessful);
        }
        scrollTo(0);
    }

    private void beginRefresh() {
        mStatus = mHeaderActive ? SR_STATUS_REFRESHING : SR_STATUS_LOADING_MORE;
        IRefreshView view = activeView();
        if (view != null) {
            view.onRefreshBegin(this, mIndicator);
        }
        scrollTo(restingOffset());
        if (mRefreshListener != null) {
            mRefreshListener.onRefreshBegin(mHeaderActive);
        }
    }

    private IRefreshView activeView() {
        return mHeaderActive ? mHeaderView : mFooterView;
    }

    /** Where the content rests in the current status. */
    private int restingOffset() {
        if (!mKeepRefreshView || (mStatus != SR_STATUS_REFRESHING && mStatus != SR_STATUS_LOADING_MORE)) {
            return 0;
        }
        int height = mIndicator.getOffsetToRefresh();
        return mHeaderActive ? height : -height;
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((mHeaderView == null || child != mHeaderView.getView())
                    && (mFooterView == null || child != mFooterView.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View content = getContentView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            if (child == content) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                height = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A refresh started before the first layout shows its view once the view has a height.
        if ((mStatus == SR_STATUS_REFRESHING || mStatus == SR_STATUS_LOADING_MORE)
                && (mScrollAnimator == null || !mScrollAnimator.isRunning())) {
            setOffset(restingOffset());
        }
        layoutChildren();
    }

    private void layoutChildren() {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int innerBottom = getMeasuredHeight() - getPaddingBottom();
        View content = getContentView();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin + mOffsetY;
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
        }
        if (mHeaderView != null) {
            View header = mHeaderView.getView();
            int bottom = top + mOffsetY;
            header.layout(left, bottom - header.getMeasuredHeight(), left + header.getMeasuredWidth(), bottom);
        }
        if (mFooterView != null) {
            View footer = mFooterView.getView();
            int footerTop = innerBottom + mOffsetY;
            footer.layout(left, footerTop, left + footer.getMeasuredWidth(), footerTop + footer.getMeasuredHeight());
        }
    }

    private void setOffset(int offset) {
        if (offset == mOffsetY) {
            return;
        }
        int delta = offset - mOffsetY;
        mOffsetY = offset;
        mIndicator.mLastPos = mIndicator.mCurrentPos;
        mIndicator.mCurrentPos = Math.abs(offset);
        // Moving the children, not laying them out again, keeps their pending layout requests.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
        IRefreshView view = activeView();
        if (view != null) {
            view.onRefreshPositionChanged(this, mStatus, mIndicator);
        }
    }

    private void scrollTo(int target) {
        stopScroll();
        if (target == mOffsetY) {
            onScrollFinished();
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(mOffsetY, target);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    onScrollFinished();
                }
            }
        });
        mScrollAnimator.start();
    }

    private void stopScroll() {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
    }

    /** Back at rest after a pull that was let go early, or after a completed refresh. */
    private void onScrollFinished() {
        if (mOffsetY == 0 && (mStatus == SR_STATUS_PREPARE || mStatus == SR_STATUS_COMPLETE)) {
            mStatus = SR_STATUS_INIT;
        }
    }

    private boolean canPullHeader() {
        return !mDisableRefresh && mHeaderView != null;
    }

    private boolean canPullFooter() {
        return !mDisableLoadMore && mFooterView != null;
    }

    /** Whether the view, or a shown view inside it, can still scroll in that direction. */
    private static boolean canChildScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canChildScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts a drag when the finger moved far enough towards a view that may come out. */
    private boolean tryStartDrag(float y) {
        View content = getContentView();
        float dy = y - mDownY;
        if (content == null || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && canPullHeader() && !canChildScroll(content, -1)) {
            mHeaderActive = true;
        } else if (dy < 0 && canPullFooter() && !canChildScroll(content, 1)) {
            mHeaderActive = false;
        } else {
            return false;
        }
        mBeingDragged = true;
        mLastY = y;
        mIndicator.mTouched = true;
        mStatus = SR_STATUS_PREPARE;
        activeView().onRefreshPrepare(this);
        return true;
    }

    private boolean acceptsTouch() {
        return isEnabled() && mStatus == SR_STATUS_INIT && getContentView() != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A single pointer's y is followed and nested scrolling is not offered, unlike the
        // library, which handles several pointers and nested scrolling.
        if (!acceptsTouch() && !mBeingDragged) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    tryStartDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return acceptsTouch();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    if (!acceptsTouch() || !tryStartDrag(ev.getY())) {
                        return false;
                    }
                }
                float dy = (ev.getY() - mLastY) / RESISTANCE;
                mLastY = ev.getY();
                int offset = Math.round(mOffsetY + dy);
                // Only the side that started the drag can come out.
                offset = mHeaderActive ? Math.max(offset, 0) : Math.min(offset, 0);
                setOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    mIndicator.mTouched = false;
                    onRelease();
                    return true;
                }
                return false;
        }
        return mBeingDragged;
    }

    private void onRelease() {
        if (mStatus != SR_STATUS_PREPARE) {
            return;
        }
        if (mIndicator.getCurrentPosY() >= mIndicator.getOffsetToRefresh() && mIndicator.getOffsetToRefresh() > 0) {
            beginRefresh();
        } else {
            scrollTo(0);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public interface OnRefreshListener {

        /** isRefresh is true for a header refresh, false for a footer load-more. */
        void onRefreshBegin(boolean isRefresh);

        void onRefreshComplete(boolean isSuccessful);
    }

    private class PosIndicator implements IIndicator {
        int mCurrentPos;
        int mLastPos;
        boolean mTouched;

        /**
         * The refresh threshold is the full measured height of the header or footer, whereas the
         * library scales it by a settable ratio.
         */
        @Override
        public int getOffsetToRefresh() {
            IRefreshView view = activeView();
            return view == null ? 0 : view.getView().getMeasuredHeight();
        }

        @Override
        public int getCurrentPosY() {
            return mCurrentPos;
        }

        @Override
        public int getLastPosY() {
            return mLastPos;
        }

        @Override
        public boolean hasTouched() {
            return mTouched;
        }
    }
}
