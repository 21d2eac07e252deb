/*
 * Pages through threads a user started and opens a thread's detail page on tap. loadData asks the
 * Api for a page and subscribes. The data callback and the error callback both end in
 * onThreadsLoaded, which judges the response and passes it to the base class's onDataLoaded. Taps
 * also record an analytics event, with one id for the viewer's own threads and another for someone
 * else's.
 */
package com.duowan.bbs.user.fragment;

import com.duowan.bbs.bbs.PostDetailActivity_;
import com.duowan.bbs.bbs.bean.ForumThread;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.user.adapter.UserThreadsAdapter;
import com.duowan.bbs.user.db.GetUserThreadsVar;
import com.quadavan.library.net.response.HttpResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Lists threads started by the user whose id is passed as the uid argument.
 */
@EFragment
public class UserThreadsFragment extends BaseRecyclerViewFragment {
    /**
     * 0 means the logged-in user; -1 makes no request.
     */
    @FragmentArg
    int uid;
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
            public void onClick(final ForumThread threadItem) {
                PostDetailActivity_.intent(getActivity()).tid(threadItem.tid).start();
                String eventId;
                // A uid of 0 or below, or one matching the logged-in user, counts as the viewer's
                // own page. For example, with login id 7, uid 0 or 7 gives the own-page id and uid
                // 9 gives the other-user id.
                if (uid <= 0 || uid == LoginStatus.getLoginUser().getUserId()) {
                    eventId = "我的帖子页_点击主题";
                }else {
                    eventId = "TA的帖子页_点击主题";
                }
                // 0 is turned into the logged-in id for the event, and -1 is kept as is.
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
    public void loadData(final int page, boolean getCache) {
        // -1 means no request is made. The fragment shows the empty state and stops
        // pull-to-refresh.
        if (uid != -1) {
            // The final page index is captured by both callbacks so the loaded or failed result is
            // tied to the page that was asked for.
            ApiService_.getInstance_(getContext()).<Api>getApi().getUserThreadList(uid, page).subscribe(new BaseResponseDataSubscriber<GetUserThreadsVar>() {
                @Override
                public void onDataResponse(HttpResponse<GetUserThreadsVar> response) {
                    onThreadsLoaded(response, page);
                }

                @Override
                public void onError(Throwable e) {
                    // The subscriber's default error handling runs before the null response
                    // reports this page as failed.
                    super.onError(e);
                    onThreadsLoaded(null, page);
                }
            });
        } else {
            setLoadingState(STATE_EMPTY);
            setRefreshable(false);
        }
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    /**
     * A null response (network error) counts as a failed load.
     */
    private void onThreadsLoaded(HttpResponse<GetUserThreadsVar> rsp, int pageIndex) {
        if (getActivity() != null) {
            // A load succeeds only when response, Variables and data are all present, and an empty
            // data list still succeeds.
            boolean isSuccess = rsp != null && rsp.Variables != null && rsp.Variables.data != null;
            ArrayList<ForumThread> list = null;
            if (isSuccess) {
                list = rsp.Variables.data;
                // perpage from a successful response overwrites pageSize, and failed loads leave
                // the old value.
                pageSize = rsp.Variables.perpage;
            }
            // need-login is taken from the response even when the load failed, as long as a body
            // came back.
            onDataLoaded(isSuccess, rsp != null && rsp.needLogin(),
                    pageIndex, list, 1);
        }
    }
}
