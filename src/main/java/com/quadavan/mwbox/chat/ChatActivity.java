/*
 * Shows a one-to-one chat: a message-list fragment, an input fragment whose text and emoji
 * callbacks feed send, and footer actions for adding a friend and blocking or unblocking, driven
 * by the friend relation fetched from the server. send stores each message in the local chat
 * database and posts a ChatAddEvent. Normal messages are also passed to ChatMessageClient for
 * delivery, while block toggles add local-only notices of type 12. On finish the chat's unread
 * count is cleared, a list-refresh event is posted and the chat count is updated.
 */
package com.quadavan.mwbox.chat;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.bbs.fragment.DetailInputFragment;
import com.duowan.bbs.bbs.fragment.DetailInputFragment_;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.chat.db.ChatDbUtils;
import com.quadavan.mwbox.chat.db.local.ChatInfo;
import com.quadavan.mwbox.chat.event.ChatAddEvent;
import com.quadavan.mwbox.chat.event.ChatHideInputLayoutEvent;
import com.quadavan.mwbox.chat.event.ChatListRefreshEvent;
import com.quadavan.mwbox.chat.fragment.ChatFragment;
import com.quadavan.mwbox.chat.fragment.ChatFragment_;
import com.quadavan.mwbox.chat.response.ChatMessageItem;
import com.quadavan.mwbox.chat.response.ChatUser;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.friends.response.FriendRelResponse;
import com.quadavan.mwbox.user.AuthorCreationActivity_;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.chat_activity)
public class ChatActivity extends BaseActivity {
    @ViewById
    TextView title;
    @ViewById
    TextView right;
    /**
     * The partner's id. It is the local chat id, the receiver uid of outgoing messages and the
     * target of friend-request and block calls.
     */
    @Extra
    long id;
    @Extra
    String name;
    @Extra
    String head;
    /**
     * The partner's yyuid. It is stored with the chat-list entry and used as the target of the
     * profile screen opened by right().
     */
    @Extra
    long yyuid;
    private ChatFragment chatFragment;
    private DetailInputFragment detailInputFragment;
    @ViewById
    FrameLayout fragment_container;
    /**
     * Null until getFriendRel answers; blackLL returns early while it is null.
     */
    private FriendRelResponse friendRelrsp;
    @ViewById
    LinearLayout optionLl;
    @ViewById
    TextView blackTv;

    @Bean
    MApiService mApiService;

    @Pref
    UserPrefs_ userPrefs_;

    @ViewById
    TextView jyTv;

