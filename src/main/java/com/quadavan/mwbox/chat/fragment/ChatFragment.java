/*
 * Shows one conversation's locally stored messages and tracks the send state of messages that are
 * resent. onLoadData reads pages of 10 rows from ChatDbUtils for the conversation id and reverses
 * each page. It hands the page to refreshComplete, whose insert at index 0 places each later page
 * above the rows already shown. A resend passes a one-based index. ChatSuccessEvent with that
 * index stores status 1 for the row, while sendFail runs 5 seconds later on a background thread
 * and stores status 2 unless isSendSuccess was set in the meantime. ChatAddEvent adds new rows at
 * the bottom of the list. isSendSuccess is a single flag shared by every pending send.
 */
package com.quadavan.mwbox.chat.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.ChatMessageClient_;
import com.quadavan.mwbox.chat.db.ChatDbUtils;
import com.quadavan.mwbox.chat.db.local.ChatInfo;
import com.quadavan.mwbox.chat.event.ChatAddEvent;
import com.quadavan.mwbox.chat.event.ChatHideInputLayoutEvent;
import com.quadavan.mwbox.chat.event.ChatSuccessEvent;
import com.quadavan.mwbox.chat.provider.ChatMsgItemProvider1;
import com.quadavan.mwbox.chat.response.ChatMessageItem;
import com.quadavan.mwbox.chat.response.ChatUser;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.base_list)
public class ChatFragment extends ChatBaseListFragment {

    /**
     * Used as the key for database queries, as the receiveUid of resent messages, and to match
     * incoming senders.
     */
    @FragmentArg
    long id;

    @FragmentArg
    String head;

    @FragmentArg
    String name;

    @Pref
    UserPrefs_ userPrefs_;

    /**
     * One flag for all sends: a success for any message also stops the next pending sendFail.
     */
    public boolean isSendSuccess;

    /**
     * Passes row updates from the background sendFail to the thread that created the fragment;
     * msg.what carries the adapter position.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            wrapAdapter.notifyItemChanged(msg.what);
        }
    };

    /**
     * 注册Item Provider
     *
     * @param adapter
     */
    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(ChatInfo.class, new ChatMsgItemProvider1(new ChatMsgItemProvider1.ChatMsgItemListener() {
            @Override
            public void onItemClick() {
                //点列表时关闭键盘
                EventBus.getDefault().post(new ChatHideInputLayoutEvent());
            }

            @Override
            public void onStatusClick(ChatInfo chatInfo, int postion) {
                // Cleared so that a sendFail check run later treats this send as pending until a
                // ChatSuccessEvent arrives.
                isSendSuccess = false;
                //重新发送
                ChatMessageItem item = new ChatMessageItem();
                item.msg = chatInfo.msg;
                item.contentType = chatInfo.contentType;
                item.bType = 10;
                item.sendTime = System.currentTimeMillis();
                item.systemTime = System.currentTimeMillis();
                ChatUser self = new ChatUser();
                self.uid = userPrefs_.id().get().longValue();
                self.head = userPrefs_.head().get();
                self.nick = userPrefs_.nick().get();
                self.yyuid = userPrefs_.yyuid().get().longValue();
                item.sender = self;
                item.receiveUid = id;
                // Stored one-based so that 0 can mean no row. Example: a row at position 3 is sent
                // with index 4, and both handlers update items.get(3).
                item.index = postion + 1;
                ChatMessageClient_.getInstance_(getContext()).sendMessageToServer(item);
            }
        }));
    }

    /**
     * 初始化完成后
     */
    @AfterViews
    void init() {
        //禁用下拉刷新事件
        mRefreshLayout.setEnabled(false);
        // Starts the conversation at its newest message.
        scrollToBottom();
    }


    /**
     * 加载第几页
     *
     * @param morePage
     */
    @Override
    protected void onLoadData(String morePage) {
        final long loadPage;
        // Example: null or empty gives page 1, and "3" gives page 3.
        if (TextUtils.isEmpty(morePage)) {
            loadPage = 1;
        } else {
            loadPage = Integer.valueOf(morePage);
        }
        //取出当前页的数据，每页10条
        final List<ChatInfo> list = ChatDbUtils.getInstance().getChatInfos(id, loadPage, 10L);
        //列表反序
        if (list != null) {
            Collections.reverse(list);
        }
        //这里传进去当前页
        refreshComplete(new ResponseItems() {
            @Override
            public List getItems() {
                return list;
            }

            @Override
            public boolean hasMore() {
                // Another page is assumed only when this one was full. Example: 10 rows means more
                // may follow, 7 rows means none.
                return list != null && list.size() == 10;
            }

            @Override
            public String getMorePage() {
                return String.valueOf(loadPage);
            }
        });
    }

    /**
     * 列表大小
     *
     * @return
     */
    public int getCount() {
        // Counts data rows only; the bottom progress footer is not included.
        return items != null ? items.size() : 0;
    }

    /**
     * 消息5秒钟还没发送成功 认为失败
     */
    @Background(delay = 5000)
    public void sendFail(int index) {
        // The background thread only changes the row and the database; the redraw goes through
        // mHandler. Example: index 4 marks items.get(3) and posts what = 3.
        if (!isSendSuccess && index > 0) {
            ChatInfo info = (ChatInfo) items.get(index - 1);
            info.isSuccess = 2;
            ChatDbUtils.getInstance().updateChatInfoById(info.id, info.isSuccess);
            Message message = new Message();
            message.what = index - 1;
            mHandler.sendMessage(message);
        }
    }

    public void onEventMainThread(ChatAddEvent event) {
        // Accepts rows sent by this conversation's peer or by the current user; any other sender
        // is ignored.
        if (id == event.item.sendUID || event.item.sendUID == userPrefs_.id().get().longValue()) {
            int len = items.size();
            // On an empty list the row is not appended; the list reloads from the database
            // instead.
            if (len <= 0) {
                doRefresh();
            } else {
                items.add(event.item);
                wrapAdapter.notifyItemRangeInserted(len, 1);
                scrollToBottom() ;
            }
        }
    }

    public void onEventMainThread(ChatSuccessEvent event) {
        // Index 0 or less is ignored; a valid index marks its row with status 1 in the database
        // and redraws it.
        if (event.index > 0) {
            isSendSuccess = true;
            ChatInfo info = (ChatInfo) items.get(event.index - 1);
            info.isSuccess = 1;
            ChatDbUtils.getInstance().updateChatInfoById(info.id, info.isSuccess);
            wrapAdapter.notifyItemChanged(event.index-1);

        }
    }


    /**
     * Uses multiTypeAdapter's count, which does not include the wrapper's footer, so it scrolls to
     * the last message row.
     */
    private void scrollToBottom() {
        recyclerView.scrollToPosition(multiTypeAdapter.getItemCount() - 1);
    }


}
