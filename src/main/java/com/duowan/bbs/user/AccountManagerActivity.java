/*
 * Account management screen that lists the stored login accounts and lets the user switch, add,
 * delete or log out. selectedIds has two roles that depend on isEditing. In edit mode it holds the
 * accounts marked for deletion. Otherwise it holds the single account shown as current or picked
 * in the switch popup. Most state changes end in updateView(), which rebuilds every row from
 * accountList, isEditing and selectedIds. Activity results for the two request codes decide
 * whether the screen closes and passes the login result back to its caller.
 */
package com.duowan.bbs.user;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.LoginUser;
import com.duowan.bbs.login.LoginUtils;
import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("deprecation")
@EActivity(resName = "activity_account_manager")
public class AccountManagerActivity extends BaseActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener {

    /**
     * Request code used after logging out; its result is forwarded to this screen's caller.
     */
    private static final int RC_LOGIN = 1;
    /**
     * Request code for adding an account; the screen closes only if that login succeeded.
     */
    private static final int RC_ADD_ACCOUNT = 2;

    /**
     * Snapshot loaded from LoginController; it is reloaded on start, on login change and after
     * deletion.
     */
    private ArrayList<LoginUser> accountList;

    private boolean isEditing;
    /**
     * In edit mode this holds the ids to delete; outside edit mode it holds one id, normally the
     * logged-in user's.
     */
    private HashSet<Integer> selectedIds = new HashSet<>();
    private PopupWindow popupWindow;
    private View popupView;

    @ViewById
    TextView edit;
    @ViewById
    TextView logout;
    @ViewById
    LinearLayout ll_account;
    @ViewById
    RelativeLayout rl_account_add;

    @AfterViews
    void doAfterViews() {
    }

    @Click
    void back() {
        finish();
    }

    /**
     * The edit button toggles edit mode: entering it clears the selection, and leaving it deletes
     * whatever is selected.
     */
    @Click
    void edit() {
        String eventId = null;
        if (isEditing) {
            // If nothing was marked, leaving edit mode deletes nothing and sends no analytics
            // event.
            if (selectedIds.size() > 0) {
                // delete selected
                LoginController.getInstance().deleteFromAccountList(selectedIds);
                accountList = LoginController.getInstance().loadAccountList();
                // Deleting the account currently logged in also logs out and sends the user to
                // login, with the result handled under RC_LOGIN.
                if (selectedIds.contains(LoginStatus.getLoginUser().getUserId())) {
                    LoginController.getInstance().logout();
                    HostApi.toLogin(AccountManagerActivity.this, RC_LOGIN);
                }
                eventId = "账号管理页_删除";
            }
            isEditing = false;
            selectedIds.clear();
            // Outside edit mode the selection goes back to the current user, so the
            // current-account mark is correct again.
            selectedIds.add(LoginStatus.getLoginUser().getUserId());
            updateView();
        } else {
            isEditing = true;
            selectedIds.clear();
            updateView();
            eventId = "账号管理页_编辑";
        }

        // Only edit actions that changed something set an event id, so a plain exit from edit mode
        // is not reported.
        if (null != eventId)
            MobclickAgent.onEvent(this, eventId, new HashMap<String, String>() {{
                put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
            }});
    }

    @Click
    void rl_account_add() {
        HostApi.toLogin(this, RC_ADD_ACCOUNT);

        MobclickAgent.onEvent(this, "账号管理页_添加账号", new HashMap<String, String>() {{
            put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
        }});
    }

