/*
 * Shows one user's list of fans or followed users in a single page, and lets a long press unfollow
 * the pressed user. Arguments read at attach time choose whose list (uid) and which kind (type),
 * and loadData fetches that list through the Api service. The click and long-click handlers store
 * the pressed row and user in fields. The delete popup's callback reads those fields later to send
 * the unsubscribe request and remove that row. Each action also logs an analytics event keyed by
 * the viewing uid.
 */
package com.duowan.bbs.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.util.NavigationUtils;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.user.DeletePopupMenu;
import com.duowan.bbs.user.adapter.FansAndFollowersAdapter;
import com.duowan.bbs.user.db.GetUserSubscribeListVar;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 粉丝和关注列表
 */
@SuppressWarnings("ALL")
public class FansAndFollowersFragment extends BaseRecyclerViewFragment {
    /**
     * Request code passed to onDataLoaded together with the needLogin flag.
     */
    private static final int RC_LOGIN = 1;
    /**
     * Message values the server returns in Message.messageval; the delete callback treats either
     * one as success.
     */
    public static final String SUBSCRIBE_SUCCEED = "subscribe_succeed";
    public static final String UNSUBSCRIBE_SUCCEED = "subscribe_cancel_succeed";
    /**
     * Zero when the argument is missing; the analytics calls then report the logged-in user's id
     * instead.
     */
    private int uid;
    /**
     * Compared with "follower" and "following" below, so it must be present in the arguments
     * before any click or delete response arrives.
     */
    private String type;

    /**
     * Last pressed user and adapter position, written by both click handlers and read by the
     * delete callback, so a response acts on the most recent press.
     */
    private GetUserSubscribeListVar.SubscribeUser subscribeUser;
    private int position;
    /**
     * Progress dialog shown while the unfollow request is in flight and dismissed when its
     * response arrives.
     */
    private ProgressDialogFragment dialogFragment;


    public static FansAndFollowersFragment newInstance() {
        FansAndFollowersFragment fragment = new FansAndFollowersFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // getInt returns 0 and getString returns null when a key is absent.
            uid = getArguments().getInt("com.duowan.bbs.UID");
            type = getArguments().getString("com.duowan.bbs.TYPE");
        }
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
        // Integer.MAX_VALUE makes any list the server returns smaller than one page.
        return Integer.MAX_VALUE;
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new FansAndFollowersAdapter(getActivity(), type, new FansAndFollowersAdapter.OnUserClickListener() {
            @Override
            public void onClick(final int postion, final GetUserSubscribeListVar.SubscribeUser subscribeUser) {
                // Stored even on a plain click, though only the delete callback reads these
                // fields.
                FansAndFollowersFragment.this.subscribeUser = subscribeUser;
                FansAndFollowersFragment.this.position = postion;
                NavigationUtils.openAuthorActivity(getActivity(), subscribeUser.uid);
                // Example: with no UID argument, uid is 0 and the logged-in user's id is reported;
                // with uid 42, the value 42 is reported.
                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                // The event id depends on type: "follower" logs the fans event, and any other
                // value logs the following event.
                MobclickAgent.onEvent(getContext(),
                        type.equals("follower") ? "我的粉丝_点击用户" : "我的关注_点击用户",
                        new HashMap<String, String>() {
                            {
                                put("uid", String.valueOf(finalUid));
                                put("click_uid", String.valueOf(subscribeUser.uid));
                            }
                        });
            }

            @Override
            public void onLongClick(final int postion, final GetUserSubscribeListVar.SubscribeUser subscribeUser) {
                FansAndFollowersFragment.this.subscribeUser = subscribeUser;
                FansAndFollowersFragment.this.position = postion;
                // Opens the unfollow popup for every list type, and the same event id is logged
                // either way.
                onDelete();
                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(),
                        "我的关注页_长按用户",
                        new HashMap<String, String>() {
                            {
                                put("uid", String.valueOf(finalUid));
                                put("longclick_uid", String.valueOf(subscribeUser.uid));
                            }
                        });
            }
        });
    }

    @Override
    public void loadData(final int page, boolean fromCache) {
        Api api = (Api) ApiService_.getInstance_(getContext()).getApi();
        api.getMySubscriberList(uid, type, page).subscribe(new BaseResponseDataSubscriber<GetUserSubscribeListVar>() {
            @Override
            public void onDataResponse(HttpResponse<GetUserSubscribeListVar> response) {
                // Success needs a response, its Variables and a non-null list; an empty list still
                // counts as success.
                boolean isSuccess = response != null && response.Variables != null && response.Variables.list != null;
                ArrayList<GetUserSubscribeListVar.SubscribeUser> list = null;
                if (isSuccess) {
                    list = response.Variables.list;
                }
                // needLogin counts as false when there is no response; the requested page is
                // passed back unchanged.
                onDataLoaded(isSuccess, response != null && response.needLogin(), page, list, RC_LOGIN);
            }
        });
    }

    private void onDelete() {
        DeletePopupMenu deletePopupMenu = new DeletePopupMenu(getActivity(), getString(R.string.un_follow), new DeletePopupMenu.OnDeleteListener() {
            @Override
            public void onDelete() {
                // Each confirmation creates a new dialog in the field, so the response dismisses
                // whichever dialog was created last; the request sends the "del" action for the
                // stored user with the form hash from NetworkUtils.
                dialogFragment = ProgressDialogFragment.newInstance();
                dialogFragment.showDialog(getActivity());
                ((Api) ApiService_.getInstance_(getContext()).getApi())
                        .subscriberUser(subscribeUser.uid, "del", NetworkUtils.getFormHash())
                        .subscribe(new BaseResponseDataSubscriber<GetUserSubscribeListVar>() {
                            @Override
                            public void onDataResponse(HttpResponse<GetUserSubscribeListVar> response) {
                                // Dismissed before the activity check, so the dialog is closed
                                // even when the fragment has been detached.
                                if (dialogFragment != null) {
                                    dialogFragment.dismissAllowingStateLoss();
                                }
                                // A null activity means the fragment is detached, so there is
                                // nothing to update or show a toast on.
                                if (getActivity() == null) {
                                    return;
                                }
                                // Only the "following" list reacts to the result; on other lists
                                // the response is ignored once the dialog closes.
                                if (FansAndFollowersFragment.this.type.equals("following")) {
                                    boolean isSuccess = response != null && response.Message != null &&
                                            (SUBSCRIBE_SUCCEED.equals(response.Message.messageval) ||
                                                    UNSUBSCRIBE_SUCCEED.equals(response.Message.messageval));
                                    if (isSuccess) {
                                        // Removes the row at the stored position, which belongs to
                                        // the last user pressed.
                                        removeData(position);
                                    } else {
                                        // Prefers the server's message text and falls back to a
                                        // local string when the response, its Message or its
                                        // messagestr is null.
                                        if (response != null
                                                && response.Message != null
                                                && response.Message.messagestr != null) {
                                            ToastUtils.showToast(response.Message.messagestr);
                                        } else {
                                            ToastUtils.showToast(R.string.attention_cancel_failed);
                                        }

                                    }
                                }
                            }
                        });
                // Logged as soon as the request is sent, before the result is known and whatever
                // it turns out to be.
                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(),
                        "我的关注页_取消关注用户",
                        new HashMap<String, String>() {
                            {
                                put("uid", String.valueOf(finalUid));
                                put("subscribe_uid", String.valueOf(subscribeUser.uid));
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
