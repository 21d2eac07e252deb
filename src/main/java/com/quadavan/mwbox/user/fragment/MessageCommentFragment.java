/*
 * Comment-message list whose first page begins with a system-message row. On the first page it
 * asks the chat-list API for page 0 and passes the new-notice count to systemProvider. In parallel
 * it requests 20 messages with cursor "0". Messages are drawn by MessageCommentProvider and the
 * ChatListItem row by MessageSystemProvider. Later pages use the previous response's timeline as
 * the cursor.
 */
package com.quadavan.mwbox.user.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.message.db.GetChatListVar;
import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.user.db.remote.UserMessageResponse;
import com.quadavan.mwbox.user.provider.MessageCommentProvider;
import com.quadavan.mwbox.user.provider.MessageSystemProvider;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.base_list)
public class MessageCommentFragment extends MessageBaseFragment {

    /**
     * Kept as a field so the chat-list callback can push the notice count into the same provider
     * instance registered with the adapter.
     */
    MessageSystemProvider systemProvider;

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(ItemDecorations.vertical(recyclerView.getContext())
                .type(0, R.drawable.divider)
                .create());
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        systemProvider = new MessageSystemProvider();
        adapter.register(UserMessageResponse.Message.class, new MessageCommentProvider());
        adapter.register(GetChatListVar.ChatListItem.class, systemProvider);
    }

    @Override
    protected void onLoadData(String morePage) {
        // Both null and "" count as the first page; the cursor is then replaced with "0" for the
        // messages request.
        final boolean firstPage = TextUtils.isEmpty(morePage);
        if (firstPage) {
            morePage = "0";
            // This chat-list request and the messages request complete independently, so the
            // notice count may arrive before or after the list is filled.
            addSubscription(ApiService_.getInstance_(getContext()).getApi().getChatList(0)
                    .subscribe(new BaseResponseDataSubscriber<GetChatListVar>() {

                @Override
                public void onDataResponse(HttpResponse<GetChatListVar> rsp) {
                    // A null response or null Variables leaves the provider's previous count
                    // untouched.
                    if(rsp != null
                            && rsp.Variables != null) {
                        systemProvider.setSystemMessageCount(rsp.Variables.newnotice);
                    }
                }
                @Override
                public void onEnd() {

                }
            }));
        }
        mApiService.getApi().getMessages(20, morePage).subscribe(new ResponseSubscriber<UserMessageResponse>() {
            @Override
            public void onDataResponse(final UserMessageResponse response) {
                final ArrayList<Object> objArr = new ArrayList<>();
                // An empty ChatListItem is placed first in the first page's response, as the row
                // drawn by systemProvider.
                if (firstPage) {
                    objArr.add(new GetChatListVar.ChatListItem());
                }

                refreshComplete(new ResponseItems() {
                    @Override
                    public List getItems() {
                        // When messages is null, the first page holds only the placeholder row and
                        // later pages are empty.
                        if (response.messages != null) {
                            objArr.addAll(response.messages);
                        }
                        return objArr;
                    }

                    @Override
                    public boolean hasMore() {
                        // Paging stops when a page has no messages or next is anything but 1; for
                        // example 20 messages with next 0 still ends the list.
                        return !CollectionUtils.isEmpty(response.messages)
                                && response.next == 1;
                    }

                    @Override
                    public String getMorePage() {
                        // This response's timeline becomes the morePage cursor passed to the next
                        // onLoadData call.
                        return String.valueOf(response.timeline);
                    }
                });
            }
        });
    }

}
