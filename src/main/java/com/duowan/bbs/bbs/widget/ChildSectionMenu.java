/*
 * Full-screen popup that drops below a trigger view and shows child sections in a two-column grid,
 * with category headers spanning the full width. setData swaps in the list that the adapter, the
 * item decoration and the internal select listener all read. Choosing a section calls both the
 * caller's listener and an internal one, which marks only the chosen Forum selected, refreshes the
 * grid and posts a dismiss. A touch down on the dimmed backdrop outside the grid also closes the
 * popup.
 */
package com.duowan.bbs.bbs.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.ChildSectionCategory;
import com.duowan.bbs.bbs.binder.ChildSectionCategoryViewBinder;
import com.duowan.bbs.bbs.binder.ChildSectionViewBinder;
import com.duowan.bbs.bbs.response.ForumDisplayVar;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class ChildSectionMenu extends PopupWindow implements View.OnTouchListener {

    private MultiTypeAdapter multiTypeAdapter;
    /**
     * Indexed by adapter position in the decoration and the select listener, so it must be the
     * same list the adapter holds; setData replaces both together.
     */
    private List<Object> items = new ArrayList<>();

    public void setData(List<Object> items) {
        this.items = items;
        multiTypeAdapter.setItems(items);
        multiTypeAdapter.notifyDataSetChanged();
    }

    public ChildSectionMenu(Context context, OnSelectListener onSelectListener) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(context);
        RecyclerView recyclerView = new RecyclerView(context);
        // Nearly opaque white grid over the translucent black frame set below; the extra bottom
        // padding with clipping off lets the last row scroll up past the padding.
        recyclerView.setBackgroundColor(0xEEFFFFFF);
        recyclerView.setPadding(UIUtils.dip2px(15), UIUtils.dip2px(10), UIUtils.dip2px(15), UIUtils.dip2px(34));
        recyclerView.setClipToPadding(false);

        GridLayoutManager manager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // MultiTypeAdapter numbers types in registration order, so 0 is a
                // ChildSectionCategory header taking both columns and 1 is a Forum cell taking
                // one.
                return recyclerView.getAdapter().getItemViewType(position) == 0 ? 2 : 1;
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Forum cells take their right and bottom spacing from fields on the item itself;
                // headers get a fixed 10dp gap below.
                if (parent.getLayoutManager().getItemViewType(view) == 1) {
                    ForumDisplayVar.Forum item = (ForumDisplayVar.Forum) items.get(parent.getChildAdapterPosition(view));
                    outRect.right = item.paddingRight;
                    outRect.bottom = item.paddingBottom;
                } else {
                    outRect.bottom = UIUtils.dip2px(10);
                }
            }
        });
        recyclerView.setLayoutManager(manager);

        multiTypeAdapter = new MultiTypeAdapter();
        multiTypeAdapter.register(ChildSectionCategory.class, new ChildSectionCategoryViewBinder());
        ChildSectionViewBinder binder = new ChildSectionViewBinder();
        binder.addOnSelectListener(onSelectListener);
        myListener = new OnSelectListener() {
            @Override
            public void onSelect(final int adapterPosition) {
                // Sets selected on the Forum at the clicked position and clears it on every other
                // Forum, so at most one section shows as selected.
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    if (item instanceof ForumDisplayVar.Forum) {
                        ((ForumDisplayVar.Forum) item).selected = adapterPosition == i;
                    }
                }
                multiTypeAdapter.notifyDataSetChanged();
                // Posting the dismiss lets the queued refresh run before the popup closes.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        };
        binder.addOnSelectListener(myListener);
        multiTypeAdapter.register(ForumDisplayVar.Forum.class, binder);
        recyclerView.setAdapter(multiTypeAdapter);

        // The grid wraps its content at the top of the frame, leaving the rest of the frame as dim
        // backdrop; a 0.5dp divider is added over the frame's top edge.
        frameLayout.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        View bottomLine = new View(context);
        bottomLine.setBackgroundColor(context.getResources().getColor(R.color.divider));
        frameLayout.addView(bottomLine, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(0.5f)));
        frameLayout.setBackgroundColor(0x55000000);
        frameLayout.setOnTouchListener(this);

        setContentView(frameLayout);
        // A background drawable with outside-touchable set lets touches outside the popup dismiss
        // it, and focusable lets it take key events such as back.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
    }

    private OnSelectListener myListener;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reached only for touches on the frame that the grid does not consume, so a tap on the
        // backdrop closes the popup.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();
            return true;
        }
        return false;
    }

    public void show(View triggerView) {
        int[] location = new int[2];
        triggerView.getLocationInWindow(location);
        int y = location[1];
        // Fills from the trigger's bottom edge to the screen bottom: a trigger at y 200 that is
        // 100 high on a 1920-pixel screen gives 1620.
        int height = UIUtils.getScreenHeight(triggerView.getContext()) - y - triggerView.getHeight();
        setHeight(height);

        showAsDropDown(triggerView);
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }

}
