/*
 * Profile form for the user passed in as the thirdlogin extra, with a nickname, a gender picked
 * from a popup, and an email field. updateView recomputes the enabled states and clear icons from
 * processing, gender and the current texts. Text edits, clear taps, gender picks and each step of
 * the request all call it. submit sends the nickname, the gender and the extra's ids and token to
 * activeUser. When the reply is accepted it posts an ActivateLoginEvent and closes; otherwise it
 * shows the server message and unlocks the form.
 */
package com.duowan.bbs.login;

import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.widget.ClearableEditText;
import com.duowan.bbs.login.db.AuthGuestResponse;
import com.duowan.bbs.login.event.ActivateLoginEvent;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_activate_user")
public class ActivateUserActivity extends ToolbarBaseActivity implements View.OnClickListener,
        ClearableEditText.OnClearTextListener {

    @Bean
    ApiService apiService;

    @ViewById(resName = "et_nickname")
    ClearableEditText nicknameEditText;

    @ViewById(resName = "tv_gender")
    TextView genderTextView;

    @ViewById(resName = "et_email")
    ClearableEditText emailEditText;

    @ViewById(resName = "btn_submit")
    TextView submitButton;

    /**
     * Required: submit reads its yyuid, uid and token without a null check.
     */
    @Extra
    AuthGuestResponse.User thirdlogin;

    /**
     * Created on the first gender tap and then reused, with toggleGenderPopup showing or
     * dismissing the same window.
     */
    private PopupWindow popupWindow;

    private View popupView;

    /**
     * 0 means no choice yet, 1 is set by tv_male and 2 by tv_female. The submit button stays
     * disabled while the value is 0.
     */
    private int gender = 0;

    /**
     * True from the moment submit starts until the request fails or is rejected. While it is true,
     * every input and the submit button are disabled.
     */
    private boolean processing;

    @AfterViews
    void doAfterViews() {
        setTitleName(getResources().getString(R.string.perfection_profile));

        // A single watcher is shared by both fields, so any edit refreshes that field's clear icon
        // and the submit state.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateView();
            }
        };

        nicknameEditText.setOnClearTextListener(this);
        nicknameEditText.addTextChangedListener(textWatcher);

        emailEditText.setOnClearTextListener(this);
        emailEditText.addTextChangedListener(textWatcher);

    }

    /**
     * Hides the keyboard first, so it does not stay open over the previous screen.
     */
    @Override
    public void onBackPressed() {
        hideSoftInput();
        super.onBackPressed();
    }

    @Click
    void tv_gender() {
        hideSoftInput();
        toggleGenderPopup();
    }

    @Click
    void btn_submit() {
        submit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each gender choice stores its code, updates the label and closes the popup (the
            // toggle sees it showing), then calls updateView so submit can become enabled.
            case R.id.tv_male:
                gender = 1;
                genderTextView.setText(R.string.male);
                toggleGenderPopup();
                updateView();
                break;
            case R.id.tv_female:
                gender = 2;
                genderTextView.setText(R.string.female);
                toggleGenderPopup();
                updateView();
                break;
            // These only close the popup and leave the gender unchanged.
            case R.id.fl_popup:
            case R.id.tv_cancel:
                toggleGenderPopup();
                break;
        }
    }

    @Override
    public boolean onClearText(View v) {
        switch (v.getId()) {
            case R.id.et_nickname:
                nicknameEditText.setText(null);
                updateView();
                break;
            case R.id.et_email:
                emailEditText.setText(null);
                updateView();
                break;
        }
        // Returns true for every view, including ids not handled above.
        return true;
    }

    /**
     * The first call inflates the popup, wires the click handlers and shows it. Later calls flip
     * it between shown and dismissed. The popup fills the window and is focusable, and its
     * mask-colored background drawable lets outside touches dismiss it on older platform versions.
     */
    private void toggleGenderPopup() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
            } else {
                popupWindow.dismiss();
            }
        } else {
            popupView = LayoutInflater.from(this).inflate(R.layout.popup_gender, null, false);
            popupView.setOnClickListener(this);
            popupView.findViewById(R.id.tv_male).setOnClickListener(this);
            popupView.findViewById(R.id.tv_female).setOnClickListener(this);
            popupView.findViewById(R.id.tv_cancel).setOnClickListener(this);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mask)));
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }

    /**
     * processing is set and the view refreshed before the request goes out, so the disabled button
     * blocks repeat taps while the call is pending.
     */
    private void submit() {
        hideSoftInput();

        Map<String, String> params = null;
        processing = true;
        updateView();
        params = new HashMap<String, String>();
        // The numeric ids are turned into strings by concatenation, because the params map holds
        // only strings.
        params.put("yyuid", thirdlogin.yyuid + "");
        params.put("mobileUid", thirdlogin.uid + "");
        params.put("appToken", thirdlogin.token);
        params.put("deviceId", PackageUtils.getAppId());
        params.put("appid", "1001");
        params.put("usernamenew", nicknameEditText.getText().toString());
        params.put("gendernew", gender + "");

        ((Api) apiService.getApi()).activeUser(params)
                .subscribe(new BaseResponseDataSubscriber<AuthGuestResponse>() {

                    @Override
                    public void onDataResponse(HttpResponse<AuthGuestResponse> response) {
                        boolean success = false;
                        // Success needs both Variables and Message to be non-null, and messageval
                        // must equal one of two accepted values. For example, "user_need_activate"
                        // with Variables present counts as success.
                        if (response.Variables != null && response.Message != null) {
                            if ("active_user_succeed".equals(response.Message.messageval) ||
                                "user_need_activate".equals(response.Message.messageval))
                                success = true;
                        }
                        if (success) {
                            // Listeners receive the response Variables together with the yyuid and
                            // token from the extra.
                            EventBus.getDefault().post(
                                    new ActivateLoginEvent(response.Variables, thirdlogin.yyuid,
                                            thirdlogin.token));
                            // processing is not reset here because the activity closes. The
                            // failure branch and a failed request unlock the form.
                            finish();
                        } else {
                            // Shows the server's messagestr when it has one, and a fixed failure
                            // text otherwise.
                            if (response.Message != null
                                    && !StringUtils.isEmpty(response.Message.messagestr)) {
                                ToastUtils.showToast(response.Message.messagestr);
                            } else {
                                ToastUtils.showToast("激活失败");
                            }
                            processing = false;
                            updateView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handler runs first. After that the form is unlocked so the user
                        // can try again.
                        super.onError(e);
                        processing = false;
                        updateView();
                    }
                });

    }

    private void hideSoftInput() {
        View focusView = getCurrentFocus();
        // Nothing is hidden when no view has focus, because the keyboard is closed through the
        // focused view's window token.
        if (focusView != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    private void updateView() {
        nicknameEditText.setEnabled(!processing);
        // Resource id 0 removes the trailing icon, so the delete icon appears only while the field
        // has text.
        nicknameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                nicknameEditText.getText().length() > 0 ? R.mipmap.delete : 0, 0);

        genderTextView.setEnabled(!processing);

        emailEditText.setEnabled(!processing);
        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                emailEditText.getText().length() > 0 ? R.mipmap.delete : 0, 0);

        // Example: processing false, gender 2 and nickname "a" enable the button. Gender 0, or an
        // empty nickname, keeps it disabled. The email text has no effect here.
        submitButton
                .setEnabled(!processing && gender > 0 && !TextUtils.isEmpty(nicknameEditText.getText()));

    }

}
