/*
 * Renders one reply with its text, a formatted time and a header built from the author's nickname,
 * an optional reply marker with the target's nickname, and a colon. The header gets foreground
 * colour spans over offsets computed from each part's length. Tapping the row starts a reply to
 * this reply's author through CommentApi, passing the parent comment id, type fields and the
 * adapter position recorded at bind time.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.quadavan.library.util.FormatUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.remote.Reply;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

public class CommentReplyVP extends AbsItemViewProvider<Reply, CommentReplyVP.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.comment_item_reply;
    }

    @Override
    protected ViewHolder newInstance(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends AbsViewHolder<Reply> {

        public TextView contentTxt;
        public TextView time;
        public TextView name;
        /**
         * Adapter position captured in toView and read by the click listener; it holds the value
         * from the last bind.
         */
        int postion;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            // Views are looked up directly with findView here rather than through fastInit().
            contentTxt = (TextView) findView(R.id.contentTxt);
            name = (TextView) findView(R.id.name);
            time = (TextView) findView(R.id.time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without userInfo ignore taps, since the reply needs the author's id and
                    // nickname.
                    if(itemValue.userInfo != null) {
                        CommentApi.getInstance().replyComment(v.getContext(),
                                itemValue._commentId, itemValue.userInfo.id, itemValue._bid, itemValue._type, itemValue.userInfo.nick,postion);
                    }
                }
            });
        }

        @Override
        public void toView(Reply data) {
            contentTxt.setText(data.content);
            postion = getAdapterPosition();
            time.setText(FormatUtils.formatCommentTime(data.createTime));

            String mes = String.valueOf(data.content);
            String rs = " 回复 ";
            String mhs = "：";
            String ats = "";
            String me = "";
            // me stays empty when the author or nickname is missing; without a replyUser both the
            // marker rs and the target ats are empty, leaving just the nickname and colon.
            if(data.userInfo != null && data.userInfo.nick != null) {
                me = data.userInfo.nick;
            }
            if(data.replyUser != null) {
                ats = data.replyUser.nick + "";
            } else {
                rs = "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append(me).append(rs).append(ats).append(mhs);

            ForegroundColorSpan meSpan1 = new ForegroundColorSpan(0xff638533);
            ForegroundColorSpan rSpan = new ForegroundColorSpan(0xff524123);
            // Offsets advance by each part's length: with a 3-character me, the 4-character rs and
            // a 2-character ats, the spans cover 0 to 3, 3 to 7 and 7 to 9, and the colon gets no
            // span.
            int off = 0;
            int ss = off;
            SpannableString spannableString = new SpannableString(sb.toString());
            ss = ss + me.length();
            spannableString.setSpan(meSpan1, off, ss, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            off = ss;
            ss = ss + rs.length();
            spannableString.setSpan(rSpan, off, ss, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            off = ss;
            ss = ss + ats.length();
            spannableString.setSpan(meSpan1, off, ss, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            name.setText(spannableString);
        }
    }
}
