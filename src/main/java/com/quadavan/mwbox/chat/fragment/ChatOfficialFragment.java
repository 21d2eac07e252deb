/*
 * Shows a group's recent messages with one bulletin entry placed among them. Two preferences carry
 * state between loads: BULLETIN_PRE holds the last bulletin text, and BULLETIN_INDEX holds the id
 * of the message the bulletin follows. On a first load, or after the bulletin text changes, the
 * index is 0, so the bulletin is appended after all messages and the last message id is saved.
 * Later loads put the bulletin right after that saved message, or at the top if it is gone. New
 * messages arrive through ChatMessageEvent and are appended at the bottom.
 */
package com.quadavan.mwbox.chat.fragment;

import android.view.View;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.event.ChatHideInputLayoutEvent;
import com.quadavan.mwbox.chat.event.ChatMessageEvent;
import com.quadavan.mwbox.chat.event.ChatMsgChangeEvent;
import com.quadavan.mwbox.chat.provider.ChatBulletinProvider;
import com.quadavan.mwbox.chat.provider.ChatMsgItemProvider;
import com.quadavan.mwbox.chat.response.ChatBulletinItem;
import com.quadavan.mwbox.chat.response.ChatMessageItem;
import com.quadavan.mwbox.chat.response.ChatMsgListResponse;
import com.quadavan.mwbox.common.base.ChatApi;
import com.quadavan.mwbox.common.base.ChatApiService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.base_list)

public class ChatOfficialFragment extends BaseListFragment implements View.OnClickListener {
    @Bean
    ChatApiService apiService;
    @FragmentArg
    String bulletin;
    @FragmentArg
    long groupId;
    private final static String BULLETIN_PRE = "bulleinPre";
    private final static String BULLETIN_INDEX = "bulleinIndex";
    ArrayList<Object> list = new ArrayList();

    @AfterViews
    void init() {
        // Pull-to-refresh is off, so messages load only through onLoadData and then grow by
        // events.
        mRefreshLayout.setEnabled(false);
    }

    public void onClick(View v) {
        // Both item providers receive this fragment as their click listener, so tapping a message
        // or the bulletin asks for the input layout to be hidden.
        EventBus.getDefault().post(new ChatHideInputLayoutEvent());
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(ChatMessageItem.class, new ChatMsgItemProvider(this));
        adapter.register(ChatBulletinItem.class, new ChatBulletinProvider(this));
    }

    @Override
    protected void onLoadData(String morePage) {
        // A changed bulletin resets the stored position of the bulletin in the message list
        if (morePage == null && !SharedPrefUtils.get(BULLETIN_PRE, "").equals(bulletin)) {
            // A null morePage marks the first load.
            SharedPrefUtils.put(BULLETIN_INDEX, 0);
        }
        while (list.size() > 0)
            list.remove(0);
        addSubscription(((ChatApi) apiService.getApi()).getRecentMsg(groupId).subscribe(new BaseResponseDataSubscriber<ChatMsgListResponse<ChatMessageItem>>() {
            @Override
            public void onDataResponse(ChatMsgListResponse<ChatMessageItem> response) {
                long preMsgId;
                // A missing stored index is treated like 0.
                if (SharedPrefUtils.get(BULLETIN_INDEX) == null)
                    preMsgId = 0;
                else
                    preMsgId = Long.parseLong(SharedPrefUtils.get(BULLETIN_INDEX).toString());
                // Example: messages 5, 6, 7 with index 0 give 5, 6, 7, bulletin, and 7 is stored.
                // A later load of 6 to 9 gives 6, 7, bulletin, 8, 9. With no messages and index 0,
                // only the bulletin is shown and the index stays 0.
                if (preMsgId == 0) {
                    if (response.list != null && response.list.size() > 0) {
                        list.addAll(response.list);
                        SharedPrefUtils.put(BULLETIN_INDEX, response.list.get(response.list.size() - 1).id);
                    }
                    SharedPrefUtils.put(BULLETIN_PRE, bulletin);
                    list.add(new ChatBulletinItem(bulletin));
                } else {
                    // A missing message list counts as no messages on this path.
                    int len = response.list == null ? 0 : response.list.size();
                    boolean flg = false;
                    for (int i = 0; i < len; i++) {
                        ChatMessageItem item = response.list.get(i);
                        list.add(item);
                        // Every message whose id matches adds another bulletin entry after it.
                        if (item.id == preMsgId) {
                            list.add(new ChatBulletinItem(bulletin));
                            flg = true;
                        }
                    }
                    if (!flg) {
                        // If the saved message is no longer among the recent ones, the bulletin
                        // goes to the top.
                        list.add(0, new ChatBulletinItem(bulletin));
                    }
                }
                refreshComplete(new ResponseItems() {
                    @Override
                    public List getItems() {
                        return list;
                    }

                    @Override
                    public boolean hasMore() {
                        return false;
                    }

                    @Override
                    public String getMorePage() {
                        return null;
                    }
                });
                // Jumps to the end of the list so the newest messages are visible.
                recyclerView.scrollToPosition(items.size());
            }
        }));
    }

    public void onEventMainThread(ChatMessageEvent event) {
        // Appends to the adapter's items rather than list, then notifies the last position.
        items.add(event.item);
        wrapAdapter.notifyItemInserted(items.size() - 1);
        scrollToBottom();
    }

    public void onEventMainThread(ChatMsgChangeEvent event) {
        // Walks backward from the last item and updates the newest message whose id is still 0,
        // then notifies the position where the loop stopped.
        int i = items.size() - 1;
        for (; i > 0; i--) {
            Object object = items.get(i);
            if (object instanceof ChatMessageItem) {
                ChatMessageItem chatMessageItem = (ChatMessageItem) object;
                if (chatMessageItem.id == 0) {
                    chatMessageItem.msg = event.msg;
                    break;
                }
            }
        }
        wrapAdapter.notifyItemChanged(i);
    }

    private void scrollToBottom() {
        recyclerView.scrollToPosition(items.size() - 1);
    }
}
