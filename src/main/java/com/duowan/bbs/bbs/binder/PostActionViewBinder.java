/*
 * Shows the row of post actions under a post. The binder stores a horizontal padding and applies
 * it to each holder it creates. Each holder listens for clicks on the reply, quote and like
 * labels, and a like click flips that label's selected state.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.PostAction;
import com.duowan.bbs.common.base.BaseBinder;

public class PostActionViewBinder extends BaseBinder<PostAction, PostActionViewBinder.ViewHolder> {

    /**
     * Read only in onCreateViewHolder, so setPadding must be called before holders are created for
     * them to get it.
     */
    private int padding;

    public void setPadding(int padding) {
        this.padding = padding;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.post_detail_action, parent, false);
        ViewHolder holder = new ViewHolder(root);
        holder.setPadding(padding);
        return holder;
    }

    public static class ViewHolder extends BaseBinder.ViewHolder<PostAction> implements View.OnClickListener {

        TextView replyText = f(R.id.replyText);
        TextView quoteText = f(R.id.quoteText);
        TextView likeText = f(R.id.likeText);
        TextView timeText = f(R.id.timeText);

        ViewHolder(View itemView) {
            super(itemView);
            replyText.setOnClickListener(this);
            quoteText.setOnClickListener(this);
            likeText.setOnClickListener(this);
        }

        public void setPadding(int padding) {
            // Sets horizontal padding only; top and bottom are forced to 0.
            itemView.setPadding(padding, 0, padding, 0);
        }

        public void bindData(PostAction data) {
            super.bindData(data);
        }

        @Override
        public void onClick(View v) {
            if (likeText == v) {
                // Changes only the view's selected state; nothing here writes it back to the
                // PostAction.
                likeText.setSelected(!likeText.isSelected());
            } else if (replyText == v) {

            }
        }
    }
}
