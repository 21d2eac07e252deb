/*
 * Binds ChatUser entries to rows showing an avatar and nickname from the chat_online_item layout.
 * Tapping a row opens AuthorCreationActivity_ for that user's yyuid.
 */
package com.quadavan.mwbox.chat.provider;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.response.ChatUser;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.user.AuthorCreationActivity_;

public class ChatOnlineItemProvider extends AbsItemViewProvider<ChatUser, ChatOnlineItemProvider.ViewHolder> {

	public ChatOnlineItemProvider(){

	}

	@Override
	public
	int resId() {
		return R.layout.chat_online_item;
	}

	@Override
	protected ViewHolder newInstance(View root) {
		return new ViewHolder(root);
	}

	class ViewHolder extends AbsViewHolder<ChatUser> {
		private SimpleDraweeView iconImageView;
		private TextView titleTextView;

		public ViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void initView() {
			iconImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
			titleTextView = (TextView) itemView.findViewById(R.id.tv_title);
			// getValue() is read at tap time, so a recycled row opens the user currently bound to
			// it rather than the one it first showed.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AuthorCreationActivity_
							.intent(v.getContext())
							.targetId(getValue().yyuid)
							.start();
				}
			});
		}

		@Override
		public void toView(ChatUser ad) {
			// The head string is passed straight to the drawee view as the image address.
			iconImageView.setImageURI(ad.head);
			titleTextView.setText(ad.nick);
		}
	}
}
