/*
 * Lets a logged-in user bind or unbind WeChat, QQ and Weibo accounts. On view setup it fetches the
 * existing bindings, hides the row for the platform used to log in, and labels each row as bound
 * or unbound. Tapping a row asks for confirmation, records bind or unbind in op, and starts
 * third-party authorization through SocialController. Results come back through onActivityResult
 * or a WeixinEvent and reach socialListener, which calls bind with the token and op. The response
 * then updates the matching row's label, so op must be set before authorization starts.
 */
package com.duowan.bbs.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.common.BBSApi;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.LoginUser;
import com.duowan.bbs.login.event.LoginEvent;
import com.quadavan.mwbox.user.event.WeixinEvent;
import com.duowan.bbs.login.support.widget.SocialController;
import com.duowan.bbs.setting.response.BindListVar;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;

@EActivity(resName = "account_bind_activity")
public class AccountBindActivity extends ToolbarBaseActivity {

    private final static  String BIND = "bind";
    private final static  String UNBIND = "unbind";

    /**
     * Set by showDialog and read when authorization completes, so it holds the choice from the
     * most recently confirmed dialog.
     */
    private String op = BIND;

    @Bean
    ApiService apiService;
    @ViewById
    View qqLayout, wechatLayout, weiboLayout;
    @ViewById
    TextView qqBindState, wechatBindState, weiboBindState;

    SocialController mSocialController;
    /**
     * Filled in onAfterViews only when logged in; otherwise bind receives a null yyuid.
     */
    LoginUser user;

