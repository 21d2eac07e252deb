/*
 * Binds a user's favorited threads into a RecyclerView list and passes taps on to a
 * caller-supplied listener. Header and footer positions go to the base adapter under view type 0.
 * Every other position gets view type 1 and a ViewHolder inflated from user_collections_item.
 * Binding stores the position in the row's tag and attaches two shared listeners. Each listener
 * reads that tag back, fetches the item with getItem and calls OnCollectionClickListener.onClick
 * or onLongClick.
 */
package com.duowan.bbs.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.user.db.GetUserFavoritesVar;

public class UserFavoritesAdapter extends BaseRecyclerViewAdapter<GetUserFavoritesVar.CollectionItem> {

    /**
     * One instance serves every row, so it reads the position from the tag set during binding
     * instead of capturing it. With no listener set, the tap is ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (null != onCollectionClickListener) {
                GetUserFavoritesVar.CollectionItem collectionItem = getItem(position);
                onCollectionClickListener.onClick(position, collectionItem);
            }
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (Integer) v.getTag();
            if (null != onCollectionClickListener) {
                GetUserFavoritesVar.CollectionItem collectionItem = getItem(position);
                onCollectionClickListener.onLongClick(position, collectionItem);
            }
            // Returning true consumes the long press, so no ordinary click follows it, even when
            // no listener is set.
            return true;
        }
    };

    private OnCollectionClickListener onCollectionClickListener;

    public interface OnCollectionClickListener {

        void onClick(int position, GetUserFavoritesVar.CollectionItem collectionItem);

        void onLongClick(int position, GetUserFavoritesVar.CollectionItem collectionItem);
    }

    public UserFavoritesAdapter(Context context, OnCollectionClickListener onUserClickListener) {
        super(context);
        onCollectionClickListener = onUserClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // getItemViewType returns 0 for header and footer positions, and the base adapter builds
        // those views itself.
        if (viewType == 0) {
            holder = super.onCreateViewHolder(parent, viewType);
        } else {
            holder = new ViewHolder(inflater.inflate(R.layout.user_collections_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            final GetUserFavoritesVar.CollectionItem collection = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // Rows are recycled, so the tag must be rewritten on every bind, or the shared
            // listeners would report a position from an older item.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(onClickListener);
            viewHolder.itemView.setOnLongClickListener(onLongClickListener);

            viewHolder.titleTextView.setText(collection.title);
            // The forum name is wrapped in the thread_forum_format string resource instead of
            // being shown raw.
            viewHolder.forumTextView.setText(context.getString(R.string.thread_forum_format, collection.forumname));
            viewHolder.nicknameTextView.setText(collection.author);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterOrHeaderViewType(position) ? 0 : 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public TextView forumTextView;
        public TextView nicknameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.tv_title);
            forumTextView = itemView.findViewById(R.id.tv_forum);
            nicknameTextView = itemView.findViewById(R.id.tv_nickname);
        }
    }
}
