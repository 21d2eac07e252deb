/*
 * Drives account login through the login SDK using one shared instance. init registers that
 * instance as the SDK's event watcher when the SDK reports success. The login, SMS and
 * captcha-refresh calls each tag their request with a fresh timestamp context. onEvent passes on
 * only login events whose context equals the most recent one. It forwards them to the stored
 * listener as success, need-further-verification or error. A new request replaces the context, so
 * replies to earlier requests are ignored.
 */
package com.duowan.bbs.login;

import android.content.Context;
import android.util.Log;

import com.yy.udbauth.AuthEvent.AuthBaseEvent;
import com.yy.udbauth.AuthEvent.LoginEvent;
import com.yy.udbauth.AuthRequest;
import com.yy.udbauth.AuthSDK;
import com.yy.udbloginsdk.EventWatcher;
import com.yy.udbloginsdk.LoginSDK;

/**
 * UDB登录管理
 */
public class LoginUDB2 implements EventWatcher {
    /**
     * Created lazily on the first getDefault call and reused afterwards.
     */
    private static LoginUDB2 loginUDB2; //单例


    /**
     * 初始化UDB需要的APPID
     */
    public final static String YY_APP_ID = "YOUR_YY_APP_ID";

    /**
     * 初始化UDB需要的APPKEY
     */
    public final static String YY_APP_KEY = "YOUR_YY_APP_KEY";

    /**
     * 获取实例对象
     *
     * @return 登录管理 实例对象
     */
    public static LoginUDB2 getDefault() {
        if (loginUDB2 == null) {
            loginUDB2 = new LoginUDB2();
        }
        return loginUDB2;
    }

    /**
     * 初始化UDB
     *
     * @param context
     */
    public void init(Context context) {
        // A result of 0 means success, and only then is this object added as a watcher. After a
        // failed init it is not registered for events.
        int initRes = LoginSDK.instance().init(context, YY_APP_ID, YY_APP_KEY);
        if (initRes == 0) {
            LoginSDK.instance().addEventWatcher(this);
            Log.v("===", "初始化UDB成功");
        } else {
            Log.v("===", "初始化UDB失败");
        }
    }

    /**
     * 登录请求
     *
     * @param username            用户名
     * @param passwd              密码
     * @param strategy            登录策略
     * @param verify              验证码
     * @param loginListener 监听
     */
    public boolean sendAuthRequest(String username, String passwd, int strategy, String verify, LoginListener loginListener) {
        // Each call replaces the listener used by onEvent. The password leaves as a SHA-1 digest
        // from AuthSDK, never as plain text. The context is the current millisecond time written
        // as decimal digits.
        this.loginListener = loginListener;
        String encPasswd = AuthSDK.getPasswdSha1(passwd);
        mRequestContext = Long.toString(System.currentTimeMillis());
        AuthRequest.LoginReq auth = new AuthRequest.LoginReq(username, encPasswd, strategy, verify, mRequestContext);
        // true only when sendRequest returns 0. The login outcome itself arrives later through
        // onEvent.
        int ret = LoginSDK.instance().sendRequest(auth);
        if (ret != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 发送短信请求
     *
     * @param smsEncKey
     * @param verify
     */
    public boolean sendSmsRequest(String smsEncKey, String verify) {
        // This also replaces mRequestContext, so onEvent then drops a reply that still carries an
        // earlier login's context.
        mRequestContext = Long.toString(System.currentTimeMillis());
        AuthRequest.SendSmsReq sendSmsReq = new AuthRequest.SendSmsReq(smsEncKey, 8, verify, mRequestContext);
        int ret = LoginSDK.instance().sendRequest(sendSmsReq);
        if (ret != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 刷新验证码
     *
     * @param codeEncKey
     */
    public boolean refreshPicRequest(String codeEncKey) {
        // Like the other requests, this overwrites the context that onEvent matches replies
        // against.
        mRequestContext = Long.toString(System.currentTimeMillis());
        AuthRequest.RefreshPicReq refreshPicReq = new AuthRequest.RefreshPicReq(codeEncKey, mRequestContext);
        int ret = LoginSDK.instance().sendRequest(refreshPicReq);
        if (ret != 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onEvent(AuthBaseEvent msgBase) {
        // Event handling is serialised on this instance.
        synchronized (this) {
            if (msgBase instanceof LoginEvent) {
                LoginEvent et = (LoginEvent) msgBase;

                // Events with a different context are ignored, and so are all events before the
                // first request, while mRequestContext is still null.
                if (mRequestContext != null && mRequestContext.equals(et.context)) {
                    // On success the uid text is parsed to a long. The web token is fetched from
                    // the SDK at that moment.
                    if (et.uiAction == 0) { // 成功
                        if (loginListener != null) {
                            loginListener.onSuccess(Long.parseLong(et.uid), LoginSDK.instance().getWebToken());
                        }
                    } else if (et.uiAction == 2) { // 需要下一步验证
                        if (loginListener != null) {
                            loginListener.needNextVerify(et);
                        }
                    } else if (et.uiAction == 3) {// 凭证失效
                        loginListener.onError("凭证失效，请重新登录");
                    } else {// 失败
                        loginListener.onError(et.description);
                    }
                }
            }
        }
    }

    /**
     * Callback supplied to sendAuthRequest, receiving exactly one of the three outcomes per
     * matched event.
     */
    public interface LoginListener {
        public void onSuccess(long uid, String token);

        public void needNextVerify(LoginEvent et);

        public void onError(String msg);
    }

    private LoginListener loginListener;

    /**
     * Context of the latest request sent; compared with each event's context.
     */
    private String mRequestContext;


}
