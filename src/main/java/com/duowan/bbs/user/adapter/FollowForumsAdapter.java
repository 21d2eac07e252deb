/*
 * Binds followed forums into rows showing an icon, a name, an optional experience line with a
 * level badge, and a sign-in marker, and leaves header and footer rows to the base adapter. The
 * experience text and badge appear only after setPlevelSetting supplies a map from level to a
 * value shown next to the forum's pvalue; until then both are hidden. Clicks and long clicks go
 * through two shared listeners. These read the row's position from its tag and pass the item to
 * OnForumClickListener. signForum marks one forum as signed in place and refreshes only its row.
 */
package com.duowan.bbs.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.user.db.GetAttentionListVar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

public class FollowForumsAdapter extends BaseRecyclerViewAdapter<GetAttentionListVar.AttentionForum> {

    private OnForumClickListener onForumClickListener;
    /**
     * Maps a forum level to the number shown after pvalue in the experience text; while it is
     * null, level information is hidden.
     */
    public HashMap<Integer, Integer> plevelSetting;
    /**
     * Badge drawables indexed by level minus one, so level 1 uses the first entry and level 15 the
     * last.
     */
    private final Integer[] levelIcons = {
            R.mipmap.ico_1,
            R.mipmap.ico_2,
            R.mipmap.ico_3,
            R.mipmap.ico_4,
            R.mipmap.ico_5,
            R.mipmap.ico_6,
            R.mipmap.ico_7,
            R.mipmap.ico_8,
            R.mipmap.ico_9,
            R.mipmap.ico_10,
            R.mipmap.ico_11,
            R.mipmap.ico_12,
            R.mipmap.ico_13,
            R.mipmap.ico_14,
            R.mipmap.ico_15,
    };
    /**
     * The listener may be null, in which case both row listeners do nothing.
     */
    public FollowForumsAdapter(Context context, OnForumClickListener onForumClickListener) {
        super(context);
        this.onForumClickListener = onForumClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? super.onCreateViewHolder(parent, viewType) : new ViewHolder(inflater.inflate(R.layout.follow_forums_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType == 0) {
            super.onBindViewHolder(holder, position);
            return;
        }

        GetAttentionListVar.AttentionForum data = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // The tag holds the position from this bind, so a recycled view always reports its current
        // row.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.setOnLongClickListener(onLongClickListener);
        // Null icons are checked first so Uri.parse is never given null.
        viewHolder.iconImageView.setImageURI(data.icon == null ? null : Uri.parse(data.icon));
        viewHolder.forumNameTextView.setText(data.forum_name);
        if(plevelSetting != null){
            viewHolder.experienceTextView.setVisibility(View.VISIBLE);
            // Fills the experience string resource with the forum's pvalue and the map entry for
            // its plevel.
            viewHolder.experienceTextView.setText(context.getString(R.string.experience, data.pvalue, plevelSetting.get(data.plevel)));
            // Levels of 1 or below all use index 0; plevel 0 or 1 gives the first badge, and
            // plevel 5 gives index 4.
            int level = (data.plevel - 1) <= 0 ? 0 : (data.plevel - 1);
            viewHolder.forumNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, levelIcons[level], 0);
        }else {
            viewHolder.experienceTextView.setVisibility(View.GONE);
            // Clears the badge explicitly, because a recycled row may still carry one from an
            // earlier bind.
            viewHolder.forumNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Any nonzero sign_status shows the sign marker; only 0 hides it.
        if(data.sign_status == 0) {
            viewHolder.signView.setVisibility(View.GONE);
        }else {
            viewHolder.signView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 0: header/footer, 1: forum item
        return isFooterOrHeaderViewType(position) ? 0 : 1;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if(onForumClickListener != null) {
                onForumClickListener.onClick(position, getItem(position));
            }
        }
    };
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (int) v.getTag();
            if(onForumClickListener != null) {
                onForumClickListener.onLongClick(position, getItem(position));
            }
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    };

    /**
     * signView is private, but onBindViewHolder can still reach it because this class is nested in
     * the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView iconImageView;
        public TextView forumNameTextView;
        public TextView experienceTextView;
        private View signView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            forumNameTextView = (TextView) itemView.findViewById(R.id.tv_forum_name);
            experienceTextView = (TextView) itemView.findViewById(R.id.tv_experience);
            signView = itemView.findViewById(R.id.iv_sign);
        }
    }

    /**
     * Takes effect for rows bound after this call; rows already on screen keep their old state
     * until they are rebound.
     */
    public void setPlevelSetting(HashMap<Integer, Integer> plevelSetting) {
        this.plevelSetting = plevelSetting;
    }

    /**
     * Searches the data for the first forum with this fid, sets its sign_status to 1 and notifies
     * only that position, so the marker shows without rebinding the whole list. An unknown fid
     * leaves position at -1, and nothing is changed or notified.
     */
    public void signForum(int fid) {
        int position = -1;
        for(int i = 0; i < getDataCount(); i++) {
            if(getItem(i).fid == fid) {
                position = i;
                getItem(i).sign_status = 1;
                break;
            }
        }

        if(position >= 0 && position < getDataCount()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Implemented by the hosting screen; both callbacks get the adapter position and the item at
     * it.
     */
    public interface OnForumClickListener {
        void onClick(int position, GetAttentionListVar.AttentionForum data);
        void onLongClick(int position, GetAttentionListVar.AttentionForum data);
    }
}
