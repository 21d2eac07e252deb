/*
 * Shows a loading row for LoadMoreFromTop items and starts loading older content when that row is
 * bound. Every bind while loading is true calls the listener, so scrolling the row into view is
 * what triggers a load. setLoading(false) hides the spinner and stops the calls, but only from the
 * next bind on.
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

import me.drakeet.multitype.ItemViewBinder;

public class LoadMoreFromTopViewBinder extends ItemViewBinder<LoadMoreFromTop, LoadMoreFromTopViewBinder.ViewHolder> {

    private LoadMoreListener loadMoreListener;
    /**
     * Starts true, so the very first bind already fires a load before anyone calls setLoading.
     */
    private boolean loading = true;

    public LoadMoreFromTopViewBinder(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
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
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull LoadMoreFromTop loadMore) {
        holder.progressBar.setVisibility(loading ? View.VISIBLE :View.GONE);
        // The label is the same loading text whether or not the spinner is visible.
        holder.textView.setText("加载中...");
        // The flag is read at bind time only; changing it does not rebind the row, so nothing
        // changes on screen until the row is bound again.
        if(loadMoreListener != null && loading)
            loadMoreListener.loadMoreFromTop();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    public interface LoadMoreListener {
        void loadMoreFromTop();
    }
}