    @AfterInject
    protected void onAfterInject() {
        // Created right after injection, so it exists before any click, event or activity result
        // reaches it.
        mSocialController = new SocialController(this, socialListener);
    }

   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSocialController != null) {
            // Passes authorization results on to SocialController, which reports back through
            // socialListener.
            mSocialController.onActivityResult(requestCode, resultCode, data);
        }
    }

    private SocialController.SocialListener socialListener = new SocialController.SocialListener() {
        @Override
        public void onComplete(Bundle values) {
            if (BaseApplication.APP_DEBUG) {
                Log.d("SocialController", "onComplete");
                for (String key : values.keySet()) {
                    Log.d("SocialController", key);
                }
            }

            // Reads the profile and token fields from the Bundle, using an empty string for any
            // key that is missing.
            Map<String, String> params = new HashMap<>();
            params.put("appid", String.valueOf(1001));
            params.put("nick", values.getString("name",""));
            params.put("head", values.getString("portrait",""));
            String thirdType = values.getString("social_type","");
            params.put("thirdType",thirdType);
            params.put("thirdUid", values.getString("thirdUid",""));
            params.put("unionId",values.getString("unionId",""));
            String thirdToken = values.getString("access_token","");
            params.put("thirdToken",thirdToken);
            // Maps the numeric social type to the name that bind expects, e.g. "2" becomes "qq";
            // any other value passes through unchanged.
            if (thirdType.equals("1"))
                thirdType = "weixin";
            else if (thirdType.equals("2"))
                thirdType = "qq";
            else if (thirdType.equals("3"))
                thirdType = "weibo";

            // The access token is sent as the openid argument, together with op from the last
            // confirmed dialog.
            bind(user == null ? null : user.getYyuid(),thirdToken, thirdType, op);
        }

        @Override
        public void onError(Exception e) {
            ToastUtils.showToast(e.getMessage());
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Code 0 continues authorization as type 1 with the returned values, -2 counts as a cancel,
     * and any other code reaches onError with the code in its message.
     */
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
        } else {
            if (event.code == -6) {
                socialListener.onError(new Exception(errStr));

            } else {
                socialListener.onError(new Exception(errStr));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any progress dialog that is still showing whenever the activity comes back to the
        // front.
        dismissProgressDialog();
    }

    /**
     * Social types are 1 WeChat, 2 QQ and 3 Weibo. When the type is not supported, a toast names
     * the missing client app instead of authorizing.
     */
    protected void onSocialClick(int socialType) {
        if (mSocialController != null) {
            if (mSocialController.isSupport(this, socialType)) {
                mSocialController.authorize(this, socialType);
            } else {
                switch (socialType) {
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
     * Any login event closes this screen with RESULT_OK; only a successful login also shows a
     * toast.
     */
    public void onEventMainThread(LoginEvent event){
        if(event.isLogin){
            ToastUtils.showToast("登录成功");
        }
        setResult(RESULT_OK);
        finish();
    }

    @AfterViews
    void onAfterViews(){
        // Every row starts as unbound until the bind list response marks it bound.
        wechatBindState.setText("绑定");
        qqBindState.setText("绑定");
        weiboBindState.setText("绑定");
        if(BBSApi.isLogin()){
            user = LoginStatus.getLoginUser();
            Subscription s;
            BaseResponseDataSubscriber<BindListVar> subscriber =new  BaseResponseDataSubscriber<BindListVar>() {
                @Override
                public void onDataResponse(HttpResponse<BindListVar> response) {
                    // Each entry whose type is weixin, qq or weibo marks that row bound; a missing
                    // or empty list leaves all rows unbound.
                    BindListVar.BindInfo bindInfo = response.Variables.bindinfo;
                    if (bindInfo == null || bindInfo.bindList == null || bindInfo.bindList.isEmpty()) {
                        return;
                    }
                    for (BindListVar.Bind bind : bindInfo.bindList) {
                        if(bind.type.equals("weixin"))
                            wechatBindState.setText("已绑定");
                        else if(bind.type.equals("qq"))
                            qqBindState.setText("已绑定");
                        else if(bind.type.equals("weibo"))
                            weiboBindState.setText("已绑定");
                    }
                }
            };

            // The platform must be a numeric string. A third-party login hides its own row and
            // queries by token and platform name, while any other value queries by yyuid.
            switch (Integer.valueOf(LoginController.getInstance().getPlatform())){
                case 1:
                    //微信
                    wechatLayout.setVisibility(View.GONE);
                    s = ((Api) apiService.getApi()).getBindList(null, user.getToken(), "weixin").subscribe(subscriber);
                    break;
                case 2:
                    //QQ
                    qqLayout.setVisibility(View.GONE);
                    s = ((Api) apiService.getApi()).getBindList(null, user.getToken(), "qq").subscribe(subscriber);
                    break;
                case 3:
                    //微博
                    weiboLayout.setVisibility(View.GONE);
                    s = ((Api) apiService.getApi()).getBindList(null, user.getToken(), "weibo").subscribe(subscriber);
                    break;
                default:
                    s = ((Api) apiService.getApi()).getBindList(user.getYyuid(), null, null).subscribe( subscriber);
                    break;
            }
            addSubscription(s);
        }
    }

    @Click
    void qqLayout() {
        // The label text is the bind state: exactly "绑定" means unbound, so confirming binds; any
        // other text means confirming unbinds.
        showDialog(qqBindState.getText().toString().equals("绑定") ? BIND : UNBIND, 2);
    }

    @Click
    void weiboLayout() {
        showDialog(weiboBindState.getText().toString().equals("绑定") ? BIND : UNBIND, 3);
    }

    @Click
    void wechatLayout() {
        showDialog(wechatBindState.getText().toString().equals("绑定") ? BIND : UNBIND, 1);
    }

    public void showDialog(String op, final int socialType) {
        // op is stored before the dialog shows; confirming starts authorization for socialType,
        // and cancelling does nothing.
        this.op = op;
        String title, message;
        if (op.equals(BIND)) {
            title = "账号绑定";
            message = "确定进行账号绑定？";
        }else {
            title = "账号解绑";
            message = "确定进行账号解绑？";
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSocialClick(socialType);
                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }

    public void bind(@Nullable Long yyuid,String openid,String type, String op) {
        addSubscription(((Api) apiService.getApi()).bindAccount(yyuid,openid, type, op)
                .subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                    @Override
                    public void onDataResponse(HttpResponse<BaseEntity> response) {
                        if (response.Message != null) {
                            TextView tve;
                            // The type picks which label to update: "qq", "weixin", and any other
                            // value falls to the Weibo row.
                            if(type.equals("qq"))
                                tve = qqBindState;
                            else if(type.equals("weixin"))
                                tve = wechatBindState;
                            else
                                tve = weiboBindState;

                            // bind_succeed and has_bind mark the row bound and unbind_succeed
                            // marks it unbound. Any other message is shown as a toast, and a
                            // missing Message gives a network error toast.
                            if (response.Message.messageval.equals("bind_succeed"))
                                tve.setText("已绑定");
                            else if (response.Message.messageval.equals("unbind_succeed"))
                                tve.setText("绑定");
                            else if (response.Message.messageval.equals("has_bind"))
                                tve.setText("已绑定");
                            else ToastUtils.showToast(response.Message.messagestr);
                        } else {
                            ToastUtils.showToast("网络错误");
                        }
                    }
                }));
    }
}
