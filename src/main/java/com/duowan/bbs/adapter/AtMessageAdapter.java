/*
 * Adapter for mention-message rows. View type 0 covers header and footer positions, which are left
 * to the base adapter, and type 1 uses at_message_item_view. Message rows are filled with fixed
 * texts, and one shared listener handles avatar and thread clicks by view id.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.R;

public class AtMessageAdapter extends BaseRecyclerViewAdapter {
    public AtMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 matches what getItemViewType returns for header or footer positions, so the base
        // adapter builds those holders.
        if (viewType == 0){
            return super.onCreateViewHolder(parent, viewType);
        }
        return new ViewHolder(inflater.inflate(R.layout.at_message_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            // The cast holds because only type 1 positions reach here, and those holders come from
            // this class's onCreateViewHolder.
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.avatarImageView.setOnClickListener(onClickListener);

            viewHolder.nicknameTextView.setText("昵称");
            viewHolder.timeTextView.setText("21:59");
            viewHolder.msgTextView.setText("@abcd 我@了你啦");
            viewHolder.threadTextView.setText(context.getString(R.string.thread_format,
                    "帖子内容帖子内容帖子内容帖子内容帖子内容帖子内容帖子内容"));
            viewHolder.threadTextView.setOnClickListener(onClickListener);
            viewHolder.forumTextView.setText(context.getString(R.string.thread_forum_format, "LOL英雄联盟"));
        }
    }

    /**
     * A single listener serves every row and branches on the clicked view's id, so it carries no
     * row position; the avatar branch always opens user id 1.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_avatar) {
                HostApi.toUserCenter(context, 1L);
            } else if (id == R.id.tv_thread) {
            }
        }
    };

    @Override
    public int getItemViewType(int position) {
        // Any position the base class counts as header or footer gets type 0, and every other
        // position gets type 1.
        if (isFooterOrHeaderViewType(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getDataCount() {
        // Reports 15 data rows to the base adapter whatever data it holds.
        return 15;
    }

    /**
     * Looks up each row's child views once when the holder is created, so binding only sets text
     * and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarImageView;
        public TextView nicknameTextView, timeTextView, msgTextView, threadTextView, forumTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarImageView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameTextView = (TextView) itemView.findViewById(R.id.tv_nickname);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            msgTextView = (TextView) itemView.findViewById(R.id.tv_msg);
            threadTextView = (TextView) itemView.findViewById(R.id.tv_thread);
            forumTextView = (TextView) itemView.findViewById(R.id.tv_forum);
        }
    }
}
