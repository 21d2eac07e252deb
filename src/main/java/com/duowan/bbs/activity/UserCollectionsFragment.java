/*
 * Shows the logged-in user's favourited threads as a paged list. A tap opens the thread, and a
 * long press offers a menu whose confirm action sends an unfavour request. Replies come back as
 * events: GetMyCollectionsEvent feeds the list loader, and FavorThreadEvent can reload, report an
 * error or drop a row. The click handlers store position and collectionItem so the delete menu and
 * the FavorThreadEvent handler act on the row the user touched.
 */
package com.duowan.bbs.activity;

import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.UserCollectionAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.event.FavorThreadEvent;
import com.duowan.bbs.event.GetMyCollectionsEvent;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.widget.AppToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class UserCollectionsFragment extends BaseRecyclerViewFragment {
    private static final int RC_LOGIN = 1;
    private GetUserCollectionsVar.CollectionItem collectionItem;
    private int position;
    private ProgressDialogFragment dialogFragment;
    private int pageSize;

    public UserCollectionsFragment() {
    }

    public static UserCollectionsFragment newInstance(){
        return new UserCollectionsFragment();
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new UserCollectionAdapter(getActivity(), new UserCollectionAdapter.OnCollectionClickListener() {
            @Override
            public void onClick(int pos, final GetUserCollectionsVar.CollectionItem threadItem) {
                // Storing the row here lets a later FavorThreadEvent with this tid be matched to
                // its row and removed.
                position = pos;
                collectionItem = threadItem;
                ThreadActivity.start(getActivity(), threadItem.tid);
                MobclickAgent.onEvent(getContext(), "我的收藏页_点击收藏",
                        new HashMap<String, String>() {{
                            put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                            put("tid", String.valueOf(threadItem.tid));
                        }});
            }

            @Override
            public void onLongClick(int pos, final GetUserCollectionsVar.CollectionItem threadItem) {
                // The long press stores the same state as a tap, because onDelete and the event
                // handler read collectionItem and position instead of taking parameters.
                position = pos;
                collectionItem = threadItem;
                onDelete();
                MobclickAgent.onEvent(getContext(), "我的收藏页_长按收藏",
                        new HashMap<String, String>() {{
                            put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                            put("tid", String.valueOf(threadItem.tid));
                        }});
            }
        });
    }

    @Override
    public void loadData(int page, boolean getCache) {
        // The page index and cache flag go straight to the client, and the reply arrives later as
        // a GetMyCollectionsEvent.
        ApiClient2.getUserCollectionList(0, page, getCache);
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Responses that arrive after the fragment has left its activity are dropped, so no list
     * update runs without a context.
     */
    public void onEventMainThread(GetMyCollectionsEvent event) {
        if (getActivity() != null) {
            ArrayList<GetUserCollectionsVar.CollectionItem> list = null;
            if (event.isSuccess()) {
                list = event.rsp.Variables.list;
                // pageSize is taken from the last successful response's perpage, so getPageSize
                // returns 0 until the first success.
                pageSize = event.rsp.Variables.perpage;
            }
            // On failure the list is null, and the need-login flag is read only when a response
            // body exists.
            onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(),
                    event.req.pageIndex, list, 1);
        }
    }

    public void onEventMainThread(FavorThreadEvent event) {
        // Any favour event ends the wait, so the progress dialog is closed before anything else;
        // it stays null if no delete was confirmed.
        if (dialogFragment != null) dialogFragment.dismissDialog();
        if (getActivity() != null) {
            if (event.isSuccess() && event.req.favor) {
                // A successful favour of any thread reloads page 0 without cache so the new entry
                // shows up.
                loadData(0, false);
            } else if (!event.isSuccess() && !event.req.favor && collectionItem != null && event.req.tid == collectionItem.tid) {
                if (event.rsp != null && event.rsp.needLogin()) {
                    HostApi.toLogin(getActivity(), RC_LOGIN);
                } else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                } else if (event.e != null) {
                    AppToast.makeText(getActivity(), "取消收藏失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            }
            else if (event.isSuccess() && collectionItem != null && event.req.tid == collectionItem.tid) {
                // Reached for a successful unfavour of the selected tid, since successful favours
                // were taken by the first branch, and it removes the row at the stored position.
                removeData(position);
            }
        }
    }

    private void onDelete() {
        DeletePopupMenu menu = new DeletePopupMenu(getActivity(), getString(R.string.cancel_favour), new DeletePopupMenu.OnDeleteListener() {
            @Override
            public void onDelete() {
                // The dialog is kept in the field so the FavorThreadEvent handler can dismiss it
                // when the result arrives.
                dialogFragment = ProgressDialogFragment.newInstance();
                dialogFragment.showDialog(getActivity());
                ApiClient2.favorThread(collectionItem.tid, false);
                MobclickAgent.onEvent(getContext(), "我的收藏页_取消收藏", new HashMap<String, String>() {{
                    put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                    put("tid", String.valueOf(collectionItem.tid));
                }});
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        menu.show();
    }
}
