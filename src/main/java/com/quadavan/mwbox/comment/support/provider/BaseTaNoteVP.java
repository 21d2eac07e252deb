/*
 * Renders Note items into the comment_item_ta_ovum row, which has separate year, day and time
 * labels plus a bar name. ViewHolder.initView attaches the like listener once, and toView fills
 * every label from the bound Note. When the Note's author id equals the logged-in uid, toView also
 * shows a delete icon that opens a confirmation dialog, with a checkbox only when filmCommentInfo
 * is present. Like taps need login and update the Note's count and isZan only after commentZan
 * responds.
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
import com.quadavan.mwbox.comment.db.remote.Note;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;

import rx.Subscriber;

public class BaseTaNoteVP<C extends Note, V extends BaseTaNoteVP.ViewHolder<C>> extends AbsItemViewProvider<C, V> {


    @Override
    public int resId() {
        return R.layout.comment_item_ta_ovum;
    }

    @Override
    protected V newInstance(View root) {
        // The cast is unchecked and always yields the base ViewHolder, so a subclass with a more
        // specific V has to override this method.
        return (V) new ViewHolder<C>(root);
    }

    public static class ViewHolder<T extends Note> extends AbsItemViewProvider.AbsViewHolder<T> {
        public TextView contentTxt;
        public TextView zanTxt;
        public TextView commentCntTxt;
        public TextView barTxt;
        public FrameLayout tailFl;
        public TextView yearTv;
        public TextView dayTv;
        public TextView timeTv;
        public ImageView cleanIv;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            // fastInit is called before the fields below are used.
            fastInit();

            zanTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(!MwBoxApi.isLogin(v.getContext())){
                        MwBoxApi.toLogin(v.getContext());
                        return;
                    }
                    // The view stays disabled until onEnd, so overlapping like requests cannot
                    // start from repeated taps.
                    v.setEnabled(false);
                    Subscriber s = new BaseResponseDataSubscriber<String>() {
                        @Override
                        public void onDataResponse(String r) {
                            // For example, isZan 0 with zanCount 0 becomes isZan 1 with 1, and an
                            // unlike at zero leaves the count at 0.
                            if (itemValue.isZan == 0) {
                                itemValue.zanCount++;
                            } else if (itemValue.zanCount > 0) {
                                itemValue.zanCount--;
                            }
                            itemValue.isZan = itemValue.isZan ^ 1;
                            zanTxt.setText(String.valueOf(itemValue.zanCount));
                            // v is zanTxt, so this sets the same activated state that toView sets.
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
        public void toView(final T data) {
            if (data.user!=null){
                // Ownership is decided by comparing the author's id with MwBoxApi.getUid. When
                // user is null, cleanIv keeps whatever visibility it already had.
                boolean isMyself = data.user.id==MwBoxApi.getUid(itemView.getContext());
                cleanIv.setVisibility(isMyself?View.VISIBLE:View.GONE);
                if (isMyself){
                    // The delete listener is only attached for the user's own notes. It captures
                    // the final data parameter, so the dialog refers to the Note bound at that
                    // moment.
                    cleanIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext())
                                    .setNegativeButton("取消",null);
                            // checkBox is final so the positive-button listener can capture it. It
                            // is null for the plain-message dialog, which is why the handler
                            // checks for null before calling isChecked.
                            final CheckBox checkBox;
                            if (data.filmCommentInfo != null){
                                // When filmCommentInfo is present, a custom view with a checkbox
                                // replaces the plain message so the user can choose whether to
                                // include the related item.
                                View root = LayoutInflater.from(v.getContext()).inflate(R.layout.comment_layout_del_select,null);
                                checkBox = (CheckBox) root.findViewById(R.id.selectCb);
                                checkBox.setText("同步删除关联影评？");
                                builder.setTitle("删除动态");
                                builder.setView(root);
                            }else {
                                checkBox = null;
                                builder.setMessage("删除动态？");
                            }
                            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (checkBox!=null && checkBox.isChecked()){

                                    }
                                }
                            });
                            builder.show();
                        }
                    });
                }
            }

            //本主题相关年份
            if (data._showYear == 0){
                // A year of 0 means no year label, and GONE removes it from the layout.
                yearTv.setVisibility(View.GONE);
            } else {
                yearTv.setVisibility(View.VISIBLE);
                // The year number is shown with the 年 suffix appended.
                yearTv.setText(data._showYear+"年");
            }
            //本主题所属贴吧
            if (data.barInfo != null) {
                barTxt.setVisibility(View.VISIBLE);
                barTxt.setText(String.valueOf(data.barInfo.name));
                barTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                // INVISIBLE keeps the label's space, unlike the GONE used for the year, so the row
                // keeps the same layout when a Note has no bar.
                barTxt.setVisibility(View.INVISIBLE);
            }
            //本话题时间
            dayTv.setText(StringUtils.mdTime(data.createTime));
            // The day label and the time label both come from createTime, split by mdTime and
            // hmTime.
            timeTv.setText(StringUtils.hmTime(data.createTime));
            //本动态相关评论数
            if (data.commentCount == 0) {
                // A zero comment count hides the badge entirely; any other count is shown as its
                // number.
                commentCntTxt.setVisibility(View.GONE);
            } else {
                commentCntTxt.setVisibility(View.VISIBLE);
                commentCntTxt.setText(String.valueOf(data.commentCount));
            }
            //本动态点赞数
            zanTxt.setText(String.valueOf(data.zanCount));
            // The activated state mirrors isZan == 1, matching what the like response sets later.
            zanTxt.setActivated(data.isZan == 1);
            //本动态相关文本
            if(data.extend!=null) {
                // Runs only for a non-null extend. Otherwise contentTxt is cleared so a recycled
                // row does not show the previously bound item's text.
                contentTxt.setText(StringUtils.defStr((data.extend).text));
            } else {
                contentTxt.setText("");
            }
        }
    }
}
