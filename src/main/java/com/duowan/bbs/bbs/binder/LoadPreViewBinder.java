/*
 * Displays a fixed previous-page label for LoadPre items, reusing the load_more layout. It holds
 * no listener and no state, and binding a row starts nothing.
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

public class LoadPreViewBinder extends ItemViewBinder<LoadPre, LoadPreViewBinder.ViewHolder> {

    public LoadPreViewBinder() {

    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.load_more, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull LoadPre loadPre) {
        // Only the label is set; the progress bar is looked up but keeps whatever visibility the
        // layout gives it.
        holder.textView.setText("加载前一页");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
