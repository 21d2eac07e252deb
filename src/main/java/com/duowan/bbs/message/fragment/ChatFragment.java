/*
 * Shows a paged chat conversation with one user in a list, with a text box and send button as the
 * list footer. Loading pulls pages of 20 messages for the other user's id from the API, reverses
 * each page and hands it to the base fragment. Sending posts the typed text, and a locally built
 * message is inserted into the list only once the server reports success. A layout listener tracks
 * whether the soft keyboard is visible. When the keyboard appears the list scrolls to the bottom,
 * and touching the list while it shows hides it.
 */
package com.duowan.bbs.message.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.message.ChatActivity;
import com.duowan.bbs.message.adapter.ChatAdapter;
import com.duowan.bbs.user.db.GetChatVar;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ChatFragment extends BaseRecyclerViewFragment {
    /**
     * Total message count from the last successful load; it is 0 until then and is what
     * getDataTotalCount returns.
     */
    private int totalChatCount;
    private String username;
    private long yyuid;
    private int bbsuid;
    private int msgid;
    private EditText chatEditText;
    private Button chatButton;
    /**
     * Enables the send button only while the box has text; whitespace-only text still counts as
     * text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(chatEditText.getText().toString())) {
                chatButton.setEnabled(true);
            } else {
                chatButton.setEnabled(false);
            }
        }
    };

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Arguments come from ChatActivity's key constants and are read before the base-class view
        // setup runs.
        yyuid = getArguments().getLong(ChatActivity.YY_UID);
        bbsuid = getArguments().getInt(ChatActivity.BBS_UID);
        msgid = getArguments().getInt(ChatActivity.MSG_ID);
        username = getArguments().getString(ChatActivity.USERNAEM);
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.color.chat_bg_color);
        setRefreshable(false);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();

                // The keyboard counts as shown when it covers more than a quarter of the screen
                int keypadHeight = screenHeight - (r.bottom - r.top);
                // For example, with a 1920-pixel root and a visible frame from 0 to 1000,
                // keypadHeight is 920, which is above 480, so the keyboard counts as shown.
                boolean isShow = keypadHeight > screenHeight / 4;
                // Acts only on a change of state, so the list scrolls to the bottom once each time
                // the keyboard opens, not on every layout pass.
                if (isKeyboardShowed != isShow) {
                    isKeyboardShowed = isShow;
                    if (isKeyboardShowed) {
                        scrollToBottom();
                    }
                }
            }
        });
        view.findViewById(R.id.recycler_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isKeyboardShowed) {
                    hideSoftInput();
                }
                // Returning false lets the list still receive the touch and scroll.
                return false;
            }
        });
    }

    private boolean isKeyboardShowed;

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new ChatAdapter(getActivity());
    }

    @Override
    public void addFooterView() {
        super.addFooterView();
        // Inflated straight into footerView, so the lookups below search the footer.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.chat_box_view, footerView, true);
        chatEditText = (EditText) view.findViewById(R.id.et_chat);
        chatEditText.addTextChangedListener(textWatcher);
        chatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action does the same as the button; other actions are left
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMsg();
                    return true;
                }
                return false;
            }
        });

        chatButton = (Button) view.findViewById(R.id.btn_send);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMsg();
            }
        });
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    public void loadData(final int page, boolean cache) {
        ((Api) ApiService_.getInstance_(getContext()).getApi()).getChat(bbsuid, page, getPageSize()).subscribe(new BaseResponseDataSubscriber<GetChatVar>() {
            @Override
            public void onDataResponse(HttpResponse<GetChatVar> rsp) {
                // If any level is null, the load is reported as failed with no data.
                boolean success = rsp != null && rsp.Variables != null && rsp.Variables.rs != null;
                ArrayList<GetChatVar.ChatItem> data = null;
                if (success) {
                    // The page is reversed in place before being passed on, and the server's
                    // username replaces the one from the arguments, so later sends address that
                    // name.
                    data = rsp.Variables.rs.dailogMsgList;
                    ChatFragment.this.totalChatCount = rsp.Variables.rs.dailogMsgNum;
                    ChatFragment.this.username = rsp.Variables.rs.obj_username;
                    if (null != data) {
                        Collections.reverse(data);
                    }
                }
                // needLogin is false when the response is null, so a failed request is not
                // reported as needing login.
                onDataLoaded(success, rsp != null && rsp.needLogin(), page, data, 3);
                // A successful but empty first page switches the base fragment to state 2 after
                // onDataLoaded has run.
                if (success && page <= 1 && (data == null || data.size() == 0)) {
                    setLoadingState(2);
                }

            }
        });
    }

    @Override
    public int getDataTotalCount() {
        return totalChatCount;
    }

    private void sendMsg() {
        final String content = chatEditText.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            // The box is cleared before the request, so the text is not kept if sending fails.
            chatEditText.setText(null);
            final GetChatVar.ChatItem chatItem = new GetChatVar.ChatItem();
            chatItem.content = content;
            // Send time is in seconds; for example, 12345678 ms becomes 12345.
            chatItem.send_time = System.currentTimeMillis() / 1000;
            chatItem.msg_status = 9;
            // The sender fields come from the logged-in user, so LoginStatus must have a user when
            // sending.
            chatItem.spk_bbsuid = LoginStatus.getLoginUser().getUserId();
            chatItem.spk_avatar = URLs.getAvatarUrl(LoginStatus.getLoginUser().getUserId(), "middle", "");
            chatItem.talker_bbsuid = bbsuid;
            chatItem.talker_bbsusername = username;
            ((Api) ApiService_.getInstance_(getContext()).getApi()).chatUser(chatItem.content, chatItem.talker_bbsusername, NetworkUtils.getFormHash()).subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                // The result is handled in onNext. The item is inserted only when messageval
                // equals "pm_send_succeed"; otherwise the server's messagestr is shown as a toast,
                // or the chat_failed string when messagestr is missing.
                @Override
                public void onNext(HttpResponse<BaseEntity> rsp) {
                    boolean success = rsp != null && rsp.Message != null && "pm_send_succeed".equals(rsp.Message.messageval);
                    if (success) {
                        insertData(chatItem);
                    } else {
                        if (rsp != null && rsp.Message != null && rsp.Message.messagestr != null) {
                            Toast.makeText(getActivity(), rsp.Message.messagestr, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.chat_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onDataResponse(HttpResponse<BaseEntity> rsp) {

                }
            });
            // The analytics event is logged for each non-empty send attempt, regardless of the
            // server's answer.
            MobclickAgent.onEvent(getContext(), "聊天消息页_发送消息", new HashMap<String, String>() {
                {
                    put("uid", LoginStatus.getLoginUser().getUserId() + "");
                    put("chat_uid", ChatFragment.this.bbsuid + "");
                }
            });

        }
    }

    /**
     * Focus moves to the input first, and the keyboard is hidden using its window token; nothing
     * happens when the fragment has no context.
     */
    private void hideSoftInput() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            chatEditText.requestFocus();
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);
        }
    }


}
