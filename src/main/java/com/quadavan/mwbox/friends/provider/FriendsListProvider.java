/*
 * Row binder for one friend in the friend list. A tap opens the chat screen with the friend's
 * head, nick, uid and yyuid. Binding sets the nickname, blanks the time text and loads the avatar
 * through a Fresco controller. That controller's listener calls CoolUtils.handleRoungGif once the
 * final image is set.
 */
package com.quadavan.mwbox.friends.provider;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.ChatActivity_;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.util.CoolUtils;
import com.quadavan.mwbox.friends.response.FriendListResponse;

public class FriendsListProvider extends AbsItemViewProvider<FriendListResponse.FriendItem, FriendsListProvider.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.friends_item_view;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<FriendListResponse.FriendItem> {
        private SimpleDraweeView iconImageView;
        private TextView titleTextView, timeTextView, countTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            iconImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            titleTextView = (TextView) itemView.findViewById(R.id.tv_title);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            countTextView = (TextView) itemView.findViewById(R.id.tv_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getValue is read at click time, so a recycled holder opens the chat for
                    // whichever item it holds then.
                    ChatActivity_.intent(v.getContext())
                            .head(getValue().head)
                            .name(getValue().nick)
                            .id(getValue().uid)
                            .yyuid(getValue().yyuid).start();
                }
            });
        }

        @Override
        public void toView(final FriendListResponse.FriendItem item) {
            titleTextView.setText(item.nick);
            // Set to empty on every bind, so no earlier text stays in a reused holder.
            timeTextView.setText("");
            // A new controller is built on every bind and pointed at item.head; its listener
            // captures the item passed to this call.
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            // Runs after the base callback, using the same image view and the URL
                            // the controller loaded.
                            CoolUtils.handleRoungGif(iconImageView, item.head);
                        }
                    }).setUri(item.head)
                    .build();
            iconImageView.setController(draweeController);
        }
    }
}
