/*
 * Pages through the current user's favourite threads, using the server's perpage value as the page
 * size. A tap opens the post detail, and a long press opens a delete popup. Confirming the delete
 * shows a progress dialog and calls the cancel-favourite API with the form hash. A success message
 * removes the row; any other result shows a toast. The row for the delete is taken from the
 * position and collectionItem fields, which the click handlers set, and every action also logs an
 * analytics event with the uid and tid.
 */
package com.duowan.bbs.user.fragment;

import android.widget.PopupWindow;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.PostDetailActivity_;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.user.DeletePopupMenu;
import com.duowan.bbs.user.adapter.UserFavoritesAdapter;
import com.duowan.bbs.user.db.GetUserFavoritesVar;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class UserFavoritesFragment extends BaseRecyclerViewFragment {
    private static final int RC_LOGIN = 1;
    /**
     * Stays 0 until the first successful response sets it from perpage.
     */
    private int pageSize;
    /**
     * position and collectionItem are written on every tap or long press. The delete confirmation
     * and its response read these fields when they run, not the values from the click that opened
     * the popup.
     */
    private int position;
    private GetUserFavoritesVar.CollectionItem collectionItem;
    /**
     * Kept as a field so the response callback can dismiss the dialog shown before the request.
     */
    private ProgressDialogFragment dialogFragment;

    public static UserFavoritesFragment newInstance() {
        return new UserFavoritesFragment();
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new UserFavoritesAdapter(getActivity(), new UserFavoritesAdapter.OnCollectionClickListener() {

            @Override
            public void onClick(final int position, final GetUserFavoritesVar.CollectionItem item) {
                // The row is recorded on a normal tap too, which overwrites any earlier long-press
                // choice.
                UserFavoritesFragment.this.position = position;
                UserFavoritesFragment.this.collectionItem = item;
                PostDetailActivity_.intent(getActivity()).tid(item.tid).start();
                MobclickAgent.onEvent(getContext(), "我的收藏页_点击收藏", new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                        put("tid", String.valueOf(item.tid));
                    }
                });

            }

            @Override
            public void onLongClick(final int position, final GetUserFavoritesVar.CollectionItem item) {
                UserFavoritesFragment.this.position = position;
                UserFavoritesFragment.this.collectionItem = item;
                onDelete();
                MobclickAgent.onEvent(getContext(), "我的收藏页_长按收藏", new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                        put("tid", String.valueOf(item.tid));
                    }
                });
            }
        });
    }

    @Override
    public void loadData(final int pageIndex, boolean readCache) {
        ApiService_.getInstance_(getContext()).<Api>getApi().getUserCollectionList(0, pageIndex).subscribe(new BaseResponseDataSubscriber<GetUserFavoritesVar>() {
            @Override
            public void onDataResponse(HttpResponse<GetUserFavoritesVar> response) {
                boolean isSuccess = response != null && response.Variables != null && response.Variables.list != null;
                ArrayList<GetUserFavoritesVar.CollectionItem> datas = null;
                if (isSuccess) {
                    datas = response.Variables.list;
                    // The server's per-page count becomes the value getPageSize returns.
                    pageSize = response.Variables.perpage;
                }
                onDataLoaded(isSuccess, response != null && response.needLogin(), pageIndex, datas, 1);
            }
        });
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }


    private void onDelete() {
        DeletePopupMenu popupMenu = new DeletePopupMenu(getActivity(), getString(R.string.cancel_favour), new DeletePopupMenu.OnDeleteListener() {
            @Override
            public void onDelete() {
                dialogFragment = ProgressDialogFragment.newInstance();
                dialogFragment.showDialog(getActivity());
                ApiService_.getInstance_(getContext()).<Api>getApi().cancenfavorThread(collectionItem.tid, NetworkUtils.getFormHash()).subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                    @Override
                    public void onDataResponse(HttpResponse<BaseEntity> response) {
                        if (dialogFragment != null) {
                            // dismissAllowingStateLoss lets the dialog close even if the response
                            // arrives after the activity has saved its state.
                            dialogFragment.dismissAllowingStateLoss();
                        }
                        // The delete counts as done only when messageval equals
                        // "favorite_delete_succeed" and Variables is non-null.
                        boolean isSuccess = response !=null && response.Variables != null && response.Message != null && "favorite_delete_succeed".equals(response.Message.messageval);
                        if (isSuccess) {
                            // Removes whatever row the position field names at the moment the
                            // response arrives.
                            removeData(position);
                        } else {
                            // Uses the server's own message when there is one, and a fixed failure
                            // text otherwise.
                            if (response != null && response.Message != null && response.Message.messagestr != null) {
                                ToastUtils.showToast(response.Message.messagestr);
                            } else {
                                ToastUtils.showToast("取消收藏失败");
                            }
                        }
                    }
                });
                // Logged as soon as the request is started, whatever its outcome.
                MobclickAgent.onEvent(getContext(), "我的收藏页_取消收藏", new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                        put("tid", String.valueOf(collectionItem.tid));
                    }
                });

            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popupMenu.show();
    }

}
