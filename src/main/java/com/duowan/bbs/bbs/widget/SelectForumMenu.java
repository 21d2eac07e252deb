/*
 * Full-screen popup that lists forums in a three-column grid above a dimmed backdrop and closes
 * when the backdrop is touched. The constructor builds the whole view tree and passes the item
 * click listener into the grid binder; setData only swaps the adapter's items.
 */
package com.duowan.bbs.bbs.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.AttentionForum;
import com.duowan.bbs.bbs.binder.GridItemViewBinder;
import com.quadavan.library.util.UIUtils;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class SelectForumMenu extends PopupWindow implements View.OnTouchListener {
    private MultiTypeAdapter multiTypeAdapter;
    public SelectForumMenu(Context context, GridItemViewBinder.OnForumItemClickListener onMenuItemClick) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout layout = new FrameLayout(context);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(context.getResources().getColor(R.color.white));
        recyclerView.setPadding(UIUtils.dip2px(15), UIUtils.dip2px(10),
                UIUtils.dip2px(15), UIUtils.dip2px(34));
        // With clipping off, grid rows scroll through the padding, and the 34dp bottom padding
        // keeps the last row clear of the grid's lower edge.
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(new GridLayoutManager(context,3,LinearLayoutManager.VERTICAL,false));
        multiTypeAdapter = new MultiTypeAdapter();
        multiTypeAdapter.register(AttentionForum.class,new GridItemViewBinder(onMenuItemClick));
        recyclerView.setAdapter(multiTypeAdapter);
        layout.addView(recyclerView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View v = new View(context);
        v.setBackgroundColor(context.getResources().getColor(R.color.divider));
        // Added after the grid, so it is drawn over the grid's top edge as a line one divider
        // tall.
        layout.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,context.getResources().getDimensionPixelSize(R.dimen.divider)));
        // Translucent black fills everything below the grid, which only wraps its content height.
        layout.setBackgroundColor(0x55000000);
        layout.setOnTouchListener(this);
        setContentView(layout);
        // A non-null background together with outside-touchable and focusable lets the popup close
        // on outside touches and on the back key.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);

    }

    public void setData(List<AttentionForum> list){
        // setItems takes the list as given, and notifyDataSetChanged then rebinds the grid.
        multiTypeAdapter.setItems(list);
        multiTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The root only receives touches that its children do not consume, so a press on the
        // dimmed area below the grid closes the popup. Returning true claims that gesture.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            dismiss();
            return true;
        }
        return false;
    }
}
