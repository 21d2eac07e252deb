/*
 * Shows a drop-down popup that lays out named groups of selectable items in fixed-column tables,
 * marks the items whose ids are in a selection set, and reports item taps to a listener. Each
 * `show` rebuilds the content view and the list of item views from the groups. The `PopupWindow`
 * is created once and reused. The popup never changes the selection itself: the caller handles the
 * tapped `Item`, and the highlight is redrawn only by `show` or `setSelectedIds`.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class AttentionPopupFilter {
    private final Context mContext;
    private final int mColumns;
    private final ArrayList<Group> mGroups;
    private final OnItemClickListener mListener;
    private final PopupWindow.OnDismissListener mDismissListener;
    /**
     * Only real item cells, rebuilt on each `show`. Placeholder cells are never added, because
     * their null tag would break `updateView`.
     */
    private ArrayList<TextView> mItemViews;
    /**
     * Each cell carries its `Item` as its tag, so the listener receives the tapped item directly.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick((Item) v.getTag());
            }
        }
    };
    /**
     * The caller's set is stored by reference. Changes the caller makes to it appear only after
     * `show` or `setSelectedIds` calls `updateView`.
     */
    private HashSet<String> mSelectedIds;
    private PopupWindow mPopupWindow;

    public AttentionPopupFilter(Context context, int columns, ArrayList<Group> groups,
                                HashSet<String> selectedIds, OnItemClickListener listener
            , PopupWindow.OnDismissListener dismissListener) {
        mContext = context;
        mColumns = columns;
        mGroups = groups;
        mSelectedIds = selectedIds;
        mListener = listener;
        mDismissListener = dismissListener;
    }

    public HashSet<String> getSelectedIds() {
        return mSelectedIds;
    }

    /**
     * Replaces the set and immediately re-highlights the cells built by the last `show`.
     */
    public void setSelectedIds(HashSet<String> selectedIds) {
        this.mSelectedIds = selectedIds;
        updateView();
    }

    public void show(final View anchor, boolean isChat) {
        // Dismissing first lets `show` be called while the popup is open. With no groups, nothing
        // is shown.
        dismiss();
        if (mGroups == null || mGroups.size() == 0) return;

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View view = inflater.inflate(R.layout.attention_popup_filter
                , null, false);

        // Taps on the area outside the inner container close the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        LinearLayout container = (LinearLayout) view.findViewById(R.id.attention_popup_filter);
        // Swallows clicks so that taps inside the panel don't dismiss the popup
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mItemViews = new ArrayList<>();
        for (Group group : mGroups) {
            View groupListView = inflater.inflate(R.layout.attention_popup_filter_group, container, false);
            container.addView(groupListView);

            TextView name = (TextView) groupListView.findViewById(R.id.attention_popup_filter_group_name);
            TableLayout table = (TableLayout) groupListView.findViewById(R.id.attention_popup_filter_group_table);

            name.setText(group.name);
            fillTable(inflater, table, group);
        }

        // Settings such as the dismiss listener are applied only on the first `show`. Later calls
        // only swap the content view.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOnDismissListener(mDismissListener);
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        mPopupWindow.setContentView(view);
        if (isChat) {
            // In chat mode, the popup drops 105dp below the anchor instead of directly under it.
            mPopupWindow.showAsDropDown(anchor, 0, DensityUtil.dip2px(view.getContext(), 105.0f));
        } else {
            mPopupWindow.showAsDropDown(anchor);
        }

        // Runs after the cells exist, so the current selection is highlighted on every open.
        updateView();
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * `mColumns` must be positive, or the modulo throws `ArithmeticException`. With 3 columns and
     * 5 items, rows start at indices 0 and 3, and one placeholder is added at index 5.
     */
    private void fillTable(LayoutInflater inflater, TableLayout table, Group group) {
        int padding = mContext.getResources().
                getDimensionPixelOffset(R.dimen.attention_popup_filter_table_row_padding_top);

        TableRow row = null;
        int index = 0;
        for (Item item : group.items) {
            // A new row starts whenever `index` is a multiple of `mColumns`. The first item always
            // creates one, so `row` is non-null before `addView`.
            if (index % mColumns == 0) {
                row = new TableRow(mContext);
                row.setPadding(0, padding, 0, 0);
                table.addView(row);
            }
            TextView cell = (TextView) inflater.inflate(R.layout.attention_popup_filter_group_table_cell
                    , row, false);
            cell.setText(item.name);
            cell.setTag(item);
            cell.setOnClickListener(mClickListener);

            row.addView(cell);
            mItemViews.add(cell);

            index++;
        }
        // Pad the last row with invisible cells so columns stay aligned
        for (; index % mColumns != 0; index++) {
            View placeholder = inflater.inflate(R.layout.attention_popup_filter_group_table_cell
                    , row, false);
            placeholder.setVisibility(View.INVISIBLE);
            row.addView(placeholder);
        }
    }

    private void updateView() {
        if (mItemViews == null) return;
        for (TextView view : mItemViews) {
            Item item = (Item) view.getTag();
            // A null set leaves every cell unselected.
            view.setSelected(mSelectedIds != null && mSelectedIds.contains(item.id));
        }
    }

    public static class Item {
        public final String id;
        public final String name;

        public Item(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * `items` must be non-null, because `fillTable` iterates it directly.
     */
    public static class Group {
        public String name;
        public ArrayList<Item> items;
    }

    public interface OnItemClickListener {
        public void onClick(Item item);
    }
}
