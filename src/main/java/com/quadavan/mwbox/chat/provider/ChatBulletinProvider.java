/*
 * Binds each ChatBulletinItem to a single text row, and a tap on the row opens
 * ChatBulletinActivity_ with that bulletin; after the activity is started, the optional listener
 * given to the constructor is also told of the tap.
 */
package com.quadavan.mwbox.chat.provider;

import android.view.View;
import android.widget.TextView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.ChatBulletinActivity_;
import com.quadavan.mwbox.chat.response.ChatBulletinItem;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

public class ChatBulletinProvider extends AbsItemViewProvider<ChatBulletinItem, ChatBulletinProvider.ViewHolder> {

    /**
     * May be null; the row click checks before calling it.
     */
    View.OnClickListener listener;

    public ChatBulletinProvider(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int resId() {
        return R.layout.bulletin_text_item;
    }

    @Override
    protected ViewHolder newInstance(View itemView) {
        return new ViewHolder(itemView);
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<ChatBulletinItem> {

        private TextView bulletinText;


        public ViewHolder(View itemView) {
            super(itemView);
            // Registered once per holder in the constructor, but getValue() is read at click time,
            // so a recycled holder opens the bulletin it is bound to now, not the first one it
            // showed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBulletinActivity_.intent(view.getContext()).bulletin(getValue().bulletin).start();
                    if(listener != null){
                        listener.onClick(view);
                    }
                }
            });
        }

        @Override
        public void initView() {
            bulletinText = (TextView) itemView.findViewById(R.id.text);
        }

        @Override
        public void toView(ChatBulletinItem item) {
            bulletinText.setText(item.bulletin);
        }
    }
}
