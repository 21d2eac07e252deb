/*
 * Base activity for social sign-in buttons. Each click disables the tapped view, shows a progress
 * dialog and asks the SocialController to authorize with a type code from 1 to 3. Results reach
 * socialListener either from the controller or, for type 1, through a WeixinEvent, which starts a
 * second auth step. onComplete turns the returned bundle into a parameter map for the subclass's
 * thirdLogin. A LoginEvent then ends the activity with RESULT_OK. The children of the sns
 * container are re-enabled on resume, on error, on cancel and when a type is unsupported.
 */
package com.duowan.bbs.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.login.event.LoginEvent;
import com.quadavan.mwbox.user.event.WeixinEvent;
import com.duowan.bbs.login.support.widget.SocialController;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class BaseSnsActivity extends ToolbarBaseActivity {

    /**
     * Created after injection with this activity and socialListener. Each use is null-checked.
     */
    SocialController mSocialController;


    @ViewById
    protected ViewGroup sns;

    @AfterInject
    protected void onAfterInject() {
        mSocialController = new SocialController(this, socialListener);
    }

    /**
     * Forwards every activity result to the controller after the base handling, so authorization
     * flows that return through onActivityResult can complete.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSocialController != null) {
            mSocialController.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Code 0 passes the event values to the controller's auth with type 1. Code -2 counts as a
     * cancel. Every other code becomes an error whose message includes the code.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(WeixinEvent event) {

        String errStr = String.format("微信授权失败!(%d)", event.code);
        if (event.code == 0) {
            if (mSocialController != null) {
                mSocialController.auth(this, 1, event.values, socialListener);
            }
        } else if (event.code == -2) {
            socialListener.onCancel();
        } else if (event.code == -4) {
            socialListener.onError(new Exception(errStr));
        } else if (event.code == -6) {
            socialListener.onError(new Exception(errStr));
        } else {
            socialListener.onError(new Exception(errStr));
        }
    }

    public void onClickWechat(View v) {
        // The tapped view stays disabled until onResume or a listener callback enables the sns
        // children again.
        v.setEnabled(false);
        showProgressDialog("加载中...");
        onSocialClick(1);
    }

    public void onClickQq(View v) {
        v.setEnabled(false);
        showProgressDialog("加载中...");
        onSocialClick(2);
    }

    public void onClickWeico(View v) {
        v.setEnabled(false);
        showProgressDialog("加载中...");
        onSocialClick(3);
    }

    /**
     * Runs when the user comes back from an external authorization screen, so the buttons are
     * enabled again and the dialog is closed.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (sns != null) {
            for (int i = 0; i < sns.getChildCount(); i++) {
                sns.getChildAt(i).setEnabled(true);
            }
        }
        dismissProgressDialog();
    }

    /**
     * For an unsupported type, the buttons are re-enabled, a type-specific toast is shown and the
     * dialog is closed. A type other than 1 to 3 shows no toast.
     */
    protected void onSocialClick(int type) {
        if (mSocialController != null) {
            if (mSocialController.isSupport(this, type)) {
                mSocialController.authorize(this, type);
            } else {
                if (sns != null) {
                    for (int i = 0; i < sns.getChildCount(); i++) {
                        sns.getChildAt(i).setEnabled(true);
                    }
                }
                switch (type) {
                    case 1:
                        ToastUtils.showToast("您没有安装微信客户端");
                        break;
                    case 2:
                        ToastUtils.showToast("您没有安装腾讯QQ客户端");
                        break;
                    case 3:
                        ToastUtils.showToast("您没有安装新浪微博客户端");
                        break;
                }

                dismissProgressDialog();

            }
        }
    }

    /**
     * Receives the parameter map built in onComplete. Each subclass decides how to use it for
     * sign-in.
     */
    abstract void thirdLogin(Map<String, String> params);

    private SocialController.SocialListener socialListener = new SocialController.SocialListener() {

        @Override
        public void onError(Exception e) {
            ToastUtils.showToast(e.getMessage());
            if (sns != null) {
                for (int i = 0; i < sns.getChildCount(); i++) {
                    sns.getChildAt(i).setEnabled(true);
                }
            }
        }

        @Override
        public void onComplete(Bundle values) {
            // Each bundle entry is logged only in debug builds.
            if (BaseApplication.APP_DEBUG) {
                Log.d("SocialController", "onComplete");
                for (String key : values.keySet()) {
                    Log.d("SocialController", key + " " + values.getString(key));
                }
            }
            // Missing bundle keys become empty strings, so the map never holds null values. appid
            // is always 1001.
            Map<String, String> params = new HashMap<String, String>();
            params.put("appid", String.valueOf(1001));
            params.put("nick", values.getString("name", ""));
            params.put("head", values.getString("portrait", ""));
            params.put("thirdType", values.getString("social_type", ""));
            params.put("thirdUid", values.getString("thirdUid", ""));
            params.put("unionId", values.getString("unionId", ""));
            params.put("thirdToken", values.getString("access_token", ""));
            thirdLogin(params);
        }

        @Override
        public void onCancel() {

            if (sns != null) {
                for (int i = 0; i < sns.getChildCount(); i++) {
                    sns.getChildAt(i).setEnabled(true);
                }
            }
        }
    };

    /**
     * Any LoginEvent finishes the activity with RESULT_OK. The success toast appears only when
     * isLogin is true.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.isLogin) {
            ToastUtils.showToast("登录成功");
        }
        setResult(RESULT_OK);
        finish();
    }



}
