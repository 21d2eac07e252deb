/*
 * Keeps the data list as given, plus at most one header view and one footer view, and derives
 * every count and view type from position. Header and footer rows get empty FrameLayout holders.
 * At bind time the matching view is moved into that holder, leaving a previous parent if it had
 * one. Data positions are shifted by the header count when looked up.
 */
package com.duowan.bbs.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类。行的顺序：getHeaderCount() 个头部、getDataCount() 个数据、getFooterCount() 个尾部。
 * 头部和尾部的 view type 为 0，由这里创建和绑定（放入 BaseRecyclerViewFragment 的 headerView /
 * footerView）；子类只处理数据行，getItem 传入的是 adapter 位置。
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Never null: setDataList swaps a null argument for an empty list.
     */
    private List<T> dataList = new ArrayList<>();
    private View headerView;
    private View footerView;

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept, not copied, so later edits to it through getDataList need their own notify
     * call.
     */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList != null ? dataList : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Does not notify the adapter; the row count changes only on the next refresh.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    public int getFooterCount() {
        return footerView != null ? 1 : 0;
    }

    public int getDataCount() {
        return dataList.size();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getDataCount() + getFooterCount();
    }

    /** position 为 adapter 位置 */
    public T getItem(int position) {
        // With a header, adapter position 1 is dataList index 0.
        return dataList.get(position - getHeaderCount());
    }

    public boolean isFooterOrHeaderViewType(int position) {
        // With one header and three data rows, positions 0 and 4 give true, and 1 to 3 give false.
        return position < getHeaderCount() || position >= getHeaderCount() + getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterOrHeaderViewType(position) ? 0 : 1;
    }

    /**
     * view type 0：头部或尾部的容器，绑定时放入对应的 view。
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(container) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any position past the header is treated as the footer here.
        View view = position < getHeaderCount() ? headerView : footerView;
        FrameLayout container = (FrameLayout) holder.itemView;
        // Already in this container, so nothing is redone on each rebind.
        if (view == null || view.getParent() == container) {
            return;
        }
        container.removeAllViews();
        // A view can have only one parent, so it is detached from whichever container held it
        // before, such as another holder.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
