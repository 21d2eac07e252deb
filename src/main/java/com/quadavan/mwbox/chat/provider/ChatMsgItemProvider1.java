/*
 * Binds chat messages (ChatInfo) to rows holding a left layout for other users' messages, a right
 * layout for the current user's messages and a centred text for system notices. toView picks the
 * layout from the content type and sender, styles the bubble, loads the avatar through Fresco, and
 * shows a timestamp only when the message is far enough from the previous message in the adapter.
 * Click handlers are set up once in initView and read the bound item when tapped. They report
 * resend confirmations and row taps to the ChatMsgItemListener passed to the constructor.
 */
package com.quadavan.mwbox.chat.provider;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.common.gifemoji.EmotionUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.db.local.ChatInfo;
import com.quadavan.mwbox.chat.response.ChatMessageItem;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.util.CoolUtils;
import com.quadavan.mwbox.user.AuthorCreationActivity_;

public class ChatMsgItemProvider1 extends AbsItemViewProvider<ChatInfo, ChatMsgItemProvider1.ViewHolder> {

	/**
	 * Gap in sendTime units below which a message's timestamp is hidden. 31*2000 = 62000, so a
	 * message sent 30000 after the previous one shares its timestamp, while one sent 70000 after
	 * it shows its own.
	 */
	private static final long CHAT_INTERVAL = 31*2000;

	/**
	 * The listener may be null; then row taps are not wired and tapping the failure icon does
	 * nothing.
	 */
	public ChatMsgItemProvider1(ChatMsgItemListener listener) {
		this.listener=listener;
	}

	@Override
	public
	int resId() {
		return R.layout.chat_message_item_view;
	}

	@Override
	protected ViewHolder newInstance(View root) {
		return new ViewHolder(root);
	}

	ChatMsgItemListener listener;

	/**
	 * onItemClick fires for any row tap; onStatusClick fires when the user confirms resending a
	 * failed message, with that item and its adapter position.
	 */
	public interface ChatMsgItemListener {
		void onItemClick();
		void onStatusClick(ChatInfo item, int pos);
	}
	/**
	 * Fields without a suffix belong to the left layout, fields ending in 1 belong to the right
	 * layout, and blackTv shows system notices.
	 */
	class ViewHolder extends AbsViewHolder<ChatInfo> {
		private TextView  timeTextView, timeTextView1;
		private TextView msgTextView, msgTextView1,nameTv,nameTv1,blackTv;
		private SimpleDraweeView avatarImageView,avatarImageView1;
		private LinearLayout leftLl,rightLl;
		private ImageView iv_states;
		private ProgressBar statesBar;

		public ViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void initView() {
			timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
			msgTextView = (TextView) itemView.findViewById(R.id.tv_msg);
			nameTv = (TextView) itemView.findViewById(R.id.tv_name);
			blackTv = (TextView) itemView.findViewById(R.id.blackTv);
			avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);

			timeTextView1 = (TextView) itemView.findViewById(R.id.tv_time1);
			msgTextView1 = (TextView) itemView.findViewById(R.id.tv_msg1);
			nameTv1 = (TextView) itemView.findViewById(R.id.tv_name1);
			avatarImageView1 = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar1);
			leftLl =(LinearLayout) itemView.findViewById(R.id.leftLl);
			rightLl = (LinearLayout) itemView.findViewById(R.id.rightLl);
			iv_states = (ImageView) itemView.findViewById(R.id.iv_states);
			statesBar = (ProgressBar) itemView.findViewById(R.id.statesBar);


