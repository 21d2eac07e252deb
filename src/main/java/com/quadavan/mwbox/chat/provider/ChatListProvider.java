/*
 * Shows one private chat conversation from a local ChatListInfo: avatar, nick, last message with
 * emotions converted, send time and an unread badge. Tapping the content area opens ChatActivity_
 * for that contact and hides the badge. Tapping the delete control first asks for confirmation
 * through MwBoxManager.showMessageDialog, and only on confirmation passes the chat id to the
 * delete listener given to the constructor.
 */
package com.quadavan.mwbox.chat.provider;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bbs.common.gifemoji.EmotionUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.ChatActivity_;
import com.quadavan.mwbox.chat.db.local.ChatListInfo;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.util.CoolUtils;

public class ChatListProvider extends AbsItemViewProvider<ChatListInfo, ChatListProvider.ViewHolder> {

    /**
     * May be null, in which case confirming a delete does nothing.
     */
    private View.OnClickListener deleteListener;

    public ChatListProvider(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int resId() {
        return R.layout.chat_message_view;
    }

    @Override
    protected ViewHolder newInstance(View itemView) {
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends AbsItemViewProvider.AbsViewHolder<ChatListInfo> {

        private SimpleDraweeView iconImageView;
        private TextView titleTextView;
        private TextView contentTextView;
        private TextView timeTextView;
        private RelativeLayout contentRl;
        private TextView countTv;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            iconImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            titleTextView = (TextView) itemView.findViewById(R.id.tv_title);
            contentTextView = (TextView) itemView.findViewById(R.id.tv_content);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            contentRl = (RelativeLayout) itemView.findViewById(R.id.contentRl);
            countTv =  (TextView) itemView.findViewById(R.id.tv_count);
            contentRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatActivity_.intent(view.getContext()).id(getValue().chatId)
                            .name(getValue().chatNick)
                            .head(getValue().chatHead)
                            .yyuid(getValue().chatYYUID)
                            .start();
                    // Hides the badge on screen only; noReadCount in the item is not changed, so a
                    // later bind with a count above zero shows it again.
                    countTv.setVisibility(View.GONE);
                }
            });
            itemView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MwBoxManager.showMessageDialog(view.getContext(), "确认要删除该好友的聊天记录吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View deleteView) {
                            if(deleteListener != null){
                                // The chat id is boxed to a Long and set as the tag of the view
                                // the dialog reports, so the listener can read which conversation
                                // to delete from the view it receives.
                                deleteView.setTag(Long.valueOf(getValue().chatId));
                                deleteListener.onClick(deleteView);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void toView(final ChatListInfo item) {
            // A new controller is built on every bind. Once the final image is set, its listener
            // passes the avatar view and this item's chatHead URL to CoolUtils.handleRoungGif.
            final DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new BaseControllerListener<ImageInfo>(){
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            CoolUtils.handleRoungGif(iconImageView,item.chatHead);
                        }
                    })
                    .setUri(item.chatHead)
                    .build();
            iconImageView.setController(draweeController);
            titleTextView.setText(item.chatNick);
            contentTextView.setText(item.msg);
            // The converter is given only the view, so it must run after setText to work on the
            // message just written.
            EmotionUtils.convertNormalStringToGifSpannableString(contentTextView);
            timeTextView.setText(FormatUtils.formatCommentTime1(item.sendTime));
            // Both branches set visibility because holders are reused; for example a count of 3
            // shows "3", and 0 hides the badge.
            if(item.noReadCount > 0){
                countTv.setVisibility(View.VISIBLE);
                // Concatenating with an empty string yields a String; setText with a bare int
                // would treat it as a string resource id.
                countTv.setText(""+item.noReadCount);
            }else{
                countTv.setVisibility(View.GONE);
            }
        }
    }
}
