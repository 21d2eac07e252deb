/*
 * Shows every system notice from a single request. loadData ignores the requested page, calls
 * getSystemMessageList and hands the whole noticelist to onDataLoaded, while getPageSize gives the
 * base class Integer.MAX_VALUE as the page size.
 */
package com.duowan.bbs.message.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.message.adapter.SystemMessageAdapter;
import com.duowan.bbs.message.db.GetMessageListVar;
import com.quadavan.library.net.response.HttpResponse;

import java.util.ArrayList;

public class SystemMessageFragment extends BaseRecyclerViewFragment {

    public static SystemMessageFragment newInstance() {
        SystemMessageFragment fragment = new SystemMessageFragment();
        return fragment;
    }

    @Override
    public SystemMessageAdapter getAdapter() {
        return new SystemMessageAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getPageSize() {
        // The whole notice list arrives in one response, so the page size passed to the base class
        // is the largest int rather than a real page length.
        return Integer.MAX_VALUE;
    }


    @Override
    public void loadData(final int pageIndex, boolean readCache) {
        ((Api) ApiService_.getInstance_(getContext()).getApi()).getSystemMessageList()
                .subscribe(new BaseResponseDataSubscriber<GetMessageListVar>() {
                    @Override
                    public void onDataResponse(HttpResponse<GetMessageListVar> response) {
                        // Success requires a non-null response, Variables and noticelist; in any
                        // other case null data is passed on.
                        boolean success = response != null && response.Variables != null && response.Variables.noticelist != null;
                        ArrayList<GetMessageListVar.SystemMessage> data = null;
                        if(success){
                            data = response.Variables.noticelist;
                        }
                        // Always reports page 0 whatever pageIndex was asked for, since the
                        // endpoint takes no page argument.
                        onDataLoaded(success, (response != null) && response.needLogin(), 0, data, 1);
                    }
                });
    }
}
