/*
 * Renders Comment items into the comment_item_ovum row layout through the AbsItemViewProvider
 * base. newInstance wraps each inflated row in a ViewHolder, whose initView sets up the fixed
 * parts once and whose toView fills in the user, time, text and like state for each bound item.
 * When the user is logged in, tapping the like count sends commentZan for the opposite of the
 * current state. Only after a response does it update the item's count and flag locally and
 * animate the view.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.db.remote.Comment;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;

import rx.Subscriber;

public class BaseCommentVP<C extends Comment, V extends BaseCommentVP.ViewHolder<C>> extends AbsItemViewProvider<C, V> {

    @Override
    public int resId() {
        return R.layout.comment_item_ovum;
    }

    @Override
    protected V newInstance(View root) {
        // The cast is unchecked because of erasure and always produces the base ViewHolder, so a
        // subclass declaring a more specific V has to override this method.
        return (V) new ViewHolder(root);
    }

    public static class ViewHolder<T extends Comment> extends AbsItemViewProvider.AbsViewHolder<T> {

        public SimpleDraweeView headImg;

        public TextView timeTxt;

        public TextView commentCntTxt;

        public TextView nickTxt;
        public TextView contentTxt;
        public TextView zanTxt;
        public FrameLayout tailFl;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            // fastInit is called before any of the fields below is dereferenced.
            fastInit();
            // Comment rows never show a comment count; it is hidden once here, and toView does not
            // touch it again.
            commentCntTxt.setVisibility(View.GONE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            headImg.setOnClickListener(listener);
            nickTxt.setOnClickListener(listener);
        }

        @Override
        public void toView(T data) {
            // The head image and nickname are only updated when userInfo is present.
            if(data.userInfo!=null){
                headImg.setImageURI(data.userInfo.head);
                nickTxt.setText(StringUtils.defStr(data.userInfo.nick));
            }
            timeTxt.setText(StringUtils.passedTime(data.createTime));

            contentTxt.setText(StringUtils.defStr(data.content));
            zanTxt.setText(String.valueOf(data.zanCount));
            // The activated state mirrors isZan == 1, and the like response keeps it in step
            // afterwards.
            zanTxt.setActivated(data.isZan == 1);
            // The like listener is attached on every bind, replacing the one set for the
            // previously bound item.
            zanTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(!MwBoxApi.isLogin(v.getContext())){
                        MwBoxApi.toLogin(v.getContext());
                        return;
                    }
                    // The view stays disabled until onEnd runs, so repeated taps cannot start
                    // overlapping requests.
                    v.setEnabled(false);
                    // The request sends itemValue.isZan ^ 1, the target state, and the local
                    // fields only change once a response arrives.
                    Subscriber s = new BaseResponseDataSubscriber<String>() {
                        @Override
                        public void onDataResponse(String r) {
                            // For example, isZan 0 with zanCount 5 becomes isZan 1 with 6, while
                            // isZan 1 with zanCount 0 becomes isZan 0 and stays at 0, so the count
                            // never goes negative.
                            if (itemValue.isZan == 0) {
                                itemValue.zanCount++;
                            } else if (itemValue.zanCount > 0) {
                                itemValue.zanCount--;
                            }
                            // XOR with 1 flips 0 to 1 and 1 to 0.
                            itemValue.isZan = itemValue.isZan ^ 1;
                            zanTxt.setActivated(itemValue.isZan == 1);
                            zanTxt.setText(String.valueOf(itemValue.zanCount));
                            zanTxt.startAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.zan_scale));
                        }

                        @Override
                        public void onEnd() {
                            v.setEnabled(true);
                        }
                    };
                    ((MApi) MApiService_.getInstance_(v.getContext()).getApi()).commentZan(
                            itemValue.id,
                            itemValue.isZan ^ 1,
                            1).subscribe(s);
                }
            });
        }
    }
}
