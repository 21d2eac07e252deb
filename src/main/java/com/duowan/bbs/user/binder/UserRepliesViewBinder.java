/*
 * Shows one of a user's reply entries: author avatar and nickname, the first reply message with
 * its time, any further messages as stacked rows, and the thread subject and forum. bindData fills
 * all of these from a UserReplyItem. Tapping anywhere on the row opens the thread detail screen
 * for that item's tid.
 */
package com.duowan.bbs.user.binder;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.bbs.PostDetailActivity_;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.user.db.GetUserRepliesVar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class UserRepliesViewBinder extends BaseBinder<GetUserRepliesVar.UserReplyItem, UserRepliesViewBinder.ViewHolder> {

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.user_replies_item, parent, false);
        return new ViewHolder(root);
    }

    class ViewHolder extends BaseBinder.ViewHolder<GetUserRepliesVar.UserReplyItem> implements View.OnClickListener {

        public SimpleDraweeView avatarImageView;
        public TextView nicknameTextView;
        public TextView timeTextView;
        public TextView replyTextView;
        public TextView threadTextView;
        public TextView forumTextView;
        public LinearLayout replyContainer;

        ViewHolder(View itemView) {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.iv_avatar);
            nicknameTextView = itemView.findViewById(R.id.tv_nickname);
            timeTextView = itemView.findViewById(R.id.tv_time);
            replyTextView = itemView.findViewById(R.id.tv_reply);
            threadTextView = itemView.findViewById(R.id.tv_thread);
            forumTextView = itemView.findViewById(R.id.tv_forum);
            replyContainer = itemView.findViewById(R.id.ll_reply_container);

            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(final GetUserRepliesVar.UserReplyItem data) {
            super.bindData(data);

            // URLs.getAvatarUrl builds the avatar address from authorid, a "middle" size and
            // member_avatar, and the result is parsed into a Uri for the image view.
            final String avatarUrl = URLs.getAvatarUrl(data.authorid, "middle", data.member_avatar);
            avatarImageView.setImageURI(Uri.parse(avatarUrl));

            Context context = itemView.getContext();

            nicknameTextView.setText(data.author);
            ArrayList<GetUserRepliesVar.ReplyItem> messagelist = data.messagelist;
            // Index 0 feeds the main reply and time views, so messagelist must hold at least one
            // entry; get(0) throws on an empty list.
            replyTextView.setText(itemView.getContext().getString(R.string.thread_reply_format, messagelist.get(0).message));
            timeTextView.setText(messagelist.get(0).time);
            // Messages after the first become extra rows; with only one message the container is
            // hidden.
            if (messagelist.size() > 1) {
                replyContainer.setVisibility(View.VISIBLE);
                // Holders are recycled, so rows left over from a previous item are removed before
                // the new ones are added.
                replyContainer.removeAllViews();
                for (int i = 1; i < messagelist.size(); i++) {
                    View replyItem = LayoutInflater.from(itemView.getContext()).inflate(R.layout.reply_item, replyContainer, false);
                    ((TextView) replyItem.findViewById(R.id.tv_reply)).setText(context.getString(R.string.thread_reply_format, messagelist.get(i).message));
                    ((TextView) replyItem.findViewById(R.id.tv_time)).setText(messagelist.get(i).time);
                    // The divider separates rows, so the last row hides it. With three messages,
                    // rows are built for indices 1 and 2, and only row 2 loses its divider.
                    replyItem.findViewById(R.id.divider).setVisibility(i == messagelist.size() - 1 ? View.GONE : View.VISIBLE);
                    replyContainer.addView(replyItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            } else {
                replyContainer.setVisibility(View.GONE);
            }
            // Subject and forum are each wrapped in a string resource before display.
            threadTextView.setText(context.getString(R.string.thread_format, data.subject));
            forumTextView.setText(context.getString(R.string.thread_forum_format, data.forumname));
        }

        @Override
        public void onClick(View v) {
            // Reads the inherited data field, so the thread opened is the one last bound to this
            // holder.
            PostDetailActivity_.intent(v.getContext()).tid(data.tid).start();
        }

    }
}
