package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.UserRepliesAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.event.GetMyRepliesEvent;
import com.duowan.bbs.login.LoginStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists replies by the user whose id is passed in the arguments under "com.duowan.bbs.UID".
 */
public class UserRepliesFragment extends BaseRecyclerViewFragment {
    private int uid;
    private int pageSize;

    public UserRepliesFragment() {
    }

    public static UserRepliesFragment newInstance() {
        return new UserRepliesFragment();
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new UserRepliesAdapter(getActivity(), new UserRepliesAdapter.OnReplyClickListener() {
            @Override
            public void onClick(final GetUserRepliesVar.UserReplyItem threadItem) {
                ThreadActivity.start(getActivity(), threadItem.tid);
                String eventId;
                // An id of zero or below, or the logged-in user's own id, counts as "my" page for
                // analytics.
                if (uid <= 0 || uid == LoginStatus.getLoginUser().getUserId()) {
                    eventId = "我的帖子页_点击回复";
                }else {
                    eventId = "TA的帖子页_点击回复";
                }
                // Only 0 is replaced by the logged-in id; a negative uid is reported unchanged.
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
        // A missing key yields 0, which the click handler treats as the logged-in user.
        uid = args.getInt("com.duowan.bbs.UID");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData(int page, boolean getCache) {
        // A uid of -1 never reaches the server. The view is put in loading state 3 and refresh is
        // disabled.
        if (uid != -1) {
            ApiClient2.getUserReplyList(uid, page, getCache);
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

    public void onEventMainThread(GetMyRepliesEvent event) {
        // Results for another uid are ignored, so several instances can receive the same event.
        if (getActivity() != null && event.req.uid == uid) {
            ArrayList<GetUserRepliesVar.UserReplyItem> list = null;
            if (event.isSuccess()) {
                list = event.rsp.Variables.data;
                pageSize = event.rsp.Variables.perpage;
            }
            onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(),
                    event.req.pageIndex, list, 1);
        }
    }
}