    @AfterViews
    void init() {
        // The chat-list entry is added only when a name was passed, so opening without a name
        // leaves the list untouched.
        if (!StringUtils.isEmpty(name)) {
            title.setText(name);
            ChatDbUtils.getInstance().addChatListInfo(id, name, head,yyuid);
        }
        right.setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.chat_info_icon,0);
        //fragment
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (chatFragment == null) {
            chatFragment = ChatFragment_.builder().id(id).name(name).head(head).build();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,chatFragment ).commit();
        }
        // Unlike the chat fragment, the input fragment is rebuilt and replaced each time.
        // hasAuth(1) allows sending until updateRelView applies the real relation.
        detailInputFragment = DetailInputFragment_.builder().isChat(true).isPrivate(true).hasAuth(1).build();
        detailInputFragment.setContentView(fragment_container);
        // The content type chosen here is 1 for text and 5 for emoji; blackLL uses 12 for local
        // notices.
        detailInputFragment.officalLisenter = new DetailInputFragment.ChatOfficalLisenter() {
            @Override
            public void sendText(String content) {
                send(content, 1);
            }

            @Override
            public void sendEmoji(String content) {
                send(content,5);
            }
        };
        getSupportFragmentManager().beginTransaction().replace(R.id.input_container,detailInputFragment).commit();
        // data
        ((MApi)mApiService.getApi()).getFriendRel(id).subscribe(new BaseResponseDataSubscriber<FriendRelResponse>() {
            @Override
            public void onDataResponse(FriendRelResponse friendRelResponse) {
                friendRelrsp = friendRelResponse;
                updateRelView();
            }
        });

        StatisticsManager.onEvent(this,"one_to_one");
    }

    @Override
    public void finish() {
        super.finish();
        ChatDbUtils.getInstance().updateNoReadCountById(id);
        EventBus.getDefault().post(new ChatListRefreshEvent(id));
        ChatMessageClient_.getInstance_(this).changeChatCount();
    }

    private void updateRelView() {
        // Friends don't get the add-friend and block options; anyone else sees them.
        if (friendRelrsp.friend) {
            optionLl.setVisibility(View.GONE);
        } else {
            optionLl.setVisibility(View.VISIBLE);
        }

        if (friendRelrsp.black) {
            blackTv.setText("取消屏蔽");
            detailInputFragment.hasAuthView(0);//已屏蔽对方时，不可以再发消息
        } else {
            blackTv.setText("屏蔽此人");
            detailInputFragment.hasAuthView(1);
        }
    }

    private void send(String content, int contentType) {
        // Type 12 notices leave the chat-list preview alone; every other type sets the preview to
        // this content.
        if (contentType != 12) {
            ChatDbUtils.getInstance().updateChatListInfoById(id, content, contentType, 0);
        }
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.chatId = id;
        chatInfo.contentType = contentType;
        chatInfo.msg = content;
        // sendTime is read separately for the database record and the outgoing item, so the two
        // can differ by a few milliseconds.
        chatInfo.sendTime = System.currentTimeMillis();
        chatInfo.sendHead = userPrefs_.head().get();
        chatInfo.sendNick = userPrefs_.nick().get();
        chatInfo.sendUID = userPrefs_.id().get();
        chatInfo.sendYYUID = userPrefs_.yyuid().get();

        ChatMessageItem item = new ChatMessageItem();
        item.msg = content;
        item.contentType = contentType;
        item.bType = 10;
        item.sendTime = System.currentTimeMillis();
        item.systemTime = System.currentTimeMillis();
        ChatUser account = new ChatUser();
        account.uid = userPrefs_.id().get();
        account.head = userPrefs_.head().get();
        account.nick = userPrefs_.nick().get();
        account.yyuid = userPrefs_.yyuid().get();
        item.sender = account;
        item.receiveUid = id;
        if (contentType != 12) {
            // The message index is one past the fragment's current count, for example 7 when 6
            // items are shown. sendFail gets that index before the item is handed to
            // ChatMessageClient for delivery.
            item.index = chatFragment.getCount() + 1;
            chatFragment.isSendSuccess = false;
            chatFragment.sendFail(item.index);
            ChatMessageClient_.getInstance_(this).sendMessageToServer(item);
        } else {
            // Notices never reach the server; they are stored as already successful (isSuccess =
            // 1).
            chatFragment.isSendSuccess = true;
            chatInfo.isSuccess = 1;
        }
        // Both branches save the record and post ChatAddEvent so the list can show the new entry.
        ChatDbUtils.getInstance().addChatInfo(chatInfo);
        EventBus.getDefault().post(new ChatAddEvent(chatInfo));
    }

    @Click
    void blackLL() {
        // relation not loaded yet
        if (friendRelrsp == null) {
            return;
        }

        // The current block flag picks the call: friendBlack with 0 unblocks and with 1 blocks.
        // Only response code 0 flips the local flag, refreshes the view and adds a notice; any
        // other code shows the server's message in a toast.
        if (friendRelrsp.black) {
            StatisticsManager.onEvent(this, "unshield");
            ((MApi) mApiService.getApi()).friendBlack(id, 0).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                @Override
                public void onNext(BaseResponse response) {
                    if (response.code == 0) {
                        friendRelrsp.black = false;
                        updateRelView();
                        detailInputFragment.hasAuthView(1);
                        // Adds a local notice bubble that is stored but not sent.
                        send("您已取消屏蔽对方", 12);
                    } else {
                        ToastUtils.showToast(response.msg);
                    }
                }
            });
        } else {
            StatisticsManager.onEvent(this, "shield");
            ((MApi) mApiService.getApi()).friendBlack(id, 1).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                @Override
                public void onNext(BaseResponse response) {
                    if (response.code == 0) {
                        friendRelrsp.black = true;
                        updateRelView();
                        send("您已屏蔽对方", 12);
                        detailInputFragment.hasAuthView(0);
                    } else {
                        ToastUtils.showToast(response.msg);
                    }
                }
            });
        }
    }

    /**
     * EventBus delivers ChatHideInputLayoutEvent here on the main thread. The null check covers
     * events that arrive before init has built the input fragment.
     */
    public void onEventMainThread(ChatHideInputLayoutEvent event) {
        if (detailInputFragment != null) {
            detailInputFragment.hideInputLayout1();
        }
    }

    @Click
    void addFriendLl() {
        StatisticsManager.onEvent(this, "add_friend2");
        ((MApi) mApiService.getApi()).friendApply(id).subscribe(new BaseResponseSubscriber<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                // Code 0 confirms that the request was sent; otherwise the server's message is
                // shown.
                if (response.code == 0) {
                    ToastUtils.showToast("好友申请已发送");
                } else {
                    ToastUtils.showToast(response.msg);
                }
            }
        });
    }
    @Click
    void back(){
        finish();
    }

    @Click
    void right() {
        // Opens the partner's page by yyuid, not by id.
        AuthorCreationActivity_.intent(this).targetId(yyuid).start();
    }
}
