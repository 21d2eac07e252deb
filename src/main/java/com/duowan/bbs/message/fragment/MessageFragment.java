/*
 * Lists chat conversations a page of 20 at a time. loadData requests getChatList for the given
 * page, passes its rs rows to the base class through onDataLoaded and pushes the unread
 * system-notice count into the MessageAdapter. A login change reloads page 0, and a logout sets a
 * loading state without sending any request.
 */
package com.duowan.bbs.message.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.duowan.bbs.message.adapter.MessageAdapter;
import com.duowan.bbs.message.db.GetChatListVar;
import com.quadavan.library.net.response.HttpResponse;

import java.util.ArrayList;

public class MessageFragment extends BaseRecyclerViewFragment {

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new MessageAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public int getPageSize() {
        return 20;
    }


    @Override
    public void loadData(final int pageIndex, boolean readCache) {
        addSubscription(((Api) ApiService_.getInstance_(getContext()).getApi()).getChatList(pageIndex)
                .subscribe(new BaseResponseDataSubscriber<GetChatListVar>() {
                    @Override
                    public void onDataResponse(HttpResponse<GetChatListVar> response) {
                        boolean success = response != null && response.Variables != null && response.Variables.rs != null;
                        ArrayList<GetChatListVar.ChatListItem> data = null;
                        if(success){
                            data = response.Variables.rs;
                        }
                        // The notice count is updated whenever Variables exists, even if rs is
                        // null. The cast relies on getAdapter returning a MessageAdapter.
                        if(response!= null && response.Variables != null){
                            ((MessageAdapter)adapter).setSystemMessageCount(response.Variables.newnotice);
                        }
                        // needLogin is only consulted on a non-null response, and pageIndex is
                        // echoed back so the base class knows which page the rows belong to.
                        onDataLoaded(success, (response != null) && response.needLogin(), pageIndex, data, 2);
                    }
                })
        );
    }

    @Override
    public void onEventMainThread(LoginUserChangedEvent event) {
        // Logging in fetches the first page afresh; logging out issues no request and only changes
        // the loading state.
        if (event.loginUser.isLogin())
            loadData(0, false);
        else
            setLoadingState(4);
    }
}
