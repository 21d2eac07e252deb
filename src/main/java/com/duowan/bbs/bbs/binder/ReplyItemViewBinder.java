/*
 * Binds one reply comment in a post's reply list. The title line shows the author, or "author 回复了
 * replied user", with each name made a NameClickable span that opens that user's profile. Tapping
 * the content passes the comment to the OnReplyListener that the binder hands to every holder at
 * creation. A long press opens a copy/reply/report menu, and the report's result comes back as a
 * toast.
 */
package com.duowan.bbs.bbs.binder;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.ForumComment;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.util.NavigationUtils;
import com.duowan.bbs.common.widget.PopMenu;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

public class ReplyItemViewBinder extends BaseBinder<ForumComment, ReplyItemViewBinder.ViewHolder> {

    /**
     * Receives the comment to reply to; the holders null-check it, so passing null turns every
     * reply action into a no-op.
     */
    public interface OnReplyListener {
        void onReply(ForumComment forumComment);
    }

    public  OnReplyListener onReplyListener;

    public ReplyItemViewBinder(OnReplyListener onReplyListener) {
        this.onReplyListener = onReplyListener;
    }

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.post_detail_reply_item, parent, false);
        return new ViewHolder(root, onReplyListener);
    }

    static class ViewHolder extends BaseBinder.ViewHolder<ForumComment> implements View.OnClickListener, View.OnLongClickListener {

        TextView titleText;
        TextView timeText;
        TextView contentText;

        OnReplyListener onReplyListener;

        ViewHolder(View itemView,  OnReplyListener  onReplyListener) {
            super(itemView);
            this.onReplyListener = onReplyListener;
            titleText = (TextView) f(R.id.titleText);
            timeText = (TextView) f(R.id.timeText);
            contentText = (TextView) f(R.id.contentText);
            // Only contentText gets click and long-click listeners, so tapping the title or time
            // never starts a reply.
            contentText.setOnClickListener(this);
            contentText.setOnLongClickListener(this);
        }

        @Override
        public void bindData(ForumComment data) {
            super.bindData(data);
            // The name spans only respond to taps when a LinkMovementMethod is set; without it
            // they are drawn but clicks on them are ignored.
            titleText.setMovementMethod(LinkMovementMethod.getInstance());
            if (TextUtils.isEmpty(data.replied_username)) {
                SpannableStringBuilder spannableString = new SpannableStringBuilder(data.author);
                spannableString.setSpan(new NameClickable(data.authorid), 0, data.author.length(), 256);
                titleText.setText(spannableString);
            } else {
                // Example: author "abc" and replied_username "xy" give "abc 回复了 xy", 10
                // characters; the author span covers 0..3 and the replied span covers 10-2=8..10,
                // so each name links to its own user id.
                SpannableStringBuilder spannableString = new SpannableStringBuilder(data.author + " 回复了 " + data.replied_username);
                spannableString.setSpan(new NameClickable(data.authorid), 0, data.author.length(), 256);
                spannableString.setSpan(new NameClickable(data.replied_uid), spannableString.length() - data.replied_username.length(), spannableString.length(), 256);
                titleText.setText(spannableString);
            }
            timeText.setText(data.dateline);
            contentText.setText(data.comment);
        }


        @Override
        public void onClick(View v) {
            if(contentText == v) {
                if(onReplyListener != null) {
                    onReplyListener.onReply(data);
                }
            }
        }


        @Override
        public boolean onLongClick(final View v) {
            // v is always contentText, the only view given this long-click listener, so the copy
            // and report branches read the comment's displayed text from it.
            final PopMenu popMenu = new PopMenu(v.getContext(), 0);
            String[] menuTabs = new String[]{"复制", "回复", "举报"};
            popMenu.setData(menuTabs);
            popMenu.setOnSelectListener(new PopMenu.OnSelectListener() {
                @Override
                public void onSelect(int position) {
                    // Positions follow menuTabs: 0 copies, 1 replies, and every other position
                    // (only 2 here) files a report.
                    if (position == 0) {
                        String comment = ((TextView) v).getText().toString();
                        ClipboardManager clip = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(comment);
                        ToastUtils.showToast("复制成功");
                    } else if(position == 1) {
                        if(onReplyListener != null) {
                            onReplyListener.onReply(data);
                        }
                    } else {

                        ((Api) ApiService_.getInstance_(v.getContext()).getApi())
                                .report(((TextView) v).getText().toString(), data.tid, data.pid, NetworkUtils.getFormHash())
                                .subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                                    // Called when the report request answers, after the menu below
                                    // has already been dismissed; the request sends the comment
                                    // text with data.tid, data.pid and the form hash.
                                    @Override
                                    public void onDataResponse(HttpResponse<BaseEntity> response) {
                                        // A null Message is treated as a network error; otherwise
                                        // a messageval of "report_succeed" means success, and any
                                        // other value shows the server's messagestr.
                                        if (response.Message != null)
                                            if (response.Message.messageval.equals("report_succeed")) {
                                                ToastUtils.showToast("已举报");
                                            } else {
                                                ToastUtils.showToast(response.Message.messagestr);
                                            }
                                        else {
                                            ToastUtils.showToast("网络错误");
                                        }
                                    }
                                });
                    }
                    // Runs for every choice, including a report, whose toast appears later.
                    popMenu.dismiss();
                }
            });

            popMenu.setBackgroundResource(R.drawable.pop_up_bg_bottom);
            // The y offset of -60dp, converted to pixels, moves the menu up from the default
            // drop-down position below v.
            popMenu.showAsDropDown(v, 0, UIUtils.dip2px(-60));
            // Returning true consumes the long press, so the ordinary click that would start a
            // reply does not also fire.
            return true;
        }
    }


    /**
     * Span for a user name: drawn in colorC without underline, and on tap it opens the author page
     * for its stored id.
     */
    public static class NameClickable extends ClickableSpan {

        private int authorId;

        public NameClickable(int authorId) {
            this.authorId = authorId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(BBSApplication.getInstance().getResources()
                    .getColor(R.color.colorC));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Negative ids are skipped, so a name bound to a negative id is styled like a link but
            // opens nothing.
            if(authorId >= 0) {
                NavigationUtils.openAuthorActivity(widget.getContext(), authorId);
            }
        }
    }
}
