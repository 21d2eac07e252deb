/*
 * Renders one message of a conversation using one of two layouts in the same row. rightLl is used
 * for messages whose sender uid equals the logged-in user's BaseApplication.APP_UID, and leftLl
 * for everyone else, including messages with no sender. Each side has its own time, text, name and
 * avatar views, and a bind fills only the side it makes visible. A time label appears only when
 * the message is at least CHAT_INTERVAL after the previous message, found by looking back through
 * the adapter's item list. Tapping the left avatar opens a chat with that sender; tapping the
 * right avatar opens AuthorCreationActivity_ for the sender's yyuid.
 */
package com.quadavan.mwbox.chat.provider;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.common.gifemoji.EmotionUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.ChatActivity_;
import com.quadavan.mwbox.chat.response.ChatMessageItem;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.util.CoolUtils;
import com.quadavan.mwbox.user.AuthorCreationActivity_;

public class ChatMsgItemProvider extends AbsItemViewProvider<ChatMessageItem, ChatMsgItemProvider.ViewHolder> {


    /**
     * Optional row click handler; when non-null, initView sets it on the whole row.
     */
    View.OnClickListener listener;
    /**
     * 1000 * 62 = 62000, compared directly with the difference between two sendTime values.
     */
    private static final long CHAT_INTERVAL = 1000 * 62;

