/*
 * Draws one thread search result as a list row and colours every case-insensitive match of the
 * current keyword in the subject and message. The fragment calls setKeyword before it refreshes.
 * The row holder reads that shared pattern at bind time, so rows bound after the call use the
 * newest keyword. Tapping a row opens the post detail screen for that thread's tid.
 */
package com.duowan.bbs.search.binder;

import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.bbs.PostDetailActivity_;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.search.db.SearchThreadListVar.SearchThreadItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchPostViewBinder extends BaseBinder<SearchThreadItem, SearchPostViewBinder.ViewHolder> {

    /**
     * Stays null until a non-empty keyword is set. A later null or empty keyword leaves the
     * previous pattern as it was.
     */
    private Pattern keywordPattern;

    /**
     * Because of CASE_INSENSITIVE, the keyword "abc" also highlights "ABC" and "Abc".
     */
    public void setKeyword(String keyword) {
        // The keyword is matched literally, not as a regular expression
        if (!TextUtils.isEmpty(keyword))
            keywordPattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
    }

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.search_thread_item_view, parent, false);
        return new ViewHolder(root);
    }

    class ViewHolder extends BaseBinder.ViewHolder<SearchThreadItem> implements View.OnClickListener {

        public TextView titleTextView;
        public TextView contentTextView;
        public TextView forumTextView;
        public TextView timeTextView;

        private SimpleDraweeView avatarImageView;
        public TextView userName;
        public TextView replyTv;

        ViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.tv_title);
            contentTextView = (TextView) itemView.findViewById(R.id.tv_content);
            forumTextView = (TextView) itemView.findViewById(R.id.tv_forum);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            userName = (TextView) itemView.findViewById(R.id.userName);
            replyTv = (TextView) itemView.findViewById(R.id.replyTv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(SearchThreadItem data) {
            super.bindData(data);
            titleTextView.setText(matcherKeyword(data.subject));
            // A null or empty message hides the content line so the row collapses. Setting VISIBLE
            // again matters because recycled rows may still be GONE from an earlier item.
            if (!TextUtils.isEmpty(data.message)) {
                contentTextView.setVisibility(View.VISIBLE);
                contentTextView.setText(matcherKeyword(data.message));
            } else {
                contentTextView.setVisibility(View.GONE);
            }
            forumTextView.setText(itemView.getContext().getString(R.string.thread_forum_format, data.forumname));
            timeTextView.setText(data.dateline);
            // Asks for the "middle" avatar size, built from the author id and the item's avatar
            // field.
            avatarImageView.setImageURI(URLs.getAvatarUrl(data.authorid, "middle", data.member_avatar));
            userName.setText(data.author);
            // The int is turned into a string first; setText(int) would treat it as a resource id.
            replyTv.setText(data.replies + "");
        }

        /**
         * Copies the text into a spannable and colours each non-overlapping match found left to
         * right. For example, keyword "ab" in "Abcab" colours characters 0–2 and 3–5. With no
         * pattern set, the text comes back unstyled.
         */
        private SpannableStringBuilder matcherKeyword(String text) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(text);
            if (keywordPattern != null) {
                Matcher matcher = keywordPattern.matcher(text);
                while (matcher.find()) {
                    ssb.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.search_result_key)), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            return ssb;
        }

        @Override
        public void onClick(View v) {
            // data is the item that bindData last stored in the base holder, so the tid belongs to
            // the row as it is currently bound.
            PostDetailActivity_.intent(v.getContext()).tid(data.tid).start();
        }
    }
}
