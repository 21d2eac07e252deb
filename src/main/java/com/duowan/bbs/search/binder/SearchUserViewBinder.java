/*
 * Draws one user search result with avatar, username, an optional nickname line and a follow
 * button. A tap on the button sends a follow or unfollow request, chosen from the item's
 * is_subscribe. On a recognised success message it writes the new state into the bound item and
 * redraws the button. A tap anywhere else on the row opens the user's author page. The follow
 * state lives on the item object, so a later rebind shows the updated state.
 */
package com.duowan.bbs.search.binder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.util.NavigationUtils;
import com.duowan.bbs.search.db.SearchUserListVar.SearchUserItem;
import com.duowan.bbs.user.db.GetUserSubscribeListVar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.ToastUtils;

public class SearchUserViewBinder extends BaseBinder<SearchUserItem,
        SearchUserViewBinder.ViewHolder> {

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                            @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.search_user_item_view, parent, false);
        return new ViewHolder(root);
    }

    class ViewHolder extends BaseBinder.ViewHolder<SearchUserItem> implements View.OnClickListener {

        public SimpleDraweeView avatarImageView;
        public TextView nicknameTextView;
        public TextView signatureTextView;
        public TextView followTextView;

        ViewHolder(View itemView) {
            super(itemView);
            avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            nicknameTextView = (TextView) itemView.findViewById(R.id.tv_nickname);
            signatureTextView = (TextView) itemView.findViewById(R.id.tv_signature);
            followTextView = (TextView) itemView.findViewById(R.id.tv_follow);
            itemView.setOnClickListener(this);
            // The row and the button share this listener; onClick tells them apart by view id.
            followTextView.setOnClickListener(this);
        }

        @Override
        public void bindData(SearchUserItem data) {
            super.bindData(data);
            avatarImageView.setImageURI(URLs.getAvatarUrl(data.uid, "middle", data.member_avatar));
            nicknameTextView.setText(data.username);
            // The nickname goes in the signature view and is hidden when empty. Setting visibility
            // in both branches stops recycled rows from keeping an earlier item's state.
            if (TextUtils.isEmpty(data.nickname)) {
                signatureTextView.setVisibility(View.GONE);
            } else {
                signatureTextView.setVisibility(View.VISIBLE);
                signatureTextView.setText(data.nickname);
            }
            updateFollowView();
        }

        /**
         * Only SUBSCRIBED counts as followed. Any other value, 0 or otherwise, shows an enabled
         * follow button.
         */
        private void updateFollowView() {
            if (data.is_subscribe == SearchUserItem.SUBSCRIBED) {
                followTextView.setEnabled(false);
                followTextView.setText(itemView.getContext().getString(R.string.search_followed));
            } else {
                followTextView.setEnabled(true);
                followTextView.setText(itemView.getContext().getString(R.string.search_follow));
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_follow) {
                // Sends "del" when the user is currently followed and "on" otherwise, along with
                // the form hash from NetworkUtils.
                ApiService_.getInstance_(v.getContext()).getApi()
                        .subscriberUser(data.uid, data.is_subscribe == SearchUserItem.SUBSCRIBED ? "del" : "on", NetworkUtils.getFormHash())
                        .subscribe(new BaseResponseDataSubscriber<GetUserSubscribeListVar>() {
                            @Override
                            public void onDataResponse(HttpResponse<GetUserSubscribeListVar> rsp) {
                                // Success means only one of the two known messageval strings. A
                                // null response or null Message counts as failure.
                                boolean isSuccess = rsp != null && rsp.Message != null && ("subscribe_succeed".equals(rsp.Message.messageval) || "subscribe_cancel_succeed".equals(rsp.Message.messageval));
                                if (isSuccess) {
                                    if ("subscribe_succeed".equals(rsp.Message.messageval)) {
                                        ToastUtils.showToast("关注成功");
                                        // Updates the flag on the holder's bound item before
                                        // redrawing, because updateFollowView reads the state from
                                        // that item.
                                        ViewHolder.this.data.is_subscribe = SearchUserItem.SUBSCRIBED;
                                        updateFollowView();
                                    } else {
                                        ToastUtils.showToast("取消关注成功");
                                        ViewHolder.this.data.is_subscribe = SearchUserItem.UN_UBSCRIBED;
                                        updateFollowView();
                                    }
                                } else {
                                    // Shows the server's own message text when there is one, and
                                    // otherwise the generic failure string resource.
                                    if (rsp != null && rsp.Message != null && rsp.Message.messagestr != null) {
                                        ToastUtils.showToast(rsp.Message.messagestr);
                                    } else {
                                        ToastUtils.showToast(R.string.attention_cancel_failed);
                                    }
                                }
                            }
                        });
            } else {
                // Any click not from the follow button comes from the row itself and opens that
                // user's page.
                NavigationUtils.openAuthorActivity(v.getContext(), data.uid);
            }
        }
    }
}
