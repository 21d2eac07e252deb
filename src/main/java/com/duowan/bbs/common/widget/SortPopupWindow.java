/*
 * Shows a masked drop-down of sort choices with one row marked as selected. initView inflates a
 * row per SortItem and selects the first. A tap moves the check mark and selected state to the
 * tapped row, reports the item and dismisses. The window's dismiss hook then calls onDismiss, so a
 * row tap yields onClick followed by onDismiss, while a tap beside the rows yields only onDismiss.
 */
package com.duowan.bbs.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.SortItem;
import com.duowan.bbs.common.base.BasePopupWindow;

import java.util.ArrayList;

/**
 * 类说明：  排序提示
 */
@SuppressLint("InflateParams")
public class SortPopupWindow {

    private BasePopupWindow mPopupWindow;
    private Context context;
    private ArrayList<SortItem> list;
    /**
     * These three track the selected row's views; every click handler reads and replaces them, so
     * one row at a time shows as selected.
     */
    private LinearLayout currentView;
    private TextView textView;
    private ImageView iamgeView;
    private SortPopupWindowListener listener;

    /**
     * Builds the whole window immediately, so the list must be non-null; an empty list gives a
     * menu with no rows and nothing selected.
     */
    public SortPopupWindow(Context context, ArrayList<SortItem> list, SortPopupWindowListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.map_sort_menu, null, false);
        LinearLayout contentLl = (LinearLayout) contentView.findViewById(R.id.contentLl);
        for (int i = 0; i < list.size(); i++) {
            final SortItem item = list.get(i);
            final LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.map_sort_item, null);
            final TextView text = (TextView) itemView.findViewById(R.id.text);
            final ImageView selectIv = (ImageView) itemView.findViewById(R.id.select);
            text.setText(item.name);
            // The first row starts as the selection; the others hide their check mark.
            if (i == 0) {
                textView = text;
                iamgeView = selectIv;
                currentView = itemView;
                iamgeView.setVisibility(View.VISIBLE);
                textView.setSelected(true);
                currentView.setSelected(true);
            } else {
                selectIv.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the previous selection before marking the tapped row; tapping the row
                    // already selected clears it, marks it again and still reports the item.
                    if(iamgeView!=null){
                        iamgeView.setVisibility(View.GONE);
                        textView.setSelected(false);
                        currentView.setSelected(false);
                    }
                    textView = text;
                    iamgeView = selectIv;
                    currentView = itemView;
                    iamgeView.setVisibility(View.VISIBLE);
                    textView.setSelected(true);
                    currentView.setSelected(true);
                    if (listener != null) {
                        listener.onClick(item);
                    }
                    dismiss();
                }
            });
            contentLl.addView(itemView);
        }

        mPopupWindow = new BasePopupWindow(context);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.mask1));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        // Taps that land on the content but not on a row close the window without reporting an
        // item.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showAsDropDown(View anchor) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(anchor);
        }
    }

    /**
     * Checks isShowing so that a call made after the window has closed does nothing.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public  interface SortPopupWindowListener {
        void onClick(SortItem item);

        void onDismiss();
    }
}
