/*
 * Abstract base for rows that show Note items in the comment_item_ovum layout. The ViewHolder
 * attaches the avatar, nickname and like listeners once in initView. toView then fills in the
 * author, relative time, comment count, text from extend and like state for each bound Note. Like
 * taps require login and send commentZan with the toggled state, and the Note's count and flag are
 * only updated after a response.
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
import com.quadavan.mwbox.comment.db.remote.Note;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;

import rx.Subscriber;

public abstract class BaseNoteVP<C extends Note, V extends BaseNoteVP.ViewHolder<C>> extends AbsItemViewProvider<C, V> {


    @Override
    public int resId() {
        return R.layout.comment_item_ovum;
    }

    @Override
    protected V newInstance(View root) {
        // Unchecked because of erasure: it always builds the base ViewHolder, so a subclass with a
        // more specific V needs its own newInstance.
        return (V) new ViewHolder<C>(root);
    }

    public static class ViewHolder<T extends Note> extends AbsItemViewProvider.AbsViewHolder<T> {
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
            // fastInit is called before any field is dereferenced below.
            fastInit();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                }
            };
            headImg.setOnClickListener(listener);
            nickTxt.setOnClickListener(listener);

            // This listener is set once per holder rather than on every bind, and it reads
            // itemValue when the response arrives instead of capturing a Note at click time.
            zanTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(!MwBoxApi.isLogin(v.getContext())){
                        MwBoxApi.toLogin(v.getContext());
                        return;
                    }
                    // The view stays disabled until onEnd, which blocks repeated taps while a
                    // request is in flight.
                    v.setEnabled(false);
                    Subscriber s = new BaseResponseDataSubscriber<String>() {
                        @Override
                        public void onDataResponse(String r) {
                            // For example, isZan 1 with zanCount 3 becomes isZan 0 with 2, and a
                            // count already at 0 is never decremented.
                            if (itemValue.isZan == 0) {
                                itemValue.zanCount++;
                            } else if (itemValue.zanCount > 0) {
                                itemValue.zanCount--;
                            }
                            itemValue.isZan = itemValue.isZan ^ 1;
                            zanTxt.setText(String.valueOf(itemValue.zanCount));
                            // v is zanTxt itself, so this sets the same activated state that
                            // toView sets from isZan.
                            v.setActivated(itemValue.isZan == 1);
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

        @Override
        public void toView(T data) {
            // The avatar and nickname are only updated when the Note has a user.
            if(data.user!=null){
                headImg.setImageURI(data.user.head);
                nickTxt.setText(StringUtils.defStr(data.user.nick));
            }
            timeTxt.setText(StringUtils.passedTime(data.createTime));
            // A zero count hides the badge with GONE, so it takes no space; a count of 4 shows
            // "4".
            if (data.commentCount == 0) {
                commentCntTxt.setVisibility(View.GONE);
            } else {
                commentCntTxt.setVisibility(View.VISIBLE);
                commentCntTxt.setText(String.valueOf(data.commentCount));
            }
            // With a null extend, contentTxt is cleared so a recycled row does not show the
            // previously bound item's text.
            if(data.extend!=null) {
                contentTxt.setText(StringUtils.defStr((data.extend).text));
            } else {
                contentTxt.setText("");
            }
            zanTxt.setText(String.valueOf(data.zanCount));
            // The activated state mirrors isZan == 1, matching what the like response sets.
            zanTxt.setActivated(data.isZan == 1);
        }
    }
}
