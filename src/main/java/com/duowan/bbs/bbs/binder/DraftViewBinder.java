/*
 * Binds saved drafts into rows that show title, content and formatted update time, with a check
 * icon for multi-selection while editing. The binder owns the editing flag and the tap callback.
 * Each holder reads editing when it is bound and keeps its own reference to the callback passed at
 * creation. Taps pass the row's adapter position, and the caller maps it back to a draft.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.Draft;
import com.duowan.bbs.common.base.BaseBinder;
import com.quadavan.library.util.TimeFormatter;

public class DraftViewBinder extends BaseBinder<Draft, DraftViewBinder.ViewHolder> {

    public OnItemClickListener onItemClickListener;
    /**
     * Only read when a row is bound, so after changing it the visible rows must be rebound for
     * their check icons to appear or hide.
     */
    public boolean editing = false;
    public DraftViewBinder(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.draft_item, parent, false);
        // The holder keeps this reference, so assigning a new listener to the field later reaches
        // only rows created afterwards.
        return new ViewHolder(root, onItemClickListener);
    }

    class ViewHolder extends BaseBinder.ViewHolder<Draft> implements View.OnClickListener {
        TextView titleTextView ;
        TextView contentTextView ;
        TextView timeTextView ;
        ImageView checkImageView ;

        OnItemClickListener onItemClickListener;

        ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            titleTextView = f(R.id.titleTextView);
            contentTextView = f(R.id.contentTextView);
            timeTextView = f(R.id.timeTextView);
            checkImageView = f(R.id.checkImageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(Draft data) {
            super.bindData(data);
            titleTextView.setText(data.title);
            contentTextView.setText(data.content);
            timeTextView.setText(TimeFormatter.getTimeFormat1(data.updateTime));
            checkImageView.setVisibility(editing ? View.VISIBLE : View.GONE);
            // Selection comes from the draft item and is applied even while the icon is hidden.
            checkImageView.setSelected(data.selected);
        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener!=null) {
                onItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
