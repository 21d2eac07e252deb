/*
 * Runs third-party login for activities whose layout holds the social buttons. A click disables
 * the tapped view, shows a progress dialog and calls onSocialClick with a type number.
 * SocialController either authorizes that type or reports that it is not supported. Results come
 * back to the shared socialListener, either through onActivityResult forwarded to the controller
 * or, for type 1, through a WeixinEvent. onComplete sends the profile and token to
 * UserApi.loginByThird, and a LoginEvent handler sets RESULT_OK and finishes.
 */
package com.quadavan.mwbox.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.library.BaseApplication;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.WebActivity_;
import com.quadavan.mwbox.user.event.LoginEvent;
import com.quadavan.mwbox.user.event.WeixinEvent;
import com.quadavan.mwbox.user.support.widget.SocialController;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class BaseSnsActivity extends ToolbarBaseActivity{
	protected
	@ViewById
	ViewGroup sns;
    /**
     * Created in onAfterInject. Every use checks it for null first.
     */
    SocialController mSocialController;
    protected
    @ViewById
    View sns_wechat;
    protected
    @ViewById
    View sns_qq;
    @AfterInject
    protected void onAfterInject() {
        mSocialController = new SocialController(this, socialListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the controller finish an authorization whose answer comes back as an
        // activity result.
        if (mSocialController != null) {
            mSocialController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One listener is shared by the controller and by the WeixinEvent path, so both end in the
     * same error, cancel and login handling.
     */
    private SocialController.SocialListener socialListener = new SocialController.SocialListener() {
        @Override
        public void onError(Exception e) {
            ToastUtils.showToast(e.getMessage());
            // All children of sns are re-enabled so the user can retry after a failure. sns is
            // null if the layout has no view with that id.
            if(sns!=null){
                for(int i = 0;i<sns.getChildCount();i++){
                    sns.getChildAt(i).setEnabled(true);
                }
            }
        }

        @Override
        public void onComplete(Bundle values) {
            if (BaseApplication.APP_DEBUG) {
                Log.d("SocialController", "onComplete");
                for (String key : values.keySet()) {
                    // the access token is not written to the log
                    Log.d("SocialController", key + " " + ("access_token".equals(key) ? "***" : values.getString(key)));
                }
            }
            // Missing keys become empty strings, so the map always carries all six entries.
            Map<String, String> params = new HashMap<>();
            params.put("nick", values.getString("name", ""));
            params.put("head", values.getString("portrait", ""));
            params.put("thirdType", values.getString("social_type", ""));
            params.put("thirdUid", values.getString("thirdUid", ""));
            params.put("unionId", values.getString("unionId", ""));
            params.put("thirdToken", values.getString("access_token", ""));
            UserApi.loginByThird(getActivity(), params);
        }

        @Override
        public void onCancel() {
            if(sns!=null){
                for(int i = 0;i<sns.getChildCount();i++){
                    sns.getChildAt(i).setEnabled(true);
                }
            }
        }
    };

    public void onEventMainThread(WeixinEvent event){
        // The event code goes into the message, so code -4 gives a message ending in (-4).
        String errStr = String.format("微信授权失败!(%d)", event.code);
        // Only code 0 continues authorization, passing event.values to auth as type 1. Code -2 is
        // handled as a cancel, which re-enables the buttons without a toast. Any other code is
        // reported through onError with errStr.
        if (event.code == 0) {
            if (mSocialController != null)
                mSocialController.auth(this, 1, event.values, socialListener);
        } else if (event.code == -2) {
            socialListener.onCancel();
        } else if (event.code == -4) {
            socialListener.onError(new Exception(errStr));
        } else if (event.code == -6) {
            socialListener.onError(new Exception(errStr));
        } else {//未知错误
            socialListener.onError(new Exception(errStr));
        }
    }

    public void onClickWechat(View v){
        // The view stays disabled so repeated taps cannot start a second authorization. onError,
        // onCancel, onResume or the unsupported path in onSocialClick enable it again.
        v.setEnabled(false);
        showProgressDialog("加载中...");
        onSocialClick(1);
        // The statistics event id differs per button: login1 here, login2 for type 2, and none for
        // type 3.
        StatisticsManager.onEvent(this,"login1");
    }

    public void onClickQq(View v){
        v.setEnabled(false);
        showProgressDialog("加载中...");
        onSocialClick(2);
        StatisticsManager.onEvent(this, "login2");
    }

    public void onClickWeico(View v){
        v.setEnabled(false);
        showProgressDialog("加载中...");
        onSocialClick(3);
    }

    public void onClickLink(View v){
        // Opens the user agreement page in WebActivity_ with a fixed title.
        WebActivity_.intent(this).url("http://portal.example/1712/m_377112029656.html").titleName("用户注册协议").start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from an external app, the buttons and the dialog are reset whether or not a
        // listener callback has fired.
        if(sns!=null){
            for(int i = 0;i<sns.getChildCount();i++){
               sns.getChildAt(i).setEnabled(true);
            }
        }
        dismissProgressDialog();
    }

    protected void onSocialClick(int type) {
        if (mSocialController != null) {
            // When the type is not supported, the buttons are re-enabled and a toast names the
            // missing client for types 1, 2 or 3. Any other type shows no toast, and the dialog is
            // dismissed in both cases.
            if (mSocialController.isSupport(this, type))
                mSocialController.authorize(this, type);
            else {
                if(sns!=null){
                    for(int i = 0;i<sns.getChildCount();i++){
                        sns.getChildAt(i).setEnabled(true);
                    }
                }
                switch (type){
                    case 2:
                        ToastUtils.showToast("您没有安装腾讯QQ客户端");
                        break;
                    case 1:
                        ToastUtils.showToast("您没有安装微信客户端");
                        break;
                    case 3:
                        ToastUtils.showToast("您没有安装新浪微博客户端");
                        break;
                }
                dismissProgressDialog();
            }
        }
    }

	//登录成功通知
	public void onEventMainThread(LoginEvent event) {
		// The toast appears only when isLogin is set, but every LoginEvent returns RESULT_OK and
		// closes the activity.
		if(event.isLogin){
			ToastUtils.showToast("登录成功");
		}
		setResult(RESULT_OK);
		finish();
    }
    
}
