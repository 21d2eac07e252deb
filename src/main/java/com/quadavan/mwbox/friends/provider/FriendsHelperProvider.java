/*
 * Draws the single friend-request entry in the chat list. Its badge shows the pending-request
 * count, read from shared preferences under "friendApply" rather than from the item. Tapping the
 * entry clears that count, hides the badge, opens FriendsHelperActivity and asks the chat client
 * to update its counts.
 */
package com.quadavan.mwbox.friends.provider;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.ChatMessageClient_;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.friends.FriendsHelperActivity_;
import com.quadavan.mwbox.friends.response.FriendsHelperItem;

public class FriendsHelperProvider extends AbsItemViewProvider<FriendsHelperItem, FriendsHelperProvider.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.chat_friends_item_view;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<FriendsHelperItem> {
        private SimpleDraweeView iconImageView;
        private TextView titleTextView, timeTextView, countTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            iconImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            titleTextView = (TextView) itemView.findViewById(R.id.tv_title);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            countTextView = (TextView) itemView.findViewById(R.id.tv_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is zeroed in preferences before the badge changes, so any later
                    // bind also reads 0.
                    SharedPrefUtils.put("friendApply", 0);
                    countTextView.setText("0");
                    countTextView.setVisibility(View.GONE);
                    // No isFriendList extra is set, so the boolean stays false and the activity
                    // shows the request helper.
                    FriendsHelperActivity_.intent(v.getContext()).start();
                    ChatMessageClient_.getInstance_(v.getContext()).changeChatCount();
                }
            });
        }

        @Override
        public void toView(FriendsHelperItem item) {
            titleTextView.setText(item.name);
            // Only item.name comes from the item. A stored count of 0 or less hides the badge; for
            // example, 3 shows "3".
            int count = SharedPrefUtils.get("friendApply", 0);
            if (count > 0) {
                countTextView.setVisibility(View.VISIBLE);
                countTextView.setText(count + "");
            } else {
                countTextView.setVisibility(View.GONE);
            }
        }
    }
}
