/*
 * Row binder for a friend request, showing avatar, nickname, gender, an accept button and a delete
 * action. Accept calls the server itself. On success it marks the item accepted, updates the
 * button if the row still shows that item, and then hands the item to the listener. Delete only
 * asks for confirmation and passes the uid to the listener, which makes the server call. With a
 * null listener, accept updates only the row and confirmed delete does nothing.
 */
package com.quadavan.mwbox.friends.provider;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.friends.response.FriendListResponse;
import com.quadavan.mwbox.user.AuthorCreationActivity_;

public class FriendsApplyProvider extends AbsItemViewProvider<FriendListResponse.FriendItem, FriendsApplyProvider.ViewHolder> {

    /**
     * May be null; every use below checks for that.
     */
    private FrendsApplyListener frendsApplyListener;

    public FriendsApplyProvider(FrendsApplyListener frendsApplyListener) {
        this.frendsApplyListener = frendsApplyListener;
    }

    @Override
    public int resId() {
        return R.layout.friends_apply_view;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<FriendListResponse.FriendItem> {
        private SimpleDraweeView iconImageView;
        private TextView nameTv, okTv, sexTv;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            iconImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            okTv = (TextView) itemView.findViewById(R.id.tv_ok);
            sexTv = (TextView) itemView.findViewById(R.id.tv_sex);
            iconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the profile passes yyuid, not uid, as targetId.
                    AuthorCreationActivity_.intent(v.getContext()).targetId(getValue().yyuid).start();
                }
            });
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsManager.onEvent(v.getContext(),"friend_agree");
                    MApi api = (MApi) MApiService_.getInstance_(v.getContext()).getApi();
                    // The item is captured before the request because the holder may be rebound to
                    // another row while the call is pending.
                    final FriendListResponse.FriendItem item = getValue();
                    api.friendAdd(item.uid).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            if (baseResponse.code == 0) {
                                // Setting isApply on the data object keeps the accepted state when
                                // toView rebinds this item later.
                                item.isApply = 1;
                                // The button is changed only if this holder still shows the same
                                // item; otherwise a recycled row would wrongly show as accepted.
                                if (getValue() == item) {
                                    okTv.setEnabled(false);
                                    okTv.setText("已同意");
                                    okTv.setSelected(true);
                                }
                                if (frendsApplyListener != null) {
                                    frendsApplyListener.friendAdd(item);
                                }
                            } else {
                                ToastUtils.showToast(baseResponse.msg);
                            }
                        }
                    });
                }
            });
            itemView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getValue is read when the dialog's confirm click fires, so it uses whichever
                    // item the row shows at that moment.
                    MwBoxManager.showMessageDialog(v.getContext(), "确认要删除该好友的申请吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (frendsApplyListener != null) {
                                frendsApplyListener.friendDelete(getValue().uid);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void toView(FriendListResponse.FriendItem item) {
            iconImageView.setImageURI(item.head);
            nameTv.setText(item.nick);

            // Visibility is reset first because a recycled holder may have hidden the field.
            // Gender 1 shows the male label, 0 the female label, and any other value hides the
            // field.
            sexTv.setVisibility(View.VISIBLE);
            if (item.gender == 1) {
                sexTv.setText("男生");
            } else if (item.gender == 0) {
                sexTv.setText("女生");
            } else {
                sexTv.setVisibility(View.GONE);
            }
            // isApply 1 shows the disabled, selected agreed state. Anything else restores the
            // enabled accept button, which a recycled row needs.
            if (item.isApply == 1) {
                okTv.setText("已同意");
                okTv.setSelected(true);
                okTv.setEnabled(false);
            } else {
                okTv.setText("同意");
                okTv.setSelected(false);
                okTv.setEnabled(true);
            }
        }
    }

    /**
     * Row callbacks: friendAdd fires after the server has accepted the request, and friendDelete
     * fires after the user confirms deletion.
     */
    public interface FrendsApplyListener {
        void friendAdd(FriendListResponse.FriendItem item);
        void friendDelete(long uid);
    }
}
