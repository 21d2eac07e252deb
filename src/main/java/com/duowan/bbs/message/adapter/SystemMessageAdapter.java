/*
 * Binds system notices to a RecyclerView. Header and footer rows (view type 0) are left to
 * BaseRecyclerViewAdapter, and every other row gets a ViewHolder inflated from
 * system_message_item_view. Each bind shows the author avatar when authorid is positive, renders
 * the HTML note through convert, toggles the reason panel and replaces the time text with a
 * formatted dateline. convert swaps every URLSpan for a BBCodeUtils.UrlSpan whose click first
 * offers the link to NavigationUtils.parseUrl. If that does not handle it, the click either sends
 * an addFriend request for friend-accept links or opens WebActivity on a host-prefixed URL,
 * logging an analytics event in both cases.
 */
package com.duowan.bbs.message.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.WebActivity_;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.util.NavigationUtils;
import com.duowan.bbs.common.util.bbcode.BBCodeUtils;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.message.db.GetMessageListVar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;

public class SystemMessageAdapter extends BaseRecyclerViewAdapter<GetMessageListVar.SystemMessage> {
    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for header and footer positions and the base adapter builds
        // those, so only type 1 holders reach the cast in onBindViewHolder.
        return viewType == 0 ? super.onCreateViewHolder(parent, viewType) :
                new SystemMessageAdapter.ViewHolder(inflater.inflate(R.layout.system_message_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0)
            super.onBindViewHolder(holder, position);
        else {
            final GetMessageListVar.SystemMessage message = getItem(position);
            SystemMessageAdapter.ViewHolder view = (SystemMessageAdapter.ViewHolder) holder;
            final int authorId = message.authorid;
            // A zero or negative authorid hides the avatar with GONE; the other branch sets
            // VISIBLE again because a recycled holder may arrive hidden.
            if (authorId > 0) {
                view.avatarImageView.setImageURI(Uri.parse(URLs.getAvatarUrl(authorId, "middle", message.member_avatar)));
                view.avatarImageView.setVisibility(View.VISIBLE);
                view.avatarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigationUtils.openAuthorActivity(context, authorId);
                        // The event records the logged-in user's id and the tapped author's id,
                        // after navigation to the author has been started.
                        MobclickAgent.onEvent(context, "系统消息页_点击用户", new HashMap<String, String>() {{
                            put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                            put("click_uid", String.valueOf(authorId));
                        }});
                    }
                });
            } else {
                view.avatarImageView.setVisibility(View.GONE);
            }
            view.timeTextView.setText(message.friendly_time);
            view.messageTextView.setText(convert(view.messageTextView, message.note));
            // Without LinkMovementMethod the TextView does not pass taps on to the clickable link
            // spans that convert set up.
            view.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Both branches set visibility explicitly, since a recycled holder keeps whatever
            // state the previous notice left; a null or empty reason hides the panel.
            if (!TextUtils.isEmpty(message.reason)) {
                view.detailView.setVisibility(View.VISIBLE);
                view.detailTextView.setText(message.reason);
            } else {
                view.detailView.setVisibility(View.GONE);
            }

            Calendar calNow = Calendar.getInstance();
            Calendar calDate = Calendar.getInstance();
            // dateline holds seconds and is a long, so multiplying by 1000 does not overflow; for
            // example 1500000000 becomes 1500000000000 ms.
            calDate.setTime(new Date(message.dateline * 1000));
            SimpleDateFormat timeFormatter;
            // A notice from the current calendar day in the default time zone shows only "HH:mm";
            // one from yesterday or an earlier year shows "yyyy-MM-dd HH:mm".
            if (calNow.get(Calendar.YEAR) == calDate.get(Calendar.YEAR) && calNow.get(Calendar.MONTH) == calDate.get(Calendar.MONTH) &&
                    calNow.get(Calendar.DAY_OF_MONTH) == calDate.get(Calendar.DAY_OF_MONTH)) {
                timeFormatter = new SimpleDateFormat("HH:mm");
            } else {
                timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            }
            // This overwrites the friendly_time text set above, so the formatted dateline is what
            // the row finally shows.
            String timestamp = timeFormatter.format(new Date(message.dateline * 1000));
            view.timeTextView.setText(timestamp);
        }
    }

    /**
     * Returns null rather than an empty array when no span of the class exists, so callers must
     * test for null before iterating.
     */
    private Object[] getURLSpan(Spanned spanned, Class objectClass) {
        Object[] objects = spanned.getSpans(0, spanned.length(), objectClass);
        if (objects.length == 0)
            objects = null;
        return objects;
    }

    /**
     * stripHtmlTag runs before Html.fromHtml so that div markup is dropped and blockquotes become
     * line breaks; the builder then keeps the text while its link spans are replaced.
     */
    private SpannableStringBuilder convert(final TextView textView, String string) {
        Spanned spanned = Html.fromHtml(stripHtmlTag(string));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        Object[] uRLSpans = getURLSpan(spannableStringBuilder, URLSpan.class);
        if (uRLSpans != null) {
            for (int i = 0; i < uRLSpans.length; i++) {
                Object obj = uRLSpans[i];
                // Start and end must be read before removeSpan, because a removed span no longer
                // has a position in the builder.
                final int start = spannableStringBuilder.getSpanStart(obj);
                final int end = spannableStringBuilder.getSpanEnd(obj);
                spannableStringBuilder.removeSpan(obj);
                URLSpan uRLSpan = (URLSpan) obj;
                spannableStringBuilder.setSpan(new BBCodeUtils.UrlSpan(uRLSpan.getURL(), new BBCodeUtils.OnUrlClickListener() {
                                    @Override
                                    public void onClick(String link, String text) {
                                        // When parseUrl reports that it handled the link, the
                                        // handler returns early and logs no analytics event.
                                        if (NavigationUtils.parseUrl(textView, link)) {
                                            return;
                                        }

                                        final String url;
                                        Matcher match = NavigationUtils.ACCEPT_FRIEND_PATTERN.matcher(link);
                                        // Group 1 of the friend-accept match is parsed as the uid
                                        // to add; the outcome is reported only through a toast.
                                        if (match.find()) {
                                            int uid = Integer.valueOf(match.group(1));
                                            ((Api) ApiService_.getInstance_(context).getApi()).addFriend(uid)
                                                    .subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                                                        @Override
                                                        public void onDataResponse(HttpResponse<BaseEntity> response) {
                                                            // Only messageval "friends_add" counts as success.
                                                            // Any other reply shows the server's messagestr if
                                                            // there is one, and a null response, message or
                                                            // messagestr falls back to the fixed failure text.
                                                            boolean success = response != null && response.Message != null
                                                                    && "friends_add".equals(response.Message.messageval);
                                                            if (success) {
                                                                ToastUtils.showToast(response.Message.messagestr);
                                                            } else {
                                                                if (response != null && response.Message != null && response.Message.messagestr != null) {
                                                                    ToastUtils.showToast(response.Message.messagestr);

                                                                } else {
                                                                    ToastUtils.showToast("加好友失败");
                                                                }
                                                            }
                                                        }
                                                    });
                                            // The friend-accept link is kept unchanged for the
                                            // analytics event, and no page is opened for it.
                                            url = link;
                                        } else {
                                            // A link without the API host prefix gets it
                                            // prepended, so "/x" becomes URL_API_HOST + "/x",
                                            // while links already starting with the host pass
                                            // through unchanged.
                                            url = link.startsWith(URLs.URL_API_HOST) ? link : URLs.URL_API_HOST + link;
                                            WebActivity_.intent(SystemMessageAdapter.this.context).url(url).start();
                                        }
                                        MobclickAgent.onEvent(SystemMessageAdapter.this.context, "系统消息页_点击链接", new HashMap<String, String>() {{
                                            put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                                            put("url", String.valueOf(url));
                                        }});
                                    }
                                }),
                        start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The colour span covers the same range as the click span, so every rewritten link
                // is drawn in message_link_text_color.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_link_text_color)),
                        start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps header and footer positions to 0 and all others to 1, matching the two branches of
        // create and bind.
        return isFooterOrHeaderViewType(position) ? 0 : 1;
    }


    /**
     * Each child view is looked up once per inflated row, so binding only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView timeTextView;
        public TextView messageTextView;
        public SimpleDraweeView avatarImageView;
        public View detailView;
        public TextView detailTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            messageTextView = (TextView) itemView.findViewById(R.id.tv_content);
            avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            detailView = itemView.findViewById(R.id.ll_message_detail);
            detailTextView = (TextView) itemView.findViewById(R.id.tv_message_detail);
        }
    }

    /**
     * raw must be non-null or replaceAll throws. The steps run in order: matches of the lazy
     * "<div.+?>" pattern and every "</div>" are removed, "<blockquote>" becomes "<br/>" and
     * "</blockquote>" is removed.
     */
    public String stripHtmlTag(String raw) {
        return raw.replaceAll("<div.+?>", "")
                .replaceAll("</div>", "")
                .replaceAll("<blockquote>", "<br/>")
                .replaceAll("</blockquote>", "");
    }
}
