/*
 * Header bar with a sort button that lets the user choose between sorting by time and by
 * popularity through a dropdown popup, and reports the choice to an OnFilterListener. A click
 * first asks the listener to scroll; only a floating header then opens the popup, which is created
 * on first use and anchored below the line view. Picking an item updates type, calls onFilter and
 * relabels the button, and dismissing the popup clears the button's selected state that was set
 * when it opened.
 */
package com.quadavan.mwbox.video.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.bbs.bean.SortItem;
import com.duowan.bbs.common.widget.SortPopupWindow;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.MApiService;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.video_filter_header)
public class VideoFilterHeader extends LinearLayout {
    public static final int VIDEO_NEW_TYPE = 1;
    public static final int VIDEO_HOT_TYPE = 2;
    /**
     * Receives sort changes and scroll requests; it is null when the view comes from XML, so every
     * use is null-checked.
     */
    OnFilterListener listener;
    /**
     * When true, a click on the sort button opens the popup; when false, the click only asks the
     * listener to scroll.
     */
    boolean isFloat;
    /**
     * Starts at VIDEO_NEW_TYPE and afterwards holds the id of the last popup item picked.
     */
    int type = VIDEO_NEW_TYPE;


    @ViewById
    TextView sortTv;

    @ViewById
    View line;

    @ViewById
    FrameLayout rootFl;


    private SortPopupWindow mPopupWindow;

    @Bean
    MApiService mApiService;

    public VideoFilterHeader(Context context, boolean isFloat, OnFilterListener listener) {
        super(context);
        this.isFloat = isFloat;
        this.listener = listener;
    }

    public VideoFilterHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackground() {
        rootFl.setBackgroundColor(0xfffdfaf6);
    }

    /**
     * Opens the sort popup after a scroll request. Example: picking "按热度" (id 2) sets type to 2,
     * calls onFilter(2) and shows that label on sortTv.
     */
    public void sortTv(boolean flg) {
        if (listener != null) {
            listener.onTopScroll();
        }
        // The popup is built once and reused, so later clicks show the same instance with the same
        // callbacks.
        if (mPopupWindow == null) {
            ArrayList<SortItem> list = new ArrayList<>();
            // The ids 1 and 2 equal VIDEO_NEW_TYPE and VIDEO_HOT_TYPE, so type stays one of those
            // constants.
            list.add(new SortItem(1, "按时间"));
            list.add(new SortItem(2, "按热度"));
            mPopupWindow = new SortPopupWindow(getContext(), list, new SortPopupWindow.SortPopupWindowListener() {
                @Override
                public void onClick(SortItem item) {
                    type = item.id;
                    if (listener != null) {
                        listener.onFilter(type);
                    }
                    sortTv.setText(item.name);
                }

                @Override
                public void onDismiss() {
                    sortTv.setSelected(false);
                }

            });
        }
        // Marks the button selected while the popup is open; onDismiss clears it.
        sortTv.setSelected(true);
        mPopupWindow.showAsDropDown(line);
    }

    @Click
    void sortTv() {
        // Non-floating headers get onTopScroll here, and floating ones get it from
        // sortTv(boolean), so it fires once per click in both modes.
        if(!isFloat && listener != null) {listener.onTopScroll();}
        if (isFloat) {
            sortTv(false);
        }
        // Logs a "video-rank" statistics event on every click, whatever the mode.
        StatisticsManager.onEvent(getContext(), "video-rank");
    }


    public interface OnFilterListener {

        void onFilter(int type);

        void onTopScroll();


    }

}
