/*
 * Builds the message overview list: a system-notice row at the top, then one row per chat
 * conversation, with header and footer rows left to the base adapter. getItemViewType decides each
 * row's kind, and view creation, binding, the ViewHolder's lookups and the shared click listener
 * all branch on it. systemMessageCount is set from outside through setSystemMessageCount and
 * controls whether the notice row shows an unread tip. Tapping that row opens
 * SystemMessageActivity and clears the count.
 */
package com.duowan.bbs.message.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.message.AtMessageActivity_;
import com.duowan.bbs.message.SystemMessageActivity_;
import com.duowan.bbs.message.db.GetChatListVar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MessageAdapter extends BaseRecyclerViewAdapter<GetChatListVar.ChatListItem> {

    private static final int VIEW_TYPE_SYSTEM_MESSAGE = 1;
    private static final int VIEW_TYPE_AT_MESSAGE = 2;
    /**
     * Type 0 is reserved for header and footer rows, which the base class handles.
     */
    private static final int CHAT_MESSAGE = 3;
    private int systemMessageCount;

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        } else if (viewType == VIEW_TYPE_SYSTEM_MESSAGE || viewType == VIEW_TYPE_AT_MESSAGE) {
            // System and @ rows share system_message_view and differ only in what onBindViewHolder
            // puts into them.
            viewHolder = new ViewHolder(inflater.inflate(R.layout.system_message_view, parent, false), viewType);
        } else if (viewType == CHAT_MESSAGE) {
            viewHolder = new ViewHolder(inflater.inflate(R.layout.chat_message_view, parent, false), viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int itemType = getItemViewType(position);
        if (itemType == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // The position goes into the tag so the shared mItemClickListener can tell which row
            // was tapped.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(mItemClickListener);
            if (itemType == VIEW_TYPE_SYSTEM_MESSAGE) {
                viewHolder.titleTextView.setText(context.getString(R.string.system_message_title));
                viewHolder.iconImageView.setImageResource(R.mipmap.head_notification);
                // A positive count shows the message_tip drawable in place of the right arrow.
                viewHolder.arrowImageView.setImageResource((systemMessageCount > 0) ? R.drawable.message_tip : R.mipmap.right_arrow);
            } else if (itemType == VIEW_TYPE_AT_MESSAGE) {
                viewHolder.titleTextView.setText(context.getString(R.string.at_message_title));
                viewHolder.iconImageView.setImageResource(R.mipmap.head_at);
                viewHolder.arrowImageView.setImageResource(R.drawable.message_tip);
            } else {
                final GetChatListVar.ChatListItem item = getItem(position);
                final String avatarUrl = URLs.getAvatarUrl(item.talker_bbsuid, "middle", item.member_avatar);

                viewHolder.iconImageView.setImageURI(Uri.parse(avatarUrl));
                viewHolder.titleTextView.setText(item.talker_bbsusername);
                viewHolder.contentTextView.setText(item.content);

                // A message from the current calendar day shows only s_time; an older one shows
                // s_date and s_time joined by a space. send_time is in seconds, hence the
                // multiplication by 1000L.
                Calendar today = Calendar.getInstance();
                Calendar messageTime = Calendar.getInstance();
                messageTime.setTime(new Date(item.send_time * 1000L));
                if (today.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR) &&
                        today.get(Calendar.MONTH) == messageTime.get(Calendar.MONTH) &&
                        today.get(Calendar.DAY_OF_MONTH) == messageTime.get(Calendar.DAY_OF_MONTH)) {
                    viewHolder.timeTextView.setText(item.s_time);
                } else {
                    viewHolder.timeTextView.setText(item.s_date + " " + item.s_time);
                }
            }
        }
    }


    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the row position that was stored in the tag at bind time.
            final int position = (int) v.getTag();
            int inflateType = getItemViewType(position);
            if (inflateType == VIEW_TYPE_SYSTEM_MESSAGE) {
                SystemMessageActivity_.intent(context).start();
                // Clearing the count and rebinding the row swaps the tip back to the arrow.
                systemMessageCount = 0;
                notifyItemChanged(position);
                MobclickAgent.onEvent(context, "消息页_点击系统消息", new HashMap<String, String>() {{
                    put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                }});
            } else if (inflateType == VIEW_TYPE_AT_MESSAGE) {
                AtMessageActivity_.intent(context).start();
            } else {
                final GetChatListVar.ChatListItem item = getItem(position);
                // Setting msg_status to 24 on the tapped conversation and rebinding updates that
                // row in place.
                getItem(position).msg_status = 24;
                notifyItemChanged(position);
                MobclickAgent.onEvent(context, "消息页_点击用户消息", new HashMap<String, String>() {{
                    put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                    put("chat_uid", String.valueOf(item.talker_bbsuid));
                }});
            }

        }
    };

    /**
     * With one header row, only position 0 falls in the header range and becomes the system notice
     * row.
     */
    @Override
    public int getHeaderCount() {
        return 1;
    }

    /**
     * Positions below getHeaderCount are the fixed rows: 0 is the system notice and any other is
     * the @ row. Beyond them, rows the base class marks as header or footer get 0 and the rest are
     * chat rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position < getHeaderCount() ? (position == 0 ? VIEW_TYPE_SYSTEM_MESSAGE : VIEW_TYPE_AT_MESSAGE) :
                (isFooterOrHeaderViewType(position) ? 0 : CHAT_MESSAGE);
    }

    /**
     * Looks up only the views its layout has: the arrow for system and @ rows, and content and
     * time for chat rows, so the other fields stay null for the other kind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView iconImageView;
        public TextView titleTextView;
        public ImageView arrowImageView;
        public TextView contentTextView;
        public TextView timeTextView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            iconImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            titleTextView = (TextView) itemView.findViewById(R.id.tv_title);

            if (viewType == VIEW_TYPE_SYSTEM_MESSAGE || viewType == VIEW_TYPE_AT_MESSAGE) {
                arrowImageView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            }
            if (viewType == CHAT_MESSAGE) {
                contentTextView = (TextView) itemView.findViewById(R.id.tv_content);
                timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }
    }

    /**
     * No notify call is made here, so a new count shows only once row 0 is bound again.
     */
    public void setSystemMessageCount(int count) {
        this.systemMessageCount = count;
    }
}
