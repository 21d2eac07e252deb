/*
 * Shows the user's own invite code, lets them enter someone else's code, share an invite link and
 * copy their code. onAfterViews requests the code once. The result fills yqmTv, is kept in
 * inviteCode for the share URL, and hides the entry link when isAdded is 1. Submitting a code
 * through InputDialog calls addInviteCode, and on success shows the reward and hides the entry
 * link.
 */
package com.quadavan.mwbox.user;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.common.widget.AppToast;
import com.duowan.bbs.user.db.UserRenwuResponse;
import com.duowan.social.ShareBase;
import com.duowan.social.ShareObject;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.common.util.ShareUtils;
import com.quadavan.mwbox.common.widget.InputDialog;
import com.quadavan.mwbox.user.db.remote.InviteCode;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_invite)
public class InviteActivity extends BaseActivity {

    @ViewById
    ImageView back;

    @ViewById
    TextView right;

    @ViewById
    TextView title;

    @ViewById
    TextView txyqmTv;

    @ViewById
    TextView yqmTv;

    @Bean
    MApiService mApiService;

    @Pref
    UserPrefs_ userPrefs_;

    /**
     * Stays 0 until getInviteCode answers, so a share made before that builds its URL with 0.
     */
    private long inviteCode;

    @AfterViews
    void onAfterViews(){
        back.setImageResource(R.drawable.navigationbar_back_selector);
        title.setText("邀请好友");
        title.setTextColor(getResources().getColor(R.color.white));
        ((MApi)mApiService.getApi()).getInviteCode().subscribe(new BaseResponseDataSubscriber<InviteCode>() {
            @Override
            public void onDataResponse(InviteCode data) {
                // Null data leaves the screen as laid out. When isAdded is 1, the txyqmTv entry
                // link is hidden.
                if(data!=null) {
                    inviteCode = data.inviteCode;
                    // The numeric code is shown as plain text, and yqmTv copies this text.
                    yqmTv.setText(String.format("%s", data.inviteCode));
                    if (data.isAdded == 1) {
                        txyqmTv.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Click
    void back(){
        finish();
    }

    @Click
    void txyqmTv(){
        // The typed value is sent unchanged to addInviteCode. Nothing is done locally if the
        // request fails.
        new InputDialog(this, "邀请码", "请填写邀请码", true, new InputDialog.OnInputClickListener() {
            @Override
            public void onSubmit(String value) {
                ((MApi)mApiService.getApi()).addInviteCode(value).subscribe(new BaseResponseDataSubscriber<UserRenwuResponse>() {
                    @Override
                    public void onDataResponse(UserRenwuResponse data) {
                        ToastUtils.showToast("填写邀请码成功");
                        // Integer division drops the remainder, so gold 250 shows +2 and gold 99
                        // shows +0.
                        int baoZi = data.gold / 100;
                        AppToast.makeText(InviteActivity.this, String.format("+%d盒子币", baoZi), R.mipmap.hzb_icon, Toast.LENGTH_SHORT).show();
                        // Hiding the link after success stops a second submission from this
                        // screen.
                        txyqmTv.setVisibility(View.GONE);
                    }
                });
            }
        }).show();
    }

    @Click
    void yqhyTv(){
        ShareBase shareBase = new ShareBase();
        shareBase.title = "狂送迷你世界皮肤！";
        shareBase.content = String.format("%s邀请你下载注册盒子，领取盒子币礼包", userPrefs_.nick().get());
        // The link combines the stored nick, head and the loaded inviteCode.
        shareBase.url = ShareUtils.getFriendUrl(userPrefs_.nick().get(), userPrefs_.head().get(), inviteCode);
        shareBase.shareType = ShareObject.ShareType.INVITECODE;
        ShareUtils.openShare(shareBase);
    }

    @Click
    void yqmTv(){
        // Copies only when yqmTv has text, so an empty view puts nothing on the clipboard.
        if(!TextUtils.isEmpty(yqmTv.getText())) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(yqmTv.getText());
            ToastUtils.showToast("复制邀请码成功");
        }
    }
}
