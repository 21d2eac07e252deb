/*
 * Feeds a RecyclerView with @-mention rows and leaves header and footer rows to the base adapter.
 * getItemViewType marks those rows 0 and every other row 1. onCreateViewHolder and
 * onBindViewHolder branch on that type, fill the mention rows with fixed text and attach one
 * shared click listener.
 */
package com.duowan.bbs.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.R;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;

public class AtMessageAdapter extends BaseRecyclerViewAdapter {

    public AtMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0
                ? super.onCreateViewHolder(parent, viewType)
                : new ViewHolder(inflater.inflate(R.layout.at_message_item_view, parent, false));
    }

    /**
     * One listener is shared by all rows and tells the clicked view apart by its id; an avatar tap
     * opens the user center with the value 1.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_avatar) {
                HostApi.toUserCenter(context, 1);
            } else if (id == R.id.tv_thread) {

            }

        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        // Type 0 rows are headers or footers, and the base class binds them.
        if (viewType == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.avatarImageView.setOnClickListener(onClickListener);
            viewHolder.nicknameTextView.setText("昵称");
            viewHolder.timeTextView.setText("21:59");
            viewHolder.msgTextView.setText("@abcd 我@了你啦");
            // The thread and forum lines wrap their text in string resource formats.
            viewHolder.threadTextView.setText(context.getString(R.string.thread_format, "帖子内容帖子内容帖子内容帖子内容帖子内容帖子内容帖子内容"));
            viewHolder.threadTextView.setOnClickListener(onClickListener);
            viewHolder.forumTextView.setText(context.getString(R.string.thread_forum_format, "LOL英雄联盟"));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterOrHeaderViewType(position) ? 0 : 1;
    }

    /**
     * Reports a fixed count of fifteen data rows, and each of them is bound with the same text.
     */
    @Override
    public int getDataCount() {
        return 15;
    }

    /**
     * Caches the six child views of at_message_item_view so binding avoids repeated findViewById
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarImageView;
        public TextView nicknameTextView;
        public TextView timeTextView;
        public TextView msgTextView;
        public TextView threadTextView;
        public TextView forumTextView;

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
