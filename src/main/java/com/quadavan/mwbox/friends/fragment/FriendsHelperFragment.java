/*
 * Lists pending friend requests and handles accepting or deleting them. onLoadData fetches the
 * request list and hands it to the base list's ResponseSubscriber; the page argument is not sent
 * to the API. Each FriendItem row is drawn by a FriendsApplyProvider whose listener lives here.
 * Deletion calls the server and reloads the list on success. Acceptance arrives after the provider
 * has already called the server; it then writes local chat records, sends a greeting message and
 * posts events.
 */
package com.quadavan.mwbox.friends.fragment;

import android.support.v7.widget.RecyclerView;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.ChatMessageClient_;
import com.quadavan.mwbox.chat.db.ChatDbUtils;
import com.quadavan.mwbox.chat.db.local.ChatInfo;
import com.quadavan.mwbox.chat.event.ChatHasAuthEvent;
import com.quadavan.mwbox.chat.response.ChatMessageItem;
import com.quadavan.mwbox.chat.response.ChatUser;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.friends.provider.FriendsApplyProvider;
import com.quadavan.mwbox.friends.response.FriendListResponse;
import com.quadavan.mwbox.user.event.UpdateMiniEvent;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import de.greenrobot.event.EventBus;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.base_list)
public class FriendsHelperFragment extends BaseListFragment {
    @Bean
    MApiService mApiService;
    @Pref
    UserPrefs_ userPrefs_;

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        // One listener is created per adapter registration, and every row shares it.
        multiTypeAdapter.register(FriendListResponse.FriendItem.class, new FriendsApplyProvider(new FriendsApplyProvider.FrendsApplyListener() {
            @Override
            public void friendDelete(long uid) {
                MApi api = (MApi) mApiService.getApi();
                api.friendDeleteApply(uid).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // Code 0 means success; any other code shows the server's msg as a toast.
                        if (baseResponse.code == 0) {
                            ToastUtils.showToast("删除好友申请成功");
                            // Reloads the list so the deleted request disappears.
                            doRefresh();
                        } else {
                            ToastUtils.showToast(baseResponse.msg);
                        }
                    }
                });
            }

            @Override
            public void friendAdd(FriendListResponse.FriendItem user) {

                // Adds the new friend to the local chat list before the first message for that
                // chat is inserted.
                ChatDbUtils.getInstance().addChatListInfo(user.uid, user.nick, user.head, user.yyuid);

                ChatInfo chatStart = new ChatInfo();
                chatStart.chatId = user.uid;
                // The local opening message uses contentType 12 and isSuccess 1, and its sender
                // fields come from this user's saved profile in preferences.
                chatStart.contentType = 12;
                chatStart.msg = "你们已添加对方为好友，现在可以开始聊天了。";
                chatStart.sendTime = System.currentTimeMillis();
                chatStart.sendHead = userPrefs_.head().get();
                chatStart.sendNick = userPrefs_.nick().get();
                chatStart.sendUID = userPrefs_.id().get();
                chatStart.sendYYUID = userPrefs_.yyuid().get();
                chatStart.isSuccess = 1;
                ChatDbUtils.getInstance().addChatInfo(chatStart);
                // Posted after the local insert, so subscribers that read the chat store can see
                // the new row.
                EventBus.getDefault().post(new ChatHasAuthEvent(0));

                // A separate greeting is built for the server with contentType 1 and bType 10, and
                // receiveUid addresses it to the new friend.
                ChatMessageItem chatMessage = new ChatMessageItem();
                chatMessage.msg = "我通过了你的好友请求，现在我们可以开始聊天了";
                chatMessage.contentType = 1;
                chatMessage.bType = 10;

                chatMessage.sendTime = System.currentTimeMillis();
                chatMessage.systemTime = System.currentTimeMillis();

                ChatUser sender = new ChatUser();
                sender.uid = userPrefs_.id().get();
                sender.head = userPrefs_.head().get();
                sender.nick = userPrefs_.nick().get();
                sender.yyuid = userPrefs_.yyuid().get();
                chatMessage.sender = sender;
                chatMessage.receiveUid = user.uid;

                // The greeting is sent first, then UpdateMiniEvent is posted.
                ChatMessageClient_.getInstance_(getContext()).sendMessageToServer(chatMessage);
                EventBus.getDefault().post(new UpdateMiniEvent());
            }
        }));
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        super.onCreateRecyclerView(recyclerView);
        // Adds a divider drawable between rows of view type 0.
        recyclerView.addItemDecoration(ItemDecorations.vertical(recyclerView.getContext())
                .type(0, R.drawable.divider)
                .create());
    }

    @Override
    protected void onLoadData(String page) {
        MApi api = (MApi) mApiService.getApi();
        api.getFriendApplyList().subscribe(new ResponseSubscriber());
    }
}
