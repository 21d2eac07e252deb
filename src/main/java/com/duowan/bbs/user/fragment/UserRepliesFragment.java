/*
 * Pages through a user's replies and opens a reply's thread on tap. loadData asks the Api for a
 * page and subscribes. Both the data callback and the error callback go to onRepliesLoaded, which
 * decides success and hands the result to the base class's onDataLoaded. Each tap also logs an
 * analytics event whose id depends on whether the listed user is the logged-in one.
 */
package com.duowan.bbs.user.fragment;

import com.duowan.bbs.bbs.PostDetailActivity_;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.user.adapter.UserRepliesAdapter;
import com.duowan.bbs.user.db.GetUserRepliesVar;
import com.quadavan.library.net.response.HttpResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Lists replies by the user whose id is passed as the uid argument.
 */
@EFragment
public class UserRepliesFragment extends BaseRecyclerViewFragment {
    /**
     * 0 means the logged-in user; -1 makes no request.
     */
    @FragmentArg
    int uid;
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
                PostDetailActivity_.intent(getActivity()).tid(threadItem.tid).start();
                String eventId;
                // Any uid of 0 or below, or one equal to the logged-in id, counts as the viewer's
                // own page. For example, with login id 123, uid 0 or 123 gives the own-page event
                // and uid 456 gives the other-user event.
                if (uid <= 0 || uid == LoginStatus.getLoginUser().getUserId()) {
                    eventId = "我的帖子页_点击回复";
                }else {
                    eventId = "TA的帖子页_点击回复";
                }
                // A uid of 0 is replaced with the logged-in id so the event carries a real id, and
                // a uid of -1 is sent unchanged.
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
        // A uid of -1 never reaches the server. The view is put in the empty state and refresh is
        // disabled.
        if (uid != -1) {
            // page is final so both callbacks can pass the requested index back, letting the base
            // class place the result.
            ApiService_.getInstance_(getContext()).<Api>getApi().getUserReplyList(uid, page).subscribe(new BaseResponseDataSubscriber<GetUserRepliesVar>() {
                @Override
                public void onDataResponse(HttpResponse<GetUserRepliesVar> response) {
                    onRepliesLoaded(response, page);
                }

                @Override
                public void onError(Throwable e) {
                    // The base error handling runs first, then a null response marks this page as
                    // failed.
                    super.onError(e);
                    onRepliesLoaded(null, page);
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
    private void onRepliesLoaded(HttpResponse<GetUserRepliesVar> rsp, int pageIndex) {
        if (getActivity() != null) {
            // Success needs a response, its Variables and a non-null data list, so an empty list
            // still counts as success.
            boolean isSuccess = rsp != null && rsp.Variables != null && rsp.Variables.data != null;
            ArrayList<GetUserRepliesVar.UserReplyItem> list = null;
            if (isSuccess) {
                list = rsp.Variables.data;
                // pageSize comes from the response's perpage and is only updated on success.
                pageSize = rsp.Variables.perpage;
            }
            // The need-login flag is also checked on failure whenever a response body exists.
            onDataLoaded(isSuccess, rsp != null && rsp.needLogin(),
                    pageIndex, list, 1);
        }
    }
}
