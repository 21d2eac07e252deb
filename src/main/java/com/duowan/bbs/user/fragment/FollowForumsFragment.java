/*
 * Lists the forums a user follows, sorted by pvalue from high to low, and opens a forum when it is
 * clicked. The uid argument, read when the view is created, selects whose list loadData fetches; a
 * long press on one's own list offers to unfollow. After the server confirms an unfollow, the row
 * is removed and the list is fetched and sorted again. A ForumFollowEvent is then posted on the
 * default EventBus. Each action logs an analytics event.
 */
package com.duowan.bbs.user.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumActivity_;
import com.duowan.bbs.bbs.event.ForumFollowEvent;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.user.DeletePopupMenu;
import com.duowan.bbs.user.adapter.FollowForumsAdapter;
import com.duowan.bbs.user.db.GetAttentionListVar;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 关注的版块列表
 */
@SuppressWarnings("ALL")
public class FollowForumsFragment extends BaseRecyclerViewFragment<GetAttentionListVar.AttentionForum> {

    /**
     * Request code passed to onDataLoaded together with the needLogin flag.
     */
    private static final int RC_LOGIN = 1;
    /**
     * Message value that marks a successful unfollow; any other value shows an error toast.
     */
    public static final String SUCCEED = "cancel_attention_succeed";
    /**
     * Pressed forum and position, set by the click handlers and read by the delete callback when
     * the request returns.
     */
    private GetAttentionListVar.AttentionForum attentionForum;
    private int position;
    /**
     * Progress dialog shown while the unfollow request runs.
     */
    private ProgressDialogFragment dialogFragment;
    /**
     * 0 when no argument is given. Long-press unfollow is only enabled when this is 0 or your own id.
     */
    private int uid;


