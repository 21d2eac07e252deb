/*
 * Shows a popup under an anchor view with grouped items laid out in tables that have a fixed
 * number of columns. Each call to show builds new rows from the groups, keeps every real cell in
 * mItemViews and reuses one PopupWindow. Tapping an item only notifies the listener. The
 * highlighted state comes only from the id set passed to the constructor or to setSelectedIds,
 * which updateView applies to the kept cells. A tap on the popup's root outside the content panel
 * dismisses it.
 */
package com.quadavan.mwbox.map.view;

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

import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;

import java.util.ArrayList;
import java.util.HashSet;

public class AttentionPopupFilter {
    private final Context mContext;
    private final int mColumns;
    private final ArrayList<Group> mGroups;
    /**
     * The set is kept by reference, not copied. getSelectedIds returns this same set, so changes
     * the caller makes show up at the next updateView.
     */
    private HashSet<String> mSelectedIds;
    private final OnItemClickListener mListener;
    private final PopupWindow.OnDismissListener mDismissListener;

    /**
     * Null until the first show. It is rebuilt on every show, so it only holds the cells of the
     * popup most recently built.
     */
    private ArrayList<TextView> mItemViews;

    /**
     * All cells share this listener. The cell's tag, set in fillTable, carries its Item. This
     * listener does not change the selection itself.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick((Item) v.getTag());
            }
        }
    };

    private PopupWindow mPopupWindow;

    public AttentionPopupFilter(Context context, int columns,
                                ArrayList<Group> groups, HashSet<String> selectedIds,
                                OnItemClickListener listener,
                                PopupWindow.OnDismissListener dismissListener) {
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
     * Before the first show there are no cells, so this only stores the set, and show applies it
     * at its end.
     */
    public void setSelectedIds(HashSet<String> selectedIds) {
        mSelectedIds = selectedIds;
        updateView();
    }

    public void show(View anchor, boolean fullWidth) {
        dismiss();
        // With null or empty groups nothing is shown, and the popup just dismissed stays closed.
        if (mGroups == null || mGroups.size() == 0) {
            return;
        }

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.attention_popup_filter, null, false);
        // Taps that land on the root view outside the panel close the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        LinearLayout container = (LinearLayout) view.findViewById(R.id.attention_popup_filter);
        // This empty listener consumes taps on the panel, so they do not reach the root and
        // dismiss the popup.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Reset before the groups are filled, because fillTable appends every visible cell to it.
        mItemViews = new ArrayList<TextView>();
        for (Group group : mGroups) {
            View groupView = inflater.inflate(R.layout.attention_popup_filter_group, container, false);
            container.addView(groupView);
            TextView name = (TextView) groupView.findViewById(R.id.attention_popup_filter_group_name);
            TableLayout table = (TableLayout) groupView.findViewById(R.id.attention_popup_filter_group_table);
            name.setText(group.name);
            fillTable(inflater, table, group);
        }

        // The popup is created once and then reused. Size, focus, background and dismiss listener
        // are set only at creation, while the content view is replaced on each show.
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
        if (fullWidth) {
            // Full-width mode places the popup 105 dp below the anchor, converted to pixels.
            mPopupWindow.showAsDropDown(anchor, 0, UIUtils.dip2px(105.0f));
        } else {
            mPopupWindow.showAsDropDown(anchor);
        }
        // Runs after all cells exist, so the current selection is highlighted in the new view.
        updateView();
    }


    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Lays out group.items row by row, mColumns cells per row. mColumns must not be zero, because
     * every cell index is taken modulo it. Example with 3 columns and 7 items: rows start at i =
     * 0, 3 and 6, the loop ends at i = 7, and two invisible cells bring i to 9.
     */
    private void fillTable(LayoutInflater inflater, TableLayout table, Group group) {
        int paddingTop = mContext.getResources().getDimensionPixelOffset(
                R.dimen.attention_popup_filter_table_row_padding_top);
        TableRow row = null;
        // Counts cells in this group. With an empty item list it stays 0, no row is created and
        // the padding loop does not run.
        int i = 0;
        for (Item item : group.items) {
            int col = i % mColumns;
            // A row starts whenever the index wraps to column 0, so the first item always creates
            // a row before that row is used.
            if (col == 0) {
                row = new TableRow(mContext);
                row.setPadding(0, paddingTop, 0, 0);
                table.addView(row);
            }
            TextView cell = (TextView) inflater.inflate(R.layout.attention_popup_filter_group_table_cell, row, false);
            cell.setText(item.name);
            cell.setTag(item);
            cell.setOnClickListener(mClickListener);
            row.addView(cell);
            // Only real cells are tracked. The invisible padding cells below are not, so
            // updateView never reads a missing tag.
            mItemViews.add(cell);
            i++;
        }

        // Pad the last row with invisible cells so columns stay aligned
        while (i % mColumns != 0) {
            View cell = inflater.inflate(R.layout.attention_popup_filter_group_table_cell, row, false);
            cell.setVisibility(View.INVISIBLE);
            row.addView(cell);
            i++;
        }
    }

    /**
     * Marks a cell selected exactly when its Item id is in mSelectedIds. A null set clears every
     * cell.
     */
    private void updateView() {
        if (mItemViews != null) {
            for (TextView view : mItemViews) {
                Item item = (Item) view.getTag();
                view.setSelected(mSelectedIds != null && mSelectedIds.contains(item.id));
            }
        }
    }


    /**
     * A titled set of items drawn as one table inside the popup.
     */
    public static class Group {
        public String name;
        public ArrayList<Item> items;
    }

    /**
     * Selection is checked against id; name is the text shown in the cell.
     */
    public static class Item {
        public final String id;
        public final String name;

        public Item(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Receives the Item of the cell that was tapped.
     */
    public interface OnItemClickListener {
        void onClick(Item item);
    }

}
