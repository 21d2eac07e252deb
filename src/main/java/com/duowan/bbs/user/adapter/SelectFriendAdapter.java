/*
 * Shows a friend list split into sections. Items flagged isSection render as headings with their
 * username text, and all other items render as tappable friend rows. getItemViewType returns 0 for
 * the base adapter's header and footer rows, VIEW_TYPE_SECTION for headings and VIEW_TYPE_FRIEND
 * for friends. That same value chooses the layout in onCreateViewHolder and which views ViewHolder
 * looks up. Tapping a friend row passes its item to OnSelectFriendListener.selectFriend.
 */
package com.duowan.bbs.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.user.db.GetFriendVar;
import com.facebook.drawee.view.SimpleDraweeView;

public class SelectFriendAdapter extends BaseRecyclerViewAdapter<GetFriendVar.FriendItem> {

    /**
     * Both constants differ from 0, which marks the base adapter's header and footer rows.
     */
    private static final int VIEW_TYPE_SECTION = 1;
    private static final int VIEW_TYPE_FRIEND = 2;

    private OnSelectFriendListener onSelectFriendListener;

    public SelectFriendAdapter(Context context, OnSelectFriendListener onSelectFriendListener) {
        super(context);
        this.onSelectFriendListener = onSelectFriendListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 and VIEW_TYPE_SECTION falls through to the friend layout.
        if(viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        }else if(viewType == VIEW_TYPE_SECTION) {
            return new ViewHolder(inflater.inflate(R.layout.select_friend_section_view, parent, false), viewType);
        }else {
            return new ViewHolder(inflater.inflate(R.layout.select_friend_item_view, parent, false), viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType == 0) {
            super.onBindViewHolder(holder, position);
            return;
        }

        GetFriendVar.FriendItem data = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        if(viewType == VIEW_TYPE_SECTION) {
            // Section items carry their heading text in username.
            viewHolder.sectionTextView.setText(data.username);
        }else {
            // Only friend rows get the position tag and click listener, so section headings do not
            // respond to taps here.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(onClickListener);
            viewHolder.avatarImageView.setImageURI(Uri.parse(URLs.getAvatarUrl(data.uid, "middle", data.member_avatar)));
            viewHolder.nicknameTextView.setText(data.username);
            // Hides the divider on the last friend before a new section. With friends at 3 and 4
            // and a section at 5, row 3 shows its divider and row 4 hides it. The bounds check
            // stops the lookahead at the last adapter row.
            if((position + 1 < getItemCount() && getItemViewType(position + 1) == VIEW_TYPE_SECTION)) {
                viewHolder.dividerView.setVisibility(View.GONE);
            }else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 0: header/footer
        return isFooterOrHeaderViewType(position) ? 0 : (getItem(position).isSection ? VIEW_TYPE_SECTION : VIEW_TYPE_FRIEND);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if(onSelectFriendListener != null) {
                onSelectFriendListener.selectFriend(getItem(position));
            }
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {

        //VIEW_TYPE_SECTION
        public TextView sectionTextView;

        //VIEW_TYPE_FRIEND
        public View dividerView;
        public SimpleDraweeView avatarImageView;
        public TextView nicknameTextView;

        /**
         * Looks up only the views for its own type, so the other type's fields stay null; bind
         * code must use the fields that match viewType.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if(viewType == VIEW_TYPE_FRIEND) {
                avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
                nicknameTextView = (TextView) itemView.findViewById(R.id.tv_nickname);
                dividerView = itemView.findViewById(R.id.divider_view);
            }else {
                sectionTextView = (TextView) itemView.findViewById(R.id.tv_section);
            }
        }
    }

    /**
     * Implemented by the hosting screen; receives the data item of the tapped friend row.
     */
    public interface OnSelectFriendListener {
        void selectFriend(GetFriendVar.FriendItem friend);
    }
}
