/*
 * Supplies the layout and view holder for a video comment row with avatar, nickname, relative
 * time, reply count, text and a like counter. Avatar and nickname open the author's page, and the
 * like button sends a toggle request whose last argument is the static type field shared by every
 * instance. A successful response, code 0, flips the bound item's like flag and adjusts its count,
 * while any other code shows a failure toast and leaves the item unchanged.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.comment.db.remote.VideoComment;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.user.AuthorCreationActivity_;

import rx.Subscriber;

public abstract class BaseVideoCommentVP<C extends VideoComment, V extends BaseVideoCommentVP.ViewHolder<C>> extends AbsItemViewProvider<C, V> {
    /**
     * Static, so one value is shared by every instance and holder of this class and of each
     * subclass; a like request sends whatever value was assigned last.
     */
    public static int type;
    @Override
    public int resId() {
        return R.layout.comment_item_ovum;
    }

    @Override
    protected V newInstance(View view) {
        return (V) new ViewHolder(view);
    }

    public static class ViewHolder<T extends VideoComment> extends AbsViewHolder<T> {
        public SimpleDraweeView headImg;
        public TextView nickTxt;
        public TextView contentTxt;
        public TextView zanTxt;
        public TextView timeTxt;
        public FrameLayout tailFl;
        public TextView commentCntTxt;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            fastInit();
            // One listener serves both avatar and nickname; it asks for login first and does
            // nothing if the item has no userInfo.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!MwBoxApi.isLogin(v.getContext())) {
                        MwBoxApi.toLogin(v.getContext());
                    } else if(itemValue.userInfo != null) {
                        AuthorCreationActivity_.intent(v.getContext()).targetId(itemValue.userInfo.yyuid).start();
                    }
                }
            };
            headImg.setOnClickListener(onClickListener);
            nickTxt.setOnClickListener(onClickListener);
            zanTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(!MwBoxApi.isLogin(v.getContext())) {
                        MwBoxApi.toLogin(v.getContext());
                    } else {
                        // The button is re-enabled in both onError and onNext, so a failed request
                        // does not leave it disabled.
                        v.setEnabled(false);
                        Subscriber<BaseResponse> subscriber = new BaseResponseSubscriber<BaseResponse>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                v.setEnabled(true);
                            }

                            @Override
                            public void onNext(BaseResponse response) {
                                v.setEnabled(true);
                                if(response.code == 0) {
                                    // Only a like, not an unlike, records the statistics event;
                                    // the count never drops below 0 on an unlike.
                                    if(itemValue.isZan == 0 ) {
                                        itemValue.zanCount++;
                                        //统计
                                        StatisticsManager.onEvent(v.getContext(), "discuss2");
                                    } else {
                                        if(itemValue.zanCount > 0) {
                                            itemValue.zanCount--;
                                        }
                                    }
                                    itemValue.isZan = itemValue.isZan ^ 1;
                                    zanTxt.setText(String.valueOf(itemValue.zanCount));
                                    // This holder shows the like state through the selected state,
                                    // which toView restores from isZan.
                                    v.setSelected(itemValue.isZan == 1);
                                } else {
                                    ToastUtils.showToast("操作失败");
                                }
                            }
                        };

                        ((MApi) MApiService_.getInstance_(v.getContext()).getApi())
                                .commentZan(itemValue.id, itemValue.isZan ^ 1, type)
                                .subscribe(subscriber);
                    }
                }
            });
        }

        @Override
        public void toView(T data) {
            // When userInfo is null, the avatar and nickname views are left as they are.
            if(data.userInfo != null) {
                headImg.setImageURI(data.userInfo.head);
                nickTxt.setText(StringUtils.defStr(data.userInfo.nick));
            }
            timeTxt.setText(FormatUtils.formatCommentTime(data.createTime));

            // The reply count is shown even when it is 0.
            commentCntTxt.setText(String.valueOf(data.replyCount));
            if(data.extend != null) {
                contentTxt.setText(StringUtils.defStr(data.extend.text));
            } else {
                contentTxt.setText("");
            }
            zanTxt.setText(String.valueOf(data.zanCount));
            zanTxt.setSelected(data.isZan == 1);
        }
    }
}
