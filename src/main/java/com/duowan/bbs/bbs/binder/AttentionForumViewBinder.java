/*
 * Binds followed forums into grid cells that show each forum's icon and name, and opens that forum
 * when a cell is tapped. The holder registers itself as the cell's click handler once, when it is
 * created. Each tap reads whichever item was last bound to it, so a recycled cell opens its
 * current forum.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumActivity_;
import com.duowan.bbs.bbs.bean.AttentionForum;
import com.duowan.bbs.common.base.BaseBinder;
import com.facebook.drawee.view.SimpleDraweeView;

public class AttentionForumViewBinder extends BaseBinder<AttentionForum, AttentionForumViewBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.bbs_index_grid_item, parent, false);
        return new ViewHolder(root);
    }
    static class ViewHolder extends BaseBinder.ViewHolder<AttentionForum> implements View.OnClickListener{
        SimpleDraweeView coverDrawee = f(R.id.coverDrawee);
        TextView followStateText = f(R.id.followStateText);
        TextView nameText = f(R.id.nameText);

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }
        public void bindData(AttentionForum data){
            // The super call runs before the views are filled, and onClick reads the inherited
            // data field rather than keeping a copy here.
            super.bindData(data);
            coverDrawee.setImageURI(data.icon);
            // The follow-state label stays hidden in this list, but its text is still set, so
            // making it visible would show the followed label.
            followStateText.setVisibility(View.GONE);
            followStateText.setText("已关注");
            nameText.setText(data.forum_name);
        }

        /**
         * The row opens its forum, starting the screen from the clicked view's context.
         */
        @Override
        public void onClick(View v) {
            ForumActivity_.intent(v.getContext()).fid(data.fid).forumName(data.forum_name).start();
        }
    }
}
