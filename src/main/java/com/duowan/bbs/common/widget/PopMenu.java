/*
 * A popup menu that lays text items in a row or a column and reports the tapped position. The
 * constructor inflates pop_menu and wires its scroll view, item container and root. setData then
 * rebuilds the items through bindData, which reads the current text size and the stored listener.
 * A finger-down that reaches the root view closes the popup.
 */
package com.duowan.bbs.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.TabTitle;
import com.quadavan.library.util.UIUtils;

import java.util.List;

public class PopMenu extends PopupWindow implements View.OnTouchListener {
    /**
     * Item text size in dip, used only when items are created; the default is 13.
     */
    int textSize = 13;
    int dividerSize;
    Context context;
    ScrollView scrollView;
    LinearLayout container;
    View rootView;
    int orientation;
    OnSelectListener onSelectListener;
    /**
     * orientation is a LinearLayout constant and picks both the item direction and the matching
     * divider drawable.
     */
    public PopMenu(Context context, int orientation) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.orientation = orientation;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_menu, null);
        setContentView(contentView);
        contentView.setLeft(UIUtils.dip2px(12));
        contentView.setRight(UIUtils.dip2px(12));
        contentView.setPadding(UIUtils.dip2px(12),UIUtils.dip2px(8),UIUtils.dip2px(12),UIUtils.dip2px(8));
        container = (LinearLayout) contentView.findViewById(R.id.container);
        rootView = contentView.findViewById(R.id.rootView);
        scrollView = (ScrollView) contentView.findViewById(R.id.scrollView);
        dividerSize = context.getResources().getDimensionPixelSize(R.dimen.divider);
        // Must follow the scrollView lookup, since setBackgroundResource paints that scroll view
        // rather than the popup.
        setBackgroundResource(R.color.black1);
        setOutsideTouchable(true);
        setFocusable(true);
        container.setOrientation(orientation);
        Drawable divider;
        if (orientation == LinearLayout.HORIZONTAL)
            divider = context.getResources().getDrawable(R.drawable.pop_menu_divider_horizontal);
        else
            divider = context.getResources().getDrawable(R.drawable.pop_menu_divider_vertical);
        container.setDividerDrawable(divider);
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A vertical list fills the parent's height while keeping its width wrapped.
        if (orientation == LinearLayout.VERTICAL) {
            container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        rootView.setOnTouchListener(this);
    }

    /**
     * Clears old items first, so calling again replaces the menu; the index given to the listener
     * is the item's position in this list.
     */
    public void setData(List<? extends TabTitle> list) {
        container.removeAllViews();
        for (int i = 0; i< list.size(); i++){
            bindData(list.get(i).getName(), i);
        }
    }

    public void setData(String[] list) {
        container.removeAllViews();
        for (int i = 0; i< list.length; i++){
            bindData(list[i], i);
        }
    }

    /**
     * 设置字体大小
     *
     * @param textSize
     */
    public void setTextSize(int textSize) {
        // Affects only items created afterwards, so call it before setData.
        this.textSize = textSize;
    }

    /**
     * Each item's click listener captures its index, so onSelect(2) means the third entry of the
     * last setData call; the menu is not dismissed here.
     */
    private void bindData(String text, final int index) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.setPadding(UIUtils.dip2px(12), UIUtils.dip2px(6), UIUtils.dip2px(12), UIUtils.dip2px(6));
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        container.addView(textView);
        container.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectListener != null) onSelectListener.onSelect(index);
            }
        });
    }

    /**
     * 设置背景
     *
     * @param resId 背景图片ID
     */
    public void setBackgroundResource(int resId) {
        // Sets the scroll view's background, not the popup window's own.
        scrollView.setBackgroundResource(resId);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming ACTION_DOWN after dismissing keeps the rest of that gesture from the root;
        // other actions return false so they pass on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();
            return true;
        }
        return false;
    }

    public interface OnSelectListener {
        void onSelect(int index);
    }
}