    public ChatMsgItemProvider(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int resId() {
        return R.layout.chat_message_item_view;
    }

    @Override
    protected ViewHolder newInstance(View itemView) {
        return new ViewHolder(itemView);
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<ChatMessageItem> {

        /**
         * Views of the left side; the fields ending in 1 below are their right side counterparts.
         */
        private TextView timeTextView;
        private TextView msgTextView;
        private TextView nameTv;
        private SimpleDraweeView avatarImageView;

        private TextView timeTextView1;
        private TextView msgTextView1;
        private TextView nameTv1;
        private SimpleDraweeView avatarImageView1;
        private LinearLayout leftLl;
        private LinearLayout rightLl;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            msgTextView = (TextView) itemView.findViewById(R.id.tv_msg);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            timeTextView1 = (TextView) itemView.findViewById(R.id.tv_time1);
            msgTextView1 = (TextView) itemView.findViewById(R.id.tv_msg1);
            nameTv1 = (TextView) itemView.findViewById(R.id.tv_name1);
            avatarImageView1 = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar1);
            leftLl = (LinearLayout) itemView.findViewById(R.id.leftLl);
            rightLl = (LinearLayout) itemView.findViewById(R.id.rightLl);
            avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A message without a sender has nobody to open a chat with, so the tap is
                    // ignored.
                    if (getValue().sender == null) {
                        return;
                    }
                    ChatActivity_.intent(view.getContext()).id(getValue().sender.uid)
                            .name(getValue().sender.nick)
                            .yyuid(getValue().sender.yyuid)
                            .head(getValue().sender.head).start();
                }
            });
            avatarImageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorCreationActivity_.intent(view.getContext()).targetId(getValue().sender.yyuid).start();
                }
            });
            if(listener != null){
                itemView.setOnClickListener(listener);
            }
            // Set once here; toView never hides the left name, it only sets or clears its text.
            nameTv.setVisibility(View.VISIBLE);
        }

        @Override
        public void toView(final ChatMessageItem item) {

            // APP_UID must hold a decimal int, or parseInt throws NumberFormatException on every
            // bind.
            int uid = Integer.parseInt(BaseApplication.APP_UID);
            ChatMessageItem priItem = null;
            // Looks for the nearest earlier message: the item just above if it is a
            // ChatMessageItem, otherwise the one two above, but only when that index is above 0.
            // For example, at position 4 with a non-message at 3 it checks 2; at position 2 with a
            // non-message at 1 no previous message is found, so the time is shown.
            if(getAdapterPosition() > 0){
                Object obj = getAdapter().getItems().get(getAdapterPosition()-1);
                if(obj instanceof ChatMessageItem){
                    priItem = (ChatMessageItem)obj;
                }else{
                    int postion = getAdapterPosition() - 2;
                    if(postion > 0){
                        obj = getAdapter().getItems().get(postion);
                        if(obj instanceof ChatMessageItem){
                            priItem = (ChatMessageItem)obj;
                        }
                    }
                }
            }

            // The right side is chosen only for a sender whose uid matches the current user; a
            // null sender always goes to the left.
            if(item.sender != null && item.sender.uid == uid){
                rightLl.setVisibility(View.VISIBLE);
                leftLl.setVisibility(View.GONE);
                //类型5的消息不显示气泡背景
                if(item.contentType == 5){
                    msgTextView1.setBackground(null);
                    msgTextView1.setTextIsSelectable(false);
                }else {
                    msgTextView1.setBackgroundResource(R.drawable.chat_right_bg);
                    msgTextView1.setTextIsSelectable(true);
                }
                msgTextView1.setText(item.msg);
                EmotionUtils.convertNormalStringToGifSpannableString(msgTextView1);

                if(item.sender != null){
                    final DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(new BaseControllerListener<ImageInfo>(){
                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                    super.onFinalImageSet(id, imageInfo, anim);
                                    CoolUtils.handleRoungGif(avatarImageView1,item.sender.head);
                                }
                            })
                            .setUri(item.sender.head)
                            .build();
                    avatarImageView1.setController(draweeController);
                    nameTv1.setText("我");
                }

                // Example: with the previous message at 100000 and this one at 150000, the gap of
                // 50000 is under 62000, so the time is hidden; at 170000 the gap is 70000 and the
                // time is shown. With no previous message, the time is shown when sendTime is
                // above 0.
                if(priItem != null && item.sendTime - priItem.sendTime < CHAT_INTERVAL){
                    timeTextView1.setVisibility(View.GONE);
                }else{
                    if(item.sendTime > 0){
                        timeTextView1.setVisibility(View.VISIBLE);
                        timeTextView1.setText(FormatUtils.formatCommentTime1(item.sendTime));
                    }
                }
            }else{
                rightLl.setVisibility(View.GONE);
                leftLl.setVisibility(View.VISIBLE);
                //类型5的消息不显示气泡背景
                if(item.contentType == 5){
                    msgTextView.setBackground(null);
                    msgTextView.setTextIsSelectable(false);
                }else {
                    msgTextView.setBackgroundResource(R.drawable.chat_left_bg);
                    msgTextView.setTextIsSelectable(true);
                }
                msgTextView.setText(item.msg);
                EmotionUtils.convertNormalStringToGifSpannableString(msgTextView);
                // Without a sender the left avatar and name are cleared.
                if(item.sender != null){
                    // Same avatar handling as the right side: once the final image is set, the
                    // listener passes avatarImageView and the sender's head URL to
                    // CoolUtils.handleRoungGif.
                    final DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(new BaseControllerListener<ImageInfo>(){
                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                    super.onFinalImageSet(id, imageInfo, anim);
                                    CoolUtils.handleRoungGif(avatarImageView,item.sender.head);
                                }
                            })
                            .setUri(item.sender.head)
                            .build();
                    avatarImageView.setController(draweeController);
                    nameTv.setText(item.sender.nick);
                } else {
                    // The cast selects the Uri overload of setImageURI, since a bare null would be
                    // ambiguous with the String overload.
                    avatarImageView.setImageURI((Uri) null);
                    nameTv.setText("");
                }

                // The same 62000 gap rule as the right side, applied to the left time view.
                if(priItem != null && item.sendTime - priItem.sendTime < CHAT_INTERVAL){
                    timeTextView.setVisibility(View.GONE);
                }else{
                    if(item.sendTime > 0){
                        timeTextView.setVisibility(View.VISIBLE);
                        timeTextView.setText(FormatUtils.formatCommentTime1(item.sendTime));
                    }
                }
            }
        }
    }
}
