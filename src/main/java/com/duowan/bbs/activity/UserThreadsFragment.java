package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.UserThreadsAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.event.GetMyThreadsEvent;
import com.duowan.bbs.login.LoginStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists threads started by the user whose id is passed in the arguments under
 * "com.duowan.bbs.UID".
 */
public class UserThreadsFragment extends BaseRecyclerViewFragment {
    private int uid;
    private int pageSize;

    public UserThreadsFragment() {
    }

    public static UserThreadsFragment newInstance() {
        return new UserThreadsFragment();
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new UserThreadsAdapter(getActivity(), new UserThreadsAdapter.OnThreadClickListener() {
            @Override
            public void onClick(final GetUserThreadsVar.ThreadItem threadItem) {
                ThreadActivity.start(getActivity(), threadItem.tid);
                String eventId;
                // A uid of zero or below, or one equal to the logged-in id, logs the "my" event.
                // Any other uid logs the "TA" event.
                if (uid <= 0 || uid == LoginStatus.getLoginUser().getUserId()) {
                    eventId = "我的帖子页_点击主题";
                }else {
                    eventId = "TA的帖子页_点击主题";
                }
                // Only 0 falls back to the logged-in id; negative values are logged as they are.
                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), eventId,
                        new HashMap<String, String>() {{
                            put("uid", String.valueOf(finalUid));
                            put("fid", String.valueOf(threadItem.tid));
                        }});
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Bundle.getInt returns 0 when the key is absent, so the click handler treats the page as
        // the logged-in user's.
        uid = args.getInt("com.duowan.bbs.UID");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData(int page, boolean getCache) {
        // -1 means no request is made. The fragment shows loading state 3 and stops
        // pull-to-refresh.
        if (uid != -1) {
            ApiClient2.getUserThreadList(uid, page, getCache);
        } else {
            loadingState = 3;
            updateView();
            setRefreshable(false);
        }
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    public void onEventMainThread(GetMyThreadsEvent event) {
        // Events for other uids are skipped, so only this user's threads are shown here.
        if (getActivity() != null && event.req.uid == uid) {
            ArrayList<GetUserThreadsVar.ThreadItem> list = null;
            if (event.isSuccess()) {
                list = event.rsp.Variables.data;
                pageSize = event.rsp.Variables.perpage;
            }
            onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(),
                    event.req.pageIndex, list, 1);
        }
    }
}
