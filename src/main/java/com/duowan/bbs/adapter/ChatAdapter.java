/*
 * Binds chat messages into a RecyclerView: view type 0 rows are header or footer rows created and
 * bound by BaseRecyclerViewAdapter, and each message uses a left or right bubble layout chosen
 * from its msg_status. Binding converts the HTML content so that links open in-app through
 * NavigationUtils or WebActivity, shows a timestamp only when enough time has passed since the
 * previous message, and makes the avatar open the speaker's user center and log an analytics
 * event.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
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

import com.duowan.bbs.HostApi;
import com.duowan.bbs.R;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.util.NavigationUtils;
import com.duowan.bbs.util.bbcode.BBCodeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ChatAdapter extends BaseRecyclerViewAdapter<GetChatVar.ChatItem> {

	private static final int VIEW_TYPE_RECEIVE_MSG = 1;
	private static final int VIEW_TYPE_SEND_MSG = 2;


	public ChatAdapter(Context context) {
		super(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			return super.onCreateViewHolder(parent, viewType);
		} else {

			if (viewType == VIEW_TYPE_RECEIVE_MSG) {
				return new ViewHolder(inflater.inflate(R.layout.chat_left_item_view, parent, false), viewType);
			} else {
				return new ViewHolder(inflater.inflate(R.layout.chat_right_item_view, parent, false), viewType);
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (int) v.getTag();
			// pos is the adapter position stored as the avatar's tag at bind time. The event
			// records both the logged-in user's id and the clicked speaker's id.
			HostApi.toUserCenter(context, getItem(pos).spk_bbsuid);
			MobclickAgent.onEvent(context, "聊天消息页_点击用户", new HashMap<String, String>() {{
				put("uid",String.valueOf(LoginStatus.getLoginUser().getUserId()));
				put("click_uid",String.valueOf( getItem(pos).spk_bbsuid));
			}});
		}
	};

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		if (viewType == 0) {
			super.onBindViewHolder(holder, position);
		} else {
			GetChatVar.ChatItem item = getItem(position);

			ViewHolder viewHolder = (ViewHolder) holder;
			viewHolder.msgTextView.setText(convert(viewType, viewHolder.msgTextView, item.content));
			viewHolder.msgTextView.setMovementMethod(LinkMovementMethod.getInstance());

			String avatar = StringUtils.getAvatarUrl(item.spk_bbsuid, "middle", item.spk_avatar);
			viewHolder.avatarImageView.setImageURI(avatar);
			viewHolder.avatarImageView.setTag(position);
			viewHolder.avatarImageView.setOnClickListener(onClickListener);

			// The previous item is only read when position is greater than getHeaderCount().
			// send_time is in seconds, so times of 1000 and 1200 differ by 200, which is less than
			// CHAT_INTERVAL (300), and the timestamp is hidden.
			if (position > getHeaderCount() && item.send_time - getItem(position - 1).send_time < CHAT_INTERVAL) {
				viewHolder.timeTextView.setVisibility(View.GONE);
			} else {
				viewHolder.timeTextView.setVisibility(View.VISIBLE);
				// A new SimpleDateFormat is built on each bind using the default locale; send_time
				// is multiplied by 1000L to turn seconds into milliseconds.
				SimpleDateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String date = dataformat.format(new Date(item.send_time * 1000L));
				viewHolder.timeTextView.setText(date);
			}

			// Messages shorter than two characters are centred in the bubble, and longer ones are
			// left-aligned.
			if (item.content.length() < 2) {
				viewHolder.msgTextView.setGravity(Gravity.CENTER);
			} else {
				viewHolder.msgTextView.setGravity(Gravity.LEFT);
			}

			// The avatar only takes clicks on received messages whose speaker is not the logged-in
			// user.
			if (viewType == VIEW_TYPE_RECEIVE_MSG && item.spk_bbsuid != LoginStatus.getLoginUser().getUserId()) {
				viewHolder.avatarImageView.setClickable(true);
			} else {
				viewHolder.avatarImageView.setClickable(false);
			}

		}
	}

	/**
	 * Returns null rather than an empty array when no span of the class is found, so callers must
	 * check for null.
	 */
	private Object[] getURLSpan(Spanned text, Class cls) {
		Object[] spans = (Object[]) ((Spanned) text).getSpans(0, text.length(), cls);
		if (spans.length == 0) {
			spans = null;
		}
		return spans;
	}

	/**
	 * Each URLSpan that Html.fromHtml produced is replaced over the same range by a
	 * BBCodeUtils.UrlSpan. On click, that span lets NavigationUtils handle the url first and opens
	 * WebActivity only when parseUrl returns false. A colour span is also added, using a different
	 * colour for received and sent messages.
	 */
	private SpannableStringBuilder convert(int viewType, final TextView textView, String content) {
		Spanned spd = Html.fromHtml(content);
		SpannableStringBuilder ssb = new SpannableStringBuilder(spd);
		Object[] urls = getURLSpan(ssb, URLSpan.class);
		if (urls != null && urls.length > 0) {
			for (int i = 0; i < urls.length; i++) {
				Object urlSpan = urls[i];
				int start = ssb.getSpanStart(urlSpan);
				int end = ssb.getSpanEnd(urlSpan);
				// The start and end are read before the span is removed, because once it is gone
				// its range can no longer be read.
				ssb.removeSpan(urlSpan);
				ssb.setSpan(new BBCodeUtils.UrlSpan(((URLSpan) urlSpan).getURL(),
						new BBCodeUtils.OnUrlClickListener() {
							@Override
							public void onClick(String url, String text) {
								if (!NavigationUtils.parseUrl(textView, url))
									WebActivity.start(context, url, null);
							}
						}), start, end, 18);

				if (viewType == VIEW_TYPE_RECEIVE_MSG) {
					ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_link_text_color))
							, start, end, 18);
				} else {
					ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlight))
							, start, end, 18);
				}
			}
		}
		return ssb;
	}

	@Override
	public int getItemViewType(int position) {
		// msg_status 9 selects the sent layout, and every other value selects the received layout.
		return isFooterOrHeaderViewType(position) ? 0
				: getItem(position).msg_status == 9 ? VIEW_TYPE_SEND_MSG : VIEW_TYPE_RECEIVE_MSG;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView avatarImageView;
		public TextView timeTextView;
		public TextView msgTextView;

		public ViewHolder(View v, int viewType) {
			super(v);

			timeTextView = (TextView) v.findViewById(R.id.tv_time);
			msgTextView = (TextView) v.findViewById(R.id.tv_msg);
			avatarImageView = (SimpleDraweeView) v.findViewById(R.id.iv_avatar);
		}
	}

	/**
	 * The gap in seconds beyond which a message gets its own timestamp.
	 */
	private static final long CHAT_INTERVAL = 5 * 60;

}