    /**
     * Logs out and opens login; this screen closes once that login returns.
     */
    @Click
    void logout() {
        LoginController.getInstance().logout();
        HostApi.toLogin(AccountManagerActivity.this, RC_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the login screen returns under RC_LOGIN is passed up unchanged, and the screen
        // closes.
        if (requestCode == RC_LOGIN) {
            setResult(resultCode, data);
            finish();
        }
        if (requestCode == RC_ADD_ACCOUNT) {
            LoginUser loginUser = LoginUtils.getLoginResultFromIntent(data);
            // A cancelled or failed add leaves the screen open with the list unchanged.
            if (loginUser != null && loginUser.isLogin()) {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        accountList = LoginController.getInstance().loadAccountList();
        // A restart keeps an edit selection or a pending switch choice; the selection is reset to
        // the current user only when neither is in progress.
        if ((popupWindow == null || !popupWindow.isShowing()) && !isEditing) {
            selectedIds.clear();
            selectedIds.add(LoginStatus.getLoginUser().getUserId());
        }
        updateView();
    }

    /**
     * Login-change event handler on the main thread; it uses the user from the event rather than
     * re-reading LoginStatus.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        accountList = LoginController.getInstance().loadAccountList();
        if ((popupWindow == null || !popupWindow.isShowing()) && !isEditing) {
            selectedIds.clear();
            selectedIds.add(event.loginUser.getUserId());
        }
        updateView();
    }

    /**
     * Clears and rebuilds every account row on each call, so row views are never reused or updated
     * in place.
     */
    private void updateView() {
        edit.setText(isEditing
                ? getString(R.string.account_manager_delete)
                : getString(R.string.account_manager_edit));

        rl_account_add.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        // Logout is hidden while editing or when no user is logged in.
        logout.setVisibility(isEditing || !LoginStatus.getLoginUser().isLogin() ? View.GONE : View.VISIBLE);

        ll_account.removeAllViews();

        // A null accountList is treated as an empty list.
        int count = accountList != null ? accountList.size() : 0;
        for (int i = 0; i < count; i++) {
            bindAccountView(accountList.get(i), ll_account, i, count);
        }
    }

    private void bindAccountView(LoginUser loginUser, ViewGroup accountParent, int index, int count) {
        View itemView = LayoutInflater.from(this).inflate(
                R.layout.account_manager_item_view, accountParent, false);

        SimpleDraweeView iv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
        iv_avatar.setImageURI(Uri.parse(URLs.getAvatarUrl(loginUser.getUserId(), "middle", "")));

        TextView tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
        tv_nickname.setText(loginUser.getUserName());

        ImageView iv_edit = (ImageView) itemView.findViewById(R.id.iv_edit);
        iv_edit.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        // In edit mode the edit icon shows whether the row is marked for deletion.
        iv_edit.setSelected(isEditing && selectedIds.contains(loginUser.getUserId()));

        View iv_current = itemView.findViewById(R.id.iv_current);
        iv_current.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        // Outside edit mode the current icon is visible and selected only for the id in
        // selectedIds.
        iv_current.setSelected(!isEditing && selectedIds.contains(loginUser.getUserId()));

        // The last row's divider is hidden only in edit mode; with count 3, index 2 loses its
        // divider.
        itemView.findViewById(R.id.divider).setVisibility(isEditing && index == count - 1 ? View.GONE : View.VISIBLE);

        // The LoginUser is stored as the tag so onClick can recover which account was tapped.
        itemView.setTag(loginUser);
        itemView.setOnClickListener(this);
        accountParent.addView(itemView);
    }

    /**
     * switch account popup
     */
    private void toggleSwitchAccountPopup() {
        // Lazily builds the popup on first use; later calls show it if hidden and dismiss it if
        // shown.
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
            } else {
                popupWindow.dismiss();
            }
        } else {
            popupView = LayoutInflater.from(this).inflate(R.layout.popup_switch_account, null, false);
            popupView.setOnClickListener(this);
            popupView.findViewById(R.id.tv_confirm).setOnClickListener(this);
            popupView.findViewById(R.id.tv_cancel).setOnClickListener(this);

            // Full-screen and focusable; the mask colour is its background, so it dims the whole
            // window.
            popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(this);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mask)));
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        String eventId = null;
        int viewId = v.getId();
        if (viewId == R.id.ll_account_item) {
            LoginUser loginUser = (LoginUser) v.getTag();
            int userId = loginUser.getUserId();
            if (isEditing) {
                // Set.add returns false when the id is already present, so a second tap removes
                // it; the int is boxed for the remove(Object) call.
                if (!selectedIds.add(userId))
                    selectedIds.remove(userId);
                updateView();
            } else {
                // Tapping the account that is already current does nothing; any other account
                // becomes the single selection and opens the confirm popup.
                if (userId != LoginStatus.getLoginUser().getUserId()) {
                    selectedIds.clear();
                    selectedIds.add(userId);
                    updateView();
                    toggleSwitchAccountPopup();
                }
            }
        } else if (viewId == R.id.tv_confirm) {
            // Switching happens only with exactly one selected id, the one chosen from the row
            // tap.
            if (selectedIds.size() == 1) {
                int userId = selectedIds.iterator().next();
                if (accountList != null) {
                    for (int i = 0; i < accountList.size(); i++) {
                        LoginUser user = accountList.get(i);
                        if (user.getUserId() == userId) {
                            // Logs in as the stored account, then goes back and stops searching.
                            LoginController.getInstance().login(user);
                            onBackPressed();
                            break;
                        }
                    }
                }
                eventId = "账号管理页_切换账号";
            }
            // The popup is toggled off even when no switch happened.
            toggleSwitchAccountPopup();
        } else if (viewId == R.id.fl_popup || viewId == R.id.tv_cancel) {
            toggleSwitchAccountPopup();
            eventId = "账号管理页_取消切换账号";
        }

        if (null != eventId)
            MobclickAgent.onEvent(this, eventId, new HashMap<String, String>() {{
                put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
            }});
    }

    /**
     * While editing, finish (including the back button) only leaves edit mode and restores the
     * current-user selection; the screen closes on a second call.
     */
    @Override
    public void finish() {
        if (isEditing) {
            isEditing = false;
            selectedIds.clear();
            selectedIds.add(LoginStatus.getLoginUser().getUserId());
            updateView();
        } else {
            super.finish();
        }
    }

    // popupwindow listener
    @Override
    public void onDismiss() {
        // Dismissing the popup without confirming returns the selection to the logged-in user, so
        // the current mark moves back.
        if (!isEditing) {
            selectedIds.clear();
            selectedIds.add(LoginStatus.getLoginUser().getUserId());
            updateView();
        }
    }
}