    public static FollowForumsFragment newInstance() {
        return new FollowForumsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are read before super.onViewCreated, so uid is already set if the base class
        // starts loading from there.
        if (getArguments() != null) {
            uid = getArguments().getInt("com.duowan.bbs.UID");
        }
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new FollowForumsAdapter(getActivity(), new FollowForumsAdapter.OnForumClickListener() {
            @Override
            public void onClick(final int postion, final GetAttentionListVar.AttentionForum attentionForum) {
                FollowForumsFragment.this.position = postion;
                FollowForumsFragment.this.attentionForum = attentionForum;

                // Opens the forum screen with the pressed forum's fid and name.
                ForumActivity_.intent(getActivity())
                        .fid(attentionForum.fid)
                        .forumName(attentionForum.forum_name)
                        .start();
                // Example: a uid of 0, or a uid equal to the logged-in id, picks the second event
                // id; uid 42 while logged in as 7 picks the first.
                String eventId = (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) ? "TA关注的版块页_点击版块" : "我关注的版块页_点击版块";
                // Reports the logged-in id when uid is 0, and otherwise uid itself.
                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(),
                        eventId,
                        new HashMap<String, String>() {
                            {
                                put("uid", String.valueOf(finalUid));
                                put("fid", String.valueOf(attentionForum.fid));
                            }
                        });
            }

            @Override
            public void onLongClick(final int position, final GetAttentionListVar.AttentionForum attentionForum) {
                // A long press only acts on your own list, where uid is 0 or your own id.
                if (uid == 0 || uid == LoginStatus.getLoginUser().getUserId()) {
                    // The row and forum are stored only when the press is accepted, so a rejected
                    // press leaves the earlier values in place.
                    FollowForumsFragment.this.position = position;
                    FollowForumsFragment.this.attentionForum = attentionForum;

                    // The analytics event below is logged when the popup opens, not when the user
                    // confirms.
                    onDelete();
                    final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                    MobclickAgent.onEvent(getContext(),
                            "我关注的版块页_长按版块",
                            new HashMap<String, String>() {
                                {
                                    put("uid", String.valueOf(finalUid));
                                    put("fid", String.valueOf(attentionForum.fid));
                                }
                            });
                }
            }
        });
    }

    @Override
    public int getPageSize() {
        // Integer.MAX_VALUE makes any list the server returns smaller than one page.
        return Integer.MAX_VALUE;
    }

    @Override
    public void loadData(int page, boolean fromCache) {
        Api api = (Api) ApiService_.getInstance_(getContext()).getApi();
        // The endpoint takes only uid, so the page argument is never sent.
        api.getAttentionList(uid).subscribe(new BaseResponseDataSubscriber<GetAttentionListVar>() {
            @Override
            public void onDataResponse(HttpResponse<GetAttentionListVar> response) {
                // Success needs a response, its Variables and a non-null forumlist; an empty list
                // still counts as success.
                boolean isSuccess = response != null && response.Variables != null && response.Variables.forumlist != null;
                ArrayList<GetAttentionListVar.AttentionForum> list = null;
                if (isSuccess) {
                    // The adapter receives plevel_setting before the list is handed over through
                    // onDataLoaded.
                    list = response.Variables.forumlist;
                    ((FollowForumsAdapter) adapter).setPlevelSetting(response.Variables.plevel_setting);
                    // Sorting is skipped for an empty list.
                    if (list != null && list.size() > 0) {
                        Collections.sort(list, new Comparator<GetAttentionListVar.AttentionForum>() {
                            @Override
                            public int compare(GetAttentionListVar.AttentionForum lhs, GetAttentionListVar.AttentionForum rhs) {
                                // Sorts by pvalue in descending order: comparing 3 with 5 returns
                                // 5 - 3 = 2, so the forum with 5 comes first.
                                return rhs.pvalue - lhs.pvalue;
                            }
                        });
                    }
                }
                // The page is reported as 1, because the whole list comes back from a single
                // request.
                onDataLoaded(isSuccess, response != null && response.needLogin(), 1, list, RC_LOGIN);
            }
        });

    }

    private void onDelete() {
        DeletePopupMenu deletePopupMenu = new DeletePopupMenu(getActivity(), getString(R.string.un_follow), new DeletePopupMenu.OnDeleteListener() {
            @Override
            public void onDelete() {
                // Shows a progress dialog, then sends the stored forum's fid as a string to cancel
                // following it.
                dialogFragment = ProgressDialogFragment.newInstance();
                dialogFragment.showDialog(getActivity());
                ((Api) ApiService_.getInstance_(getContext()).getApi())
                        .cancelAttentionForums("" + attentionForum.fid)
                        .subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                            @Override
                            public void onDataResponse(HttpResponse<BaseEntity> response) {
                                // The dialog closes on each data response, success or not.
                                if (dialogFragment != null) {
                                    dialogFragment.dismissAllowingStateLoss();
                                }
                                // Success needs Message.messageval to equal SUCCEED; a null
                                // response or a null Message counts as failure.
                                boolean isSuccess = response != null && response.Message != null && SUCCEED.equals(response.Message.messageval);
                                if (isSuccess) {
                                    // Drops the row at once, then requests the list again with uid
                                    // 0, the value the field holds when no argument was given.
                                    removeData(position);
                                    ((Api) ApiService_.getInstance_(getContext()).getApi()).getAttentionList(0).subscribe(new BaseResponseDataSubscriber<GetAttentionListVar>() {
                                        @Override
                                        public void onDataResponse(HttpResponse<GetAttentionListVar> response) {
                                            // The refetch repeats loadData's checks, its
                                            // plevel_setting handoff and its sorting, so the list
                                            // shown matches a normal load.
                                            boolean isSuccess = response != null && response.Variables != null && response.Variables.forumlist != null;
                                            ArrayList<GetAttentionListVar.AttentionForum> list = null;
                                            if (isSuccess) {
                                                list = response.Variables.forumlist;
                                                ((FollowForumsAdapter) adapter).setPlevelSetting(response.Variables.plevel_setting);
                                                if (list != null && list.size() > 0) {
                                                    Collections.sort(list, new Comparator<GetAttentionListVar.AttentionForum>() {
                                                        @Override
                                                        public int compare(GetAttentionListVar.AttentionForum lhs, GetAttentionListVar.AttentionForum rhs) {
                                                            return rhs.pvalue - lhs.pvalue;
                                                        }
                                                    });
                                                }
                                                // Posted only when the refetch succeeds, with the
                                                // removed forum's fid and a second argument of 0.
                                                EventBus.getDefault().post(new ForumFollowEvent(attentionForum.fid, 0));
                                            }
                                            // Hands the refetched list to onDataLoaded as page 1,
                                            // the same way loadData does.
                                            onDataLoaded(isSuccess, response != null && response.needLogin(), 1, list, RC_LOGIN);
                                        }
                                    });
                                } else {
                                    // Prefers the server's message text and falls back to a local
                                    // string when the response, its Message or its messagestr is
                                    // null.
                                    if (response != null
                                            && response.Message != null
                                            && response.Message.messagestr != null) {
                                        ToastUtils.showToast(response.Message.messagestr);
                                    } else {
                                        ToastUtils.showToast(R.string.attention_cancel_failed);
                                    }

                                }
                            }
                        });
                // Logged as soon as the request is sent, before the result is known and whatever
                // it turns out to be.
                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(),
                        "我关注的版块页_取消关注版块",
                        new HashMap<String, String>() {
                            {
                                put("uid", String.valueOf(finalUid));
                                put("fid", String.valueOf(attentionForum.fid));
                            }
                        });
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        deletePopupMenu.show();
    }
}
