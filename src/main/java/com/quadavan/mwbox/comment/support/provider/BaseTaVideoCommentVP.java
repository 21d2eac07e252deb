/*
 * Supplies the layout and view holder for a video comment row showing the creation date split into
 * year, day and time, a reply count, the comment text and a like counter. initView wires the like
 * button once per holder, while toView refills every view from the item on each bind. The like
 * handler reads itemValue when tapped, so it acts on whichever item the holder was last bound to.
 * On success it flips the item's like flag and adjusts its count in place. A delete icon is shown
 * only when the comment's author id equals the logged-in user's id.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.db.remote.VideoComment;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;

import rx.Subscriber;

public abstract class BaseTaVideoCommentVP<C extends VideoComment, V extends BaseTaVideoCommentVP.ViewHolder<C>> extends AbsItemViewProvider<C, V> {
    @Override
    public int resId() {
        return R.layout.comment_item_ta_ovum;
    }

    /**
     * Returns the base ViewHolder under an unchecked cast to V, so the cast matches only when V is
     * this ViewHolder itself; a provider whose V is a subtype needs its own override.
     */
    @Override
    protected V newInstance(View view) {
        return (V) new ViewHolder(view);
    }

    /**
     * Fields are public and are not assigned in this class apart from the fastInit() call in
     * initView, after which they are used directly.
     */
    public static class ViewHolder<T extends VideoComment> extends AbsViewHolder<T> {

        public TextView contentTxt;
        public TextView zanTxt;
        public FrameLayout tailFl;
        public TextView commentCntTxt;
        public TextView yearTv;
        public TextView dayTv;
        public TextView timeTv;
        public TextView barTxt;
        public ImageView cleanIv;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            fastInit();
            // The bar text is hidden once at setup and toView never shows it again.
            barTxt.setVisibility(View.GONE);

            // Without a login the tap only opens the login flow; no request is sent.
            zanTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(!MwBoxApi.isLogin(v.getContext())) {
                        MwBoxApi.toLogin(v.getContext());
                    } else {
                        // The button stays disabled until onEnd, so repeated taps cannot send
                        // overlapping toggle requests for the same comment.
                        v.setEnabled(false);
                        // The request asks for the opposite of the current flag (isZan ^ 1) and
                        // passes a fixed 1 as its last argument, where BaseVideoCommentVP uses its
                        // shared type field.
                        Subscriber subscriber = new BaseResponseDataSubscriber<String>() {
                            @Override
                            public void onEnd() {
                                v.setEnabled(true);
                            }

                            @Override
                            public void onDataResponse(String result) {
                                // The count is adjusted from the old flag before the flip. For
                                // example, isZan 0 and zanCount 4 become 5 and 1, while unliking
                                // at zanCount 0 keeps the count at 0.
                                if(itemValue.isZan == 0 ) {
                                    itemValue.zanCount++;
                                } else {
                                    if(itemValue.zanCount > 0) {
                                        itemValue.zanCount--;
                                    }
                                }
                                // XOR with 1 toggles the flag between 0 and 1.
                                itemValue.isZan = itemValue.isZan ^ 1;
                                zanTxt.setText(String.valueOf(itemValue.zanCount));
                                // v is zanTxt itself, so this sets the same activated state that
                                // toView restores from isZan.
                                v.setActivated(itemValue.isZan == 1);
                                zanTxt.startAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.zan_scale));
                            }
                        };

                        ((MApi) MApiService_.getInstance_(v.getContext()).getApi())
                                .commentZan(itemValue.id, itemValue.isZan ^ 1, 1)
                                .subscribe(subscriber);
                    }
                }
            });
        }

        @Override
        public void toView(final T data) {
            if(data.userInfo != null) {
                // Visibility is set on every bind in both cases, so a recycled holder never keeps
                // the icon from a previous author's row.
                boolean isMyself = data.userInfo.id == MwBoxApi.getUid(itemView.getContext());
                cleanIv.setVisibility(isMyself ? View.VISIBLE : View.GONE);
                if(isMyself) {
                    // The listener is attached only for the user's own comments; on other rows the
                    // icon is hidden, so an earlier listener cannot be tapped.
                    cleanIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!MwBoxApi.isLogin(v.getContext())) {
                                MwBoxApi.toLogin(v.getContext());
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext())
                                .setNegativeButton("取消", null);
                                CheckBox checkBox = null;
                                // A comment with a positive postId gets a title plus a checkbox
                                // view; any other gets only a message line.
                                if(data.postId > 0) {
                                    View selectView = LayoutInflater.from(v.getContext()).inflate(R.layout.comment_layout_del_select, null);
                                    checkBox = (CheckBox)selectView.findViewById(R.id.selectCb);
                                    checkBox.setText("同步删除圈子帖子？");
                                    builder.setTitle("删除影评");
                                    builder.setView(selectView);
                                } else {
                                    builder.setMessage("删除影评？");
                                }
                                // A final copy is needed because checkBox is reassigned above and
                                // the anonymous listener can only capture final locals.
                                final CheckBox checkBox1 = checkBox;
                                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(checkBox1 != null) {
                                            if(checkBox1.isChecked()) {

                                            } else {

                                            }
                                        }
                                    }
                                });
                                builder.show();
                            }
                        }
                    });
                }
            }

            // A zero _showYear hides the year; any other value is shown followed by the year
            // suffix.
            if(data._showYear == 0) {
                yearTv.setVisibility(View.GONE);
            } else {
                yearTv.setVisibility(View.VISIBLE);
                yearTv.setText(data._showYear + "年");
            }
            dayTv.setText(StringUtils.mdTime(data.createTime));
            timeTv.setText(StringUtils.hmTime(data.createTime));

            // A reply count of zero hides the counter rather than showing 0.
            if(data.replyCount == 0) {
                commentCntTxt.setVisibility(View.GONE);
            } else {
                commentCntTxt.setVisibility(View.VISIBLE);
                commentCntTxt.setText(String.valueOf(data.replyCount));
            }
            // contentTxt is cleared when extend is null.
            if(data.extend != null) {
                contentTxt.setText(StringUtils.defStr(data.extend.text));
            } else {
                contentTxt.setText("");
            }
            // Count and activated state are restored from the item on every bind so a recycled row
            // does not keep the previous item's like state.
            zanTxt.setText(String.valueOf(data.zanCount));
            zanTxt.setActivated(data.isZan == 1);
        }
    }
}
