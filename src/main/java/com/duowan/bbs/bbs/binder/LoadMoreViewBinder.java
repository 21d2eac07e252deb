/*
 * MultiType binder for the LoadMore footer row, showing a spinner with a loading label or, once
 * loading stops, a no-more label. The state lives in the binder rather than in the LoadMore item,
 * so every footer this binder binds shows the same state.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.LoadMore;

import me.drakeet.multitype.ItemViewBinder;

/**
 * List footer. While loading it shows the spinner and "加载中..."; otherwise "没有更多了". The
 * screen sets the state with setLoading and it shows on the next bind of the footer.
 */
public class LoadMoreViewBinder extends ItemViewBinder<LoadMore, LoadMoreViewBinder.ViewHolder> {

    /**
     * Starts true, so a footer bound before any setLoading call shows the spinner.
     */
    private boolean loading = true;

    public LoadMoreViewBinder() {
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.load_more, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull LoadMore loadMore) {
        // GONE rather than INVISIBLE, so the finished footer keeps no empty space for the spinner.
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.textView.setText(loading ? "加载中..." : "没有更多了");
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in R.layout.load_more, otherwise these fields are null and
            // binding fails.
            textView = itemView.findViewById(R.id.textView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
