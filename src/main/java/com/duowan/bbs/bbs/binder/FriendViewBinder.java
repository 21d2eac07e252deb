/*
 * Renders a selectable friend row with avatar, name and check mark. Tapping anywhere on the row
 * flips the check and reports the adapter position and new state to the listener given to the
 * constructor. The check shown at bind time comes from the item's isSection field. The holder
 * never writes the new state back to the item, so a rebind shows isSection again unless the
 * listener updates it.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.user.db.GetFriendVar;
import com.facebook.drawee.view.SimpleDraweeView;

public class FriendViewBinder extends BaseBinder<GetFriendVar.FriendItem, FriendViewBinder.ViewHolder> {
    /**
     * May be null; clicks still toggle the check but report nothing.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        /**
         * isCheck is the check state after the toggle.
         */
        void onItemClick(int position, boolean isCheck);
    }


    public FriendViewBinder(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.friend_item, parent,false);
        return new ViewHolder(root, onItemClickListener);
    }

    /**
     * Keeps its own reference to the listener passed in at creation.
     */
    class ViewHolder extends BaseBinder.ViewHolder<GetFriendVar.FriendItem> implements View.OnClickListener {
        private OnItemClickListener onItemClickListener;

        SimpleDraweeView avatarDraweeView;
        TextView nameTextView;
        ImageView checkImageView;

        ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            avatarDraweeView = f(R.id.avatarDraweeView);
            nameTextView = f(R.id.nameTextView);
            checkImageView = f(R.id.checkImageView);
            // The whole row is the click target, not just the check image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(GetFriendVar.FriendItem data) {
            super.bindData(data);
            // Uses the "middle" avatar size.
            String avatarUrl = URLs.getAvatarUrl(data.uid, "middle",data.member_avatar);
            avatarDraweeView.setImageURI(avatarUrl);
            nameTextView.setText(data.username);
            // The check state comes from the item, so recycled rows do not keep a previous row's
            // selection.
            checkImageView.setSelected(data.isSection);
        }


        @Override
        public void onClick(View v) {
            // Toggles first and then reads isSelected, so the listener receives the new state.
            checkImageView.setSelected(!checkImageView.isSelected());
            if (onItemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is no longer
                // bound to an adapter position.
                onItemClickListener.onItemClick(getAdapterPosition(), checkImageView.isSelected());
            }
        }
    }
}
