/*
 * Header for a pull-down refresh layout that keeps ClassicHeader's views and arrow animations but
 * sets its own Chinese prompts in the title text. Prepare sets the pull prompt, begin sets the
 * loading prompt, and complete picks a done or still-loading text from the layout's success flag.
 * Position changes swap the prompt and flip the arrow only when the offset crosses the refresh
 * threshold during a touch.
 */
package com.quadavan.mwbox.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.header.ClassicHeader;
import me.dkzwm.widget.srl.indicator.IIndicator;

public class ChatClassicHeader extends ClassicHeader {

    public ChatClassicHeader(Context context) {
        super(context,null);
    }

    public ChatClassicHeader(Context context, AttributeSet attrs) {
        super(context, attrs,0);
    }

    public ChatClassicHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onRefreshPrepare(SmoothRefreshLayout frame) {
        super.onRefreshPrepare(frame);
        // Runs after super, so this text replaces whatever ClassicHeader set for the prepare step.
        mTitleTextView.setText("下拉加载");
    }

    @Override
    public void onRefreshBegin(SmoothRefreshLayout frame, IIndicator indicator) {
        super.onRefreshBegin(frame, indicator);
        mTitleTextView.setText("正在加载");
    }

    @Override
    public void onRefreshComplete(SmoothRefreshLayout frame, boolean isSuccessful) {
        super.onRefreshComplete(frame,isSuccessful);
        // The text is chosen by frame.isRefreshSuccessful(); the isSuccessful argument is only
        // passed on to super.
        if(frame.isRefreshSuccessful()){
            mTitleTextView.setText("加载完成");
        }else{
            mTitleTextView.setText("加载中");
        }
    }

    @Override
    public void onRefreshPositionChanged(SmoothRefreshLayout frame, byte status, IIndicator indicator) {
        // Does not call super, so ClassicHeader's own position handling is replaced entirely by
        // this method.
        final int mOffsetToRefresh = indicator.getOffsetToRefresh();
        final int currentPos = indicator.getCurrentPosY();
        final int lastPos = indicator.getLastPosY();

        // Fires only on a crossing. With a threshold of 100, a move from 120 to 95 takes this
        // branch and 95 to 105 takes the next one. A move that lands exactly on 100 takes neither.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            // status 2: pulling, not yet refreshing
            if (indicator.hasTouched() && status == 2) {
                mTitleTextView.setVisibility(View.VISIBLE);
                if (frame.isEnabledPullToRefresh()) {
                    mTitleTextView.setText( "加载");
                } else {
                    mTitleTextView.setText( "加载");
                }
                if (mRotateView != null) {
                    mRotateView.clearAnimation();
                    mRotateView.startAnimation(mReverseFlipAnimation);
                }
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            // 下拉越过刷新位置时，提示“释放开始加载”
            if (indicator.hasTouched() && status == 2) {
                // The release prompt is set only when pull-to-refresh is off; the arrow flips in
                // both cases.
                if (!frame.isEnabledPullToRefresh()) {
                    mTitleTextView.setVisibility(View.VISIBLE);
                    mTitleTextView.setText("释放开始加载");
                }
                if (mRotateView != null) {
                    mRotateView.clearAnimation();
                    mRotateView.startAnimation(mFlipAnimation);
                }
            }
        }
    }
}