			// getValue() is read at click time, so a recycled row opens the profile of the message
			// currently bound to it.
			avatarImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AuthorCreationActivity_
							.intent(v.getContext())
							.targetId(getValue().sendYYUID)
							.start();
				}
			});
			avatarImageView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AuthorCreationActivity_
							.intent(v.getContext())
							.targetId(getValue().sendYYUID)
							.start();
				}
			});
			iv_states.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a failed message (isSuccess 2) can be resent, and only when a listener
					// exists.
					if (getValue().isSuccess == 2 && listener != null) {
						MwBoxManager.showMessageDialog(v.getContext(), "确认要重新发送该消息吗？", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Swaps the failure icon for the progress bar before notifying the
								// listener, so the row looks in progress until it is rebound with
								// a new status.
								iv_states.setVisibility(View.GONE);
								statesBar.setVisibility(View.VISIBLE);
								listener.onStatusClick(getValue(), getAdapterPosition() );
							}
						});

					}

				}
			});
			// Wired only once here, so the listener must be given to the constructor for row taps
			// to reach it.
			if (null != listener) itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick();
				}
			});
		}

		@Override
		public void toView(final ChatInfo item) {

			// A notice hides both message layouts and binds no avatar, name or time.
			if(item.contentType== 12){//系统提示信息
				leftLl.setVisibility(View.GONE);
				rightLl.setVisibility(View.GONE);
				blackTv.setVisibility(View.VISIBLE);
				blackTv.setText(item.msg);
			}else{
				// Both layouts are shown again because a recycled row may have held a notice; the
				// sender check below then hides one of them.
				blackTv.setVisibility(View.GONE);
				leftLl.setVisibility(View.VISIBLE);
				rightLl.setVisibility(View.VISIBLE);
				// The current user's id is parsed from a string on every bind; a non-numeric value
				// throws NumberFormatException.
				int uid = Integer.parseInt(BaseApplication.APP_UID);
				//如果上一个是时间显示，向上取下一个。
				ChatInfo preItem = null;
				// The adapter list can mix ChatInfo with other item types. The row two above is
				// tried only if its index is above zero. With no previous message found, the time
				// is shown whenever sendTime is positive.
				if (getAdapterPosition() > 0) {
					Object obj = getAdapter().getItems().get(getAdapterPosition() - 1);
					if (obj instanceof ChatInfo) {
						preItem = (ChatInfo) obj;
					} else {
						int postion = getAdapterPosition() - 2;
						if (postion > 0) {
							Object prevObj = getAdapter().getItems().get(postion);
							if(prevObj instanceof ChatInfo){
								preItem = (ChatInfo) prevObj;
							}
						}
					}
				}

				// The current user's messages go right, with a send-status indicator and a fixed
				// name label; all others go left with the sender's nickname.
				if(item.sendUID==uid){
					rightLl.setVisibility(View.VISIBLE);
					leftLl.setVisibility(View.GONE);
					if(item.isSuccess==1){//发送成功
						iv_states.setVisibility(View.GONE);
						statesBar.setVisibility(View.GONE);
					}else if(item.isSuccess==2){//发送失败
						iv_states.setVisibility(View.VISIBLE);
						statesBar.setVisibility(View.GONE);
						iv_states.setImageResource(R.mipmap.chatfail);
					}else{//发送中
						iv_states.setVisibility(View.GONE);
						statesBar.setVisibility(View.VISIBLE);
					}
					// Emoji messages drop the bubble and vertical padding and are not selectable.
					// Text gets 12dp by 6dp padding, the bubble and selectable text. Each branch
					// sets all three, so a recycled row keeps no style from an earlier message.
					if(item.contentType== ChatMessageItem.CONTENT_EMOJI_TYPE){
						msgTextView1.setBackground(null);
						msgTextView1.setTextIsSelectable(false);
						msgTextView1.setPadding(UIUtils.dip2px(12f),0,UIUtils.dip2px(12f),0);
					}else{
						msgTextView1.setPadding(UIUtils.dip2px(12f),UIUtils.dip2px(6f),UIUtils.dip2px(12f),UIUtils.dip2px(6f));
						msgTextView1.setBackgroundResource(R.drawable.chat_right_bg);
						msgTextView1.setTextIsSelectable(true);
					}
					msgTextView1.setText(item.msg);
					 // Takes the view itself rather than a string, so the text must already be
					 // set.
					 EmotionUtils.convertNormalStringToGifSpannableString(msgTextView1);
					if(item.sendHead!=null) {
						// Once Fresco sets the final image, the listener passes the avatar view
						// and its address to CoolUtils.handleRoungGif.
						DraweeController draweeController = Fresco.newDraweeControllerBuilder()
								.setControllerListener(new BaseControllerListener<ImageInfo>() {
									@Override
									public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
										super.onFinalImageSet(id, imageInfo, anim);
										CoolUtils.handleRoungGif(avatarImageView1, item.sendHead);
									}
								})
								.setUri(item.sendHead)
								.build();
						avatarImageView1.setController(draweeController);
						nameTv1.setText("我");
					} else {
						// Clears the avatar with a null Uri so a recycled row does not keep
						// another sender's picture.
						avatarImageView1.setImageURI((Uri) null);
						nameTv1.setText("我");
					}
					// Example: previous at 100000 and this at 150000 differ by 50000 < 62000, so
					// the time is hidden; at 170000 the gap of 70000 shows this message's
					// formatted time.
					if(preItem!=null && (item.sendTime-preItem.sendTime< CHAT_INTERVAL)){
						timeTextView1.setVisibility(View.GONE);
					}else if(item.sendTime>0){
						timeTextView1.setVisibility(View.VISIBLE);
						timeTextView1.setText(FormatUtils.formatCommentTime1(item.sendTime));
					}
				}else {
					rightLl.setVisibility(View.GONE);
					leftLl.setVisibility(View.VISIBLE);
					if(item.contentType== ChatMessageItem.CONTENT_EMOJI_TYPE){
						msgTextView.setPadding(UIUtils.dip2px(12f),0,UIUtils.dip2px(12f),0);
						msgTextView.setBackground(null);
						msgTextView.setTextIsSelectable(false);
					}else{
						msgTextView.setPadding(UIUtils.dip2px(12f),UIUtils.dip2px(6f),UIUtils.dip2px(12f),UIUtils.dip2px(6f));
						msgTextView.setBackgroundResource(R.drawable.chat_left_bg);
						msgTextView.setTextIsSelectable(true);
					}
					msgTextView.setText(item.msg);
					 EmotionUtils.convertNormalStringToGifSpannableString(msgTextView);
					if(item.sendHead!=null){
						DraweeController draweeController = Fresco.newDraweeControllerBuilder()
								.setControllerListener(new BaseControllerListener<ImageInfo>() {
									@Override
									public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
										super.onFinalImageSet(id, imageInfo, anim);
										CoolUtils.handleRoungGif(avatarImageView, item.sendHead);
									}
								})
								.setUri(item.sendHead)
								.build();
						avatarImageView.setController(draweeController);
						nameTv.setText(item.sendNick);
					} else {
						avatarImageView.setImageURI((Uri) null);
						nameTv.setText(item.sendNick);
					}
					if(preItem!=null && (item.sendTime-preItem.sendTime< CHAT_INTERVAL)){
						timeTextView.setVisibility(View.GONE);
					}else if(item.sendTime>0){
						timeTextView.setVisibility(View.VISIBLE);
						timeTextView.setText(FormatUtils.formatCommentTime1(item.sendTime));
					}
				}

			}
		}
	}
}
