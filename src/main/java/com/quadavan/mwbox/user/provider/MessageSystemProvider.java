package com.quadavan.mwbox.user.provider;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.message.SystemMessageActivity_;
import com.duowan.bbs.message.db.GetChatListVar;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

import java.util.List;

/**
 * The system-notice row on top of the message list. The list puts an empty ChatListItem there;
 * the row shows the forum's new-notice count and opens the forum system messages.
 */
public class MessageSystemProvider extends AbsItemViewProvider<GetChatListVar.ChatListItem, MessageSystemProvider.ViewHolder> {

    /**
     * New system notices; above zero the row shows the count instead of the arrow.
     */
    private int systemMessageCount;

    @Override
    public int resId() {
        return R.layout.box2_user_message_system_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    /**
     * Stores the count and redraws the notice rows already in the list.
     */
    public void setSystemMessageCount(int count) {
        this.systemMessageCount = count;
        List<?> items = getAdapter().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof GetChatListVar.ChatListItem) {
                getAdapter().notifyItemChanged(i);
            }
        }
    }

    public class ViewHolder extends AbsItemViewProvider.AbsViewHolder<GetChatListVar.ChatListItem> {

        private TextView title;
        private TextView countTv;
        private ImageView arrow;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            title = findView(R.id.title);
            countTv = findView(R.id.countTv);
            arrow = findView(R.id.arrow);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemMessageActivity_.intent(v.getContext()).start();
                    // Opening the notices reads them, so the count is cleared.
                    systemMessageCount = 0;
                    toView(getValue());
                }
            });
        }

        @Override
        public void toView(GetChatListVar.ChatListItem data) {
            title.setText(R.string.box2_system_message);
            if (systemMessageCount > 0) {
                countTv.setVisibility(View.VISIBLE);
                countTv.setText(String.valueOf(systemMessageCount));
                arrow.setVisibility(View.GONE);
            } else {
                countTv.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
            }
        }
    }
}
