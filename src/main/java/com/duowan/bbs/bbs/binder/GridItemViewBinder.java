/*
 * Binds forum entries into grid cells that show a cover image, the forum name, a follow badge and
 * a sign icon. Clicks on a cell go to the listener given to the binder when one is set, passing
 * the holder's adapter position. Without a listener, a click opens the forum screen directly with
 * the bound item's fid and name. The listener also gates the sign icon, which shows only when
 * sign_status is 1 and a listener exists.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumActivity_;
import com.duowan.bbs.bbs.bean.ForumItem;
import com.duowan.bbs.common.base.BaseBinder;
import com.facebook.drawee.view.SimpleDraweeView;

public class GridItemViewBinder extends BaseBinder<ForumItem, GridItemViewBinder.ViewHolder> {
    /**
     * Handed unchanged to every holder this binder creates; null makes each holder hide the sign
     * icon and open the forum screen itself on click.
     */
    OnForumItemClickListener onForumItemClickListener;
    public GridItemViewBinder(OnForumItemClickListener onForumItemClickListener) {
        this.onForumItemClickListener = onForumItemClickListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.bbs_index_grid_item, parent, false);
        // The holder keeps the listener it was created with, so a binder's listener cannot be
        // swapped for holders that already exist.
        return new ViewHolder(root, onForumItemClickListener);
    }

    public interface OnForumItemClickListener{
        void onClick(int position);
    }

    static class ViewHolder extends BaseBinder.ViewHolder<ForumItem> implements View.OnClickListener {

        SimpleDraweeView coverDrawee = f(R.id.coverDrawee);
        TextView followStateText = f(R.id.followStateText);
        TextView nameText = f(R.id.nameText);
        ImageView signImageView = f(R.id.signImageView);

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        OnForumItemClickListener onForumItemClickListener;
        public ViewHolder(View itemView, OnForumItemClickListener onForumItemClickListener) {
            this(itemView);
            this.onForumItemClickListener = onForumItemClickListener;
        }


        @Override
        public void bindData(ForumItem data) {
            super.bindData(data);
            coverDrawee.setImageURI(data.icon);
            // The badge shows only for is_attention above zero; zero or a negative value hides it,
            // and the label text is always the same fixed string.
            followStateText.setVisibility(data.is_attention > 0 ? View.VISIBLE : View.GONE);
            followStateText.setText("已关注");
            // Both conditions must hold: for example sign_status 1 with a null listener still
            // hides the icon.
            signImageView.setVisibility(data.sign_status == 1 && onForumItemClickListener != null ? View.VISIBLE : View.GONE);
            nameText.setText(data.getName());
        }

        @Override
        public void onClick(View v) {
            if(onForumItemClickListener != null){
                // RecyclerView returns NO_POSITION (-1) from getAdapterPosition while a holder is
                // detached or pending layout, and that value is passed through unchanged.
                onForumItemClickListener.onClick(getAdapterPosition());
            } else {
                ForumActivity_.intent(v.getContext())
                        .fid(data.fid)
                        .forumName(data.name)
                        .start();
            }
        }
    }

}
