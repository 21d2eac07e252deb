/*
 * Builds the chat home list from three sources: a friends-helper entry, the first chat group
 * fetched from the chat API, and up to 50 local chat entries read from ChatDbUtils. All three go
 * into the shared chatList, which both loaders hand to refreshComplete. Event handlers then keep
 * the list current: they update the group's line count, refresh or reload single chat entries, and
 * redraw the friend-apply row. MwBoxApplication.groupId is set when the group arrives, compared
 * against by the line-count handler, and reset to 0 in onDestroy.
 */
package com.quadavan.mwbox.chat.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duowan.bbs.common.base.ApiService;
import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.ChatMessageClient_;
import com.quadavan.mwbox.chat.db.ChatDbUtils;
import com.quadavan.mwbox.chat.db.local.ChatListInfo;
import com.quadavan.mwbox.chat.event.ChatFriendApplyEvent;
import com.quadavan.mwbox.chat.event.ChatHasAuthEvent;
import com.quadavan.mwbox.chat.event.ChatLineCountEvent;
import com.quadavan.mwbox.chat.event.ChatListRefreshEvent;
import com.quadavan.mwbox.chat.provider.ChatGroupItemProvider;
import com.quadavan.mwbox.chat.provider.ChatListProvider;
import com.quadavan.mwbox.chat.response.ChatGroupsResponse;
import com.quadavan.mwbox.common.base.ChatApi;
import com.quadavan.mwbox.common.base.ChatApiService;
import com.quadavan.mwbox.friends.provider.FriendsHelperProvider;
import com.quadavan.mwbox.friends.response.FriendsHelperItem;
import com.quadavan.mwbox.guide.GuideDialog;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.base_list)
public class ChatListFragment extends BaseListFragment {
    @Bean
    ApiService apiService;
    @Bean
    ChatApiService chatApiService;

    private static final String IS_CHATLIST_GUIDE = "IS_CHATLIST_GUIDE";

    private ArrayList<Object> chatList = new ArrayList<>();

    @AfterViews
    void onAfterViews() {
        // The flag is stored before the dialog opens, so the chat list guide shows only while the
        // preference is still false or missing.
        if (!(boolean) SharedPrefUtils.get(IS_CHATLIST_GUIDE, false)) {
            SharedPrefUtils.put(IS_CHATLIST_GUIDE, true);
            new GuideDialog(getContext(), null).showChatListGuide();
        }
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        // Each chat row's delete view carries its chat id as a Long tag.
        adapter.register(ChatListInfo.class, new ChatListProvider(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes both the list entry and that chat's stored messages, then reloads the
                // whole list so the row disappears.
                ChatDbUtils.getInstance().delChatListInfo((Long) v.getTag());
                ChatDbUtils.getInstance().delChatInfo((Long) v.getTag());
                ChatListFragment.this.doRefresh();
            }
        }));
        adapter.register(FriendsHelperItem.class, new FriendsHelperProvider());
        adapter.register(ChatGroupsResponse.ChatGroupItem.class, new ChatGroupItemProvider());
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        super.onCreateRecyclerView(recyclerView);
        // Dividers are drawn only for view type 0.
        recyclerView.addItemDecoration(ItemDecorations.vertical(recyclerView.getContext()).type(0, R.drawable.divider).create());
    }

    @Override
    protected void onLoadData(String morePage) {
        // Empties chatList in place before each load. It then rebuilds in this order: helper
        // entry, then local chats, with the group item inserted at the front when it arrives.
        while (chatList != null && chatList.size() > 0)
            chatList.remove(0);
        chatList.add(new FriendsHelperItem(System.currentTimeMillis()));
        loadChatListBox();
        loadChatList();
    }

    /**
     * Only the first group in the response is used. An empty group list still triggers
     * refreshComplete, so the helper and local entries are shown without a group row.
     */
    void loadChatListBox() {
        addSubscription(((ChatApi) chatApiService.getApi()).getGroups().subscribe(new BaseResponseDataSubscriber<ChatGroupsResponse>() {
            @Override
            public void onDataResponse(ChatGroupsResponse response) {
                if (response != null && response.list.size() > 0) {
                    // The id stored here is what onEventMainThread(ChatLineCountEvent) matches
                    // against. sendGroupId is called only after it is stored.
                    MwBoxApplication.groupId = response.list.get(0).id;
                    // Inserting at index 0 keeps the group ahead of the helper entry, which moves
                    // to index 1.
                    chatList.add(0, response.list.get(0));
                    ChatMessageClient_.getInstance_(getContext()).sendGroupId();
                }
                isRefresh = true;
                refreshComplete(new ResponseItems() {
                    @Override
                    public List getItems() {
                        return chatList;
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
            }
        }));


    }

    void loadChatList() {
        // Reads page 1 with 50 entries. When the database returns nothing, this path calls no
        // refreshComplete and leaves the display to the group loader.
        List<ChatListInfo> infos = ChatDbUtils.getInstance().getChatListInfos(1, 50);
        if (infos != null && infos.size() > 0) {
            chatList.addAll(infos);
            isRefresh = true;
            refreshComplete(new ResponseItems() {
                @Override
                public List getItems() {
                    return chatList;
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
        }
    }

    /**
     * Sets lineCount on every group item whose id equals the current group id, and redraws the
     * whole list for each match.
     */
    public void onEventMainThread(ChatLineCountEvent event) {
        if (chatList != null) {
            for (int i = 0; i < chatList.size(); i++) {
                if (chatList.get(i) instanceof ChatGroupsResponse.ChatGroupItem) {
                    ChatGroupsResponse.ChatGroupItem chatGroupItem = (ChatGroupsResponse.ChatGroupItem) chatList.get(i);
                    if (chatGroupItem.id == MwBoxApplication.groupId) {
                        chatGroupItem.lineCount = event.count;
                        wrapAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public void onEventMainThread(ChatHasAuthEvent event) {
        doRefresh();
    }

    /**
     * Scans the adapter's items rather than chatList and swaps each entry with the event's chatId
     * for a fresh database row. When no entry matches, for example a chat not yet listed, the
     * whole list is reloaded instead.
     */
    public void onEventMainThread(ChatListRefreshEvent event) {
        if (items != null) {
            int len = items.size();
            boolean flg = false;
            for (int i = 0; i < len; i++) {
                Object item = items.get(i);
                if (item instanceof ChatListInfo && ((ChatListInfo) item).chatId == event.chatId) {
                    items.set(i, ChatDbUtils.getInstance().getChatListInfoByChatId(event.chatId));
                    wrapAdapter.notifyItemChanged(i);
                    flg = true;
                }
            }
            if (!flg) {
                doRefresh();
            }
        }
    }

    public void onEventMainThread(ChatFriendApplyEvent event){
        if (items != null && items.size() >= 1) {
            // Position 1 is where the friends-helper entry sits once the group item has been
            // inserted at index 0.
            wrapAdapter.notifyItemChanged(1);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared current group id set in loadChatListBox.
        MwBoxApplication.groupId = 0;
        super.onDestroy();
    }
}
