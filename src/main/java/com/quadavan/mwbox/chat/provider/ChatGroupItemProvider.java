/*
 * Renders one chat group row from a ChatGroupsResponse.ChatGroupItem: avatar, name, send time, a
 * preview of the latest message with emotions converted, and an online count. Tapping the row
 * starts ChatOfficialActivity_ with the group's id, bulletin, line count and auth flag, read from
 * whichever item is bound at the moment of the tap.
 */
package com.quadavan.mwbox.chat.provider;

import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.common.gifemoji.EmotionUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.ChatOfficialActivity_;
import com.quadavan.mwbox.chat.response.ChatGroupsResponse;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

public class ChatGroupItemProvider extends AbsItemViewProvider<ChatGroupsResponse.ChatGroupItem, ChatGroupItemProvider.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.chat_list_item_view;
    }

    @Override
    protected ViewHolder newInstance(View itemView) {
        return new ViewHolder(itemView);
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<ChatGroupsResponse.ChatGroupItem> {

        private SimpleDraweeView iconImageView;
        private TextView titleTextView;
        private TextView contentTextView;
        private TextView timeTextView;
        private TextView lineCount;


        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            iconImageView  = (SimpleDraweeView)itemView.findViewById(R.id.iv_avatar);
            titleTextView  = (TextView)itemView.findViewById(R.id.tv_title);
            contentTextView  = (TextView)itemView.findViewById(R.id.tv_content);
            timeTextView  = (TextView)itemView.findViewById(R.id.tv_time);
            lineCount = (TextView)itemView.findViewById(R.id.line_count);
            // Set once when the views are looked up; since it calls getValue() on click, it uses
            // the currently bound item, including a lineCount that toView has already clamped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatOfficialActivity_.intent(view.getContext()).groupId(getValue().id)
                            .bulletin(getValue().bulletin).lineCount(getValue().lineCount)
                            .hasAuth(getValue().hasAuth).start();
                }
            });
        }

        @Override
        public void toView(ChatGroupsResponse.ChatGroupItem item) {

            iconImageView.setImageURI(item.avatar);
            titleTextView.setText(item.name);

            // Time and content are written only when there is a message; otherwise both views are
            // cleared.
            if(item.msg != null){
                timeTextView.setText(FormatUtils.formatCommentTime1(item.sendTime));
                if(!StringUtils.isEmpty(item.userNick)){
                    // A full-width colon separates nick and message. With an empty nick only the
                    // message is shown, and the emotion conversion below runs on either form.
                    contentTextView.setText(String.format("%s：%s",item.userNick,item.msg));
                } else {
                    contentTextView.setText(String.valueOf(item.msg));
                }
                EmotionUtils.convertNormalStringToGifSpannableString(contentTextView);
            } else {
                // Both views are cleared because holders are reused; without this, a group with no
                // message would keep an earlier row's time and preview.
                timeTextView.setText("");
                contentTextView.setText("");
            }
            // A negative count is replaced by 1 and written back into the item itself, so later
            // binds and the click intent also see 1; for example lineCount -3 is shown as 1
            // followed by the suffix.
            if(item.lineCount < 0){
                item.lineCount = 1;
            }
            // The concatenation yields a String; passing the bare int to setText would make it
            // look the value up as a resource id.
            lineCount.setText(item.lineCount+"在线");
        }
    }
}
