/*
 * Shows a full-screen dropdown listing sort options, with the first option marked as selected. All
 * rows are built once in the constructor, so the selection stays the same across later shows.
 * Tapping a row moves the marker to it, reports the item to the listener and dismisses. Tapping
 * outside the rows also dismisses, and every dismissal is forwarded to the listener.
 */
package com.quadavan.mwbox.map.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.BasePopupWindow;
import com.quadavan.mwbox.map.response.SortItem;

import java.util.ArrayList;

public class MapSortPopupWindow {

    private Context context;
    private BasePopupWindow mPopupWindow;
    private ArrayList<SortItem> list;
    private MapSortPopupWindowListener listener;
    /**
     * These three fields hold the currently selected row, its label and its marker icon; they stay
     * null when the list is empty.
     */
    private LinearLayout currentView;
    private TextView textView;
    private ImageView iamgeView;

    public interface MapSortPopupWindowListener {
        void onClick(SortItem item);
        void onDismiss();
    }

    public MapSortPopupWindow(Context context, ArrayList<SortItem> list, MapSortPopupWindowListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;

        initView();
    }

    private void initView() {
        View mPopupView = LayoutInflater.from(context).inflate(R.layout.map_sort_menu, null, false);

        LinearLayout contentLl = (LinearLayout) mPopupView.findViewById(R.id.contentLl);

        // Each row gets its own inflated view, and the click handler captures that row's item,
        // label and icon.
        for (int i = 0; i < list.size(); i++) {
            final SortItem item = list.get(i);
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.map_sort_item, null);
            final TextView text = (TextView) itemView.findViewById(R.id.text);
            final ImageView selectIv = (ImageView) itemView.findViewById(R.id.select);

            text.setText(item.name);
            if (i == 0) {
                textView = text;
                iamgeView = selectIv;
                currentView = itemView;

                iamgeView.setVisibility(View.VISIBLE);
                textView.setSelected(true);
                currentView.setSelected(true);
            }else{
                selectIv.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check covers an empty list, where nothing was preselected;
                    // otherwise the old row is cleared before the tapped row is marked.
                    if(iamgeView!=null){
                        iamgeView.setVisibility(View.GONE);
                        textView.setSelected(false);
                        currentView.setSelected(false);
                    }
                    textView = text;
                    iamgeView = selectIv;
                    currentView = (LinearLayout) v;

                    iamgeView.setVisibility(View.VISIBLE);
                    textView.setSelected(true);
                    currentView.setSelected(true);
                    if(listener!=null)listener.onClick(item);
                    dismiss();
                }
            });
            contentLl.addView(itemView);
        }

        mPopupWindow = new BasePopupWindow(context);
        // Filling the window lets the mask background cover the area below the anchor, and taps
        // there reach the root view's click listener.
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.mask1));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(mPopupView);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(listener!=null) listener.onDismiss();
            }
        });
        // Taps on a row are consumed by that row's listener, so only taps outside the rows reach
        // this one.
        mPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showAsDropDown(View v) {
        if(mPopupWindow !=null){
            mPopupWindow.showAsDropDown(v);
        }
    }

    public void dismiss() {
        // The isShowing check makes dismiss safe to call twice, as a row click does through both
        // its own call and the mask.
        if(mPopupWindow!=null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }
}
