/*
 * Renders a chat conversation, using a left-hand layout for received messages and a right-hand one
 * for sent messages based on each item's msg_status. Binding turns the HTML body into a clickable
 * span string through convert, picks the avatar source, hides the timestamp when a message closely
 * follows the previous one, and makes only other users' avatars clickable. Avatar taps go to a
 * shared listener, which reads the row position from the view tag, opens that speaker's author
 * page and logs an analytics event.
 */
package com.duowan.bbs.message.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.WebActivity_;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.common.util.NavigationUtils;
import com.duowan.bbs.common.util.bbcode.BBCodeUtils;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.user.db.GetChatVar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ChatAdapter extends BaseRecyclerViewAdapter<GetChatVar.ChatItem> {

    private static final int VIEW_TYPE_RECEIVE_MSG = 1;
    private static final int VIEW_TYPE_SEND_MSG = 2;
    /**
     * This is the gap in seconds (300) below which consecutive messages share one visible
     * timestamp; send_time is in seconds, as the later multiplication by 1000 shows.
     */
    private static final long CHAT_INTERVAL = 5 * 60;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Binding stores the position as the avatar's tag, because one listener serves all
            // rows.
            final int position = (int) v.getTag();
            NavigationUtils.openAuthorActivity(context, getItem(position).spk_bbsuid);

            MobclickAgent.onEvent(context, "聊天消息页_点击用户", new HashMap<String, String>() {{
                put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                put("click_uid", String.valueOf(getItem(position).spk_bbsuid));
            }});
        }
    };


    public ChatAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 0 covers header and footer rows, which the base adapter creates.
        if (viewType == 0) {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        } else if (viewType == VIEW_TYPE_RECEIVE_MSG) {
            viewHolder = new ViewHolder(inflater.inflate(R.layout.chat_left_item_view, parent, false), viewType);
        } else {
            viewHolder = new ViewHolder(inflater.inflate(R.layout.chat_right_item_view, parent, false), viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        if (viewType == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            GetChatVar.ChatItem chatItem = getItem(position);
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.msgTextView.setText(convert(viewType, viewHolder.msgTextView, chatItem.content));

            // LinkMovementMethod is needed for the click spans set by convert to receive taps.
            viewHolder.msgTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String avatarUrl = URLs.getAvatarUrl(chatItem.spk_bbsuid, "middle", chatItem.spk_avatar);
            // For the logged-in user's own messages, a non-empty local HEAD_PATH takes precedence
            // over the server avatar URL.
            if (!StringUtils.isEmpty(BBSApplication.HEAD_PATH) && chatItem.spk_bbsuid == LoginStatus.getLoginUser().getUserId()) {
                viewHolder.avatarImageView.setImageURI(Uri.parse(BBSApplication.HEAD_PATH));
            } else {
                viewHolder.avatarImageView.setImageURI(Uri.parse(avatarUrl));
            }
            viewHolder.avatarImageView.setTag(position);
            viewHolder.avatarImageView.setOnClickListener(onClickListener);

            // For example, if the previous message was sent at 1000 and this one at 1200, the
            // 200-second gap is under 300 and the time is hidden; a gap of 300 or more shows it.
            // The first row after the headers has no earlier message to compare, so it always
            // shows its time.
            if (position > getHeaderCount() && (chatItem.send_time - getItem(position - 1).send_time) < CHAT_INTERVAL) {
                viewHolder.timeTextView.setVisibility(View.GONE);
            } else {
                viewHolder.timeTextView.setVisibility(View.VISIBLE);
                SimpleDateFormat timeFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
                // Multiplying by 1000L turns the seconds timestamp into milliseconds using long
                // arithmetic.
                String time = timeFormat.format(new Date(chatItem.send_time * 1000L));
                viewHolder.timeTextView.setText(time);
            }

            // The raw content length is checked, so a one-character body is centred and anything
            // longer is left aligned.
            if (chatItem.content.length() < 2) {
                viewHolder.msgTextView.setGravity(Gravity.CENTER);
            } else {
                viewHolder.msgTextView.setGravity(Gravity.LEFT);
            }

            // Recycled holders may carry either state, so clickability is set again on every bind.
            if (viewType == VIEW_TYPE_RECEIVE_MSG && chatItem.spk_bbsuid != LoginStatus.getLoginUser().getUserId()) {
                viewHolder.avatarImageView.setClickable(true);
            } else {
                viewHolder.avatarImageView.setClickable(false);
            }
        }
    }

    /**
     * Returns null rather than an empty array, so convert can use a null test to fall through to
     * its plain-URL branch.
     */
    private Object[] getURLSpan(Spanned text,Class kind){
        Object[] objs = text.getSpans(0, text.length(), kind);
        if(objs.length == 0){
            objs = null;
        }
        return objs;
    }

    private SpannableStringBuilder convert(int viewType, TextView textView, String content) {
        Spanned spanned = Html.fromHtml(content);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);

        Object[] objs = getURLSpan(ssb, URLSpan.class);
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                Object obj = objs[i];
                int start = ssb.getSpanStart(obj);
                int end = ssb.getSpanEnd(obj);
                // The original URLSpan is removed so that only the replacement span handles the
                // tap.
                ssb.removeSpan(obj);

                URLSpan urlSpan = (URLSpan) obj;
                ssb.setSpan(new BBCodeUtils.UrlSpan(urlSpan.getURL(), new BBCodeUtils.OnUrlClickListener() {
                    @Override
                    public void onClick(String url, String type) {
                        if (!NavigationUtils.parseUrl(textView, url)) {
                            WebActivity_.intent(context).url(url).start();
                        }
                    }
                }), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


                // Received messages colour links with message_link_text_color, and sent ones use
                // highlight.
                if (viewType == VIEW_TYPE_RECEIVE_MSG) {
                    ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_link_text_color)),
                            start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlight)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        } else if (content.startsWith("http://")) {
            //文本信息
            String[] split = ssb.toString().split(" ");
            objs = split;
            int offset = 0;
            for (int i = 0; i < objs.length; i++) {
                String obj = (String) objs[i];
                int start;
                int end;
                if (i > 0) {
                    start = offset;
                    end = start + obj.length();
                } else {
                    start = 0;
                    end = obj.length();
                }
                offset = end + 1;
                ssb.removeSpan(obj);

                ssb.setSpan(new BBCodeUtils.UrlSpan(obj, new BBCodeUtils.OnUrlClickListener() {
                    @Override
                    public void onClick(String url, String type) {
                        if (!NavigationUtils.parseUrl(textView, url)) {
                            WebActivity_.intent(context).url(url).start();
                        }
                    }
                }), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                if (viewType == VIEW_TYPE_RECEIVE_MSG) {
                    ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_link_text_color)),
                            start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlight)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return ssb;
    }

    /**
     * Rows with msg_status 9 use the sent layout and all other data rows use the received layout;
     * headers and footers are type 0.
     */
    @Override
    public int getItemViewType(int position) {
        return isFooterOrHeaderViewType(position) ? 0 :
                getItem(position).msg_status == 9 ? VIEW_TYPE_SEND_MSG : VIEW_TYPE_RECEIVE_MSG;
    }

    /**
     * Holds the timestamp, message and avatar views that both chat layouts share.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView timeTextView;
        public TextView msgTextView;
        public SimpleDraweeView avatarImageView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            msgTextView = (TextView) itemView.findViewById(R.id.tv_msg);
            avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
        }
    }
}
