/*
 * Starts third-party login and turns a WeChat authorization code into user details. authorize
 * opens the WeChat client with a SendAuth request. The page later passes the result to auth, which
 * runs two HTTP GETs on an AsyncTask: first exchanging the code for an access token and openid,
 * then fetching the user profile. auth delivers either a Bundle or an exception on the main
 * thread. Only type 1 is carried through by authorize and auth; other types are cancelled or
 * reported as errors.
 */
package com.duowan.bbs.login.support.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.duowan.social.Social;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 第三方登录。类型：1 微信，2 QQ，3 新浪微博，4 微信朋友圈，5 QQ空间。
 * 只有微信的 SDK 打包在应用里；QQ 和微博的 SDK 没有，isSupport 对它们返回 false。
 * 微信授权的结果由 wxapi.WXEntryActivity 以 WeixinEvent 发出，页面收到后调用 auth 换取用户信息。
 */
public class SocialController {

    public interface SocialListener {
        /**
         * values：social_type、access_token、thirdUid、unionId、name、portrait。
         */
        void onComplete(Bundle values);

        void onError(Exception e);

        void onCancel();
    }

    private static final String WEIXIN_APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String WEIXIN_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    private static final String WEIXIN_USER_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
    // 支持分享到朋友圈的最低微信版本
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    private IWXAPI wxApi;
    private SocialListener listener;

    public SocialController(Activity activity, SocialListener listener) {
        this.listener = listener;
        // The IWXAPI instance is created once per controller and is reused by isSupport, authorize
        // and onDestory.
        this.wxApi = WXAPIFactory.createWXAPI(activity, Social.WX.APP_KEY, false);
    }

    public boolean isSupport(Activity activity, int type) {
        switch (type) {
            case 1:
                return wxApi.isWXAppInstalled();
            case 4:
                return wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
            default:
                // Every other type, including 2, 3 and 5, is reported as unsupported.
                return false;
        }
    }

    /**
     * 打开第三方客户端授权。微信的 state 以包名结尾，WXEntryActivity 据此校验回调。
     */
    public void authorize(Activity activity, int type) {
        if (type == 1) {
            // The app is registered with the client before every request.
            wxApi.registerApp(Social.WX.APP_KEY);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login_" + activity.getPackageName();
            wxApi.sendReq(req);
        } else if (listener != null) {
            // Every type other than 1 ends at once with onCancel. This includes type 4, even
            // though isSupport can report it as supported.
            listener.onCancel();
        }
    }

    /**
     * 用授权结果换取 token 和用户信息，在后台请求，结果在主线程回调 listener。
     * values 带 "code" 表示授权成功，带 "ex" 表示校验失败。
     */
    public void auth(Activity activity, final int type, Bundle values, final SocialListener listener) {
        // The callback goes to the listener passed to this method, not the field, so onDestory
        // clearing the field does not stop this callback.
        if (listener == null) {
            return;
        }
        final String code = values == null ? null : values.getString("code");
        // Non-WeChat types and missing codes fail at once on the calling thread. The error uses
        // the "ex" message when present and a default message otherwise.
        if (type != 1 || code == null) {
            String ex = values == null ? null : values.getString("ex");
            listener.onError(new Exception(ex != null ? ex : "授权失败"));
            return;
        }
        // The task returns either a Bundle or the caught exception, and onPostExecute tells them
        // apart by type.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    JSONObject token = getJson(String.format(WEIXIN_TOKEN_URL,
                            encode(Social.WX.APP_KEY), encode(WEIXIN_APP_SECRET), encode(code)));
                    // getString throws if the key is missing; that exception becomes the task's
                    // error result.
                    String accessToken = token.getString("access_token");
                    String openid = token.getString("openid");
                    JSONObject user = getJson(String.format(WEIXIN_USER_URL, encode(accessToken), encode(openid)));
                    Bundle result = new Bundle();
                    result.putString("social_type", String.valueOf(type));
                    result.putString("access_token", accessToken);
                    result.putString("thirdUid", openid);
                    // unionId prefers the profile's unionid, then falls back to the token
                    // response's unionid, then to the empty string. Name and portrait also default
                    // to empty.
                    result.putString("unionId", user.optString("unionid", token.optString("unionid", "")));
                    result.putString("name", user.optString("nickname", ""));
                    result.putString("portrait", user.optString("headimgurl", ""));
                    return result;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Bundle) {
                    listener.onComplete((Bundle) result);
                } else {
                    listener.onError((Exception) result);
                }
            }
        }.execute();
    }

    /**
     * QQ 和微博的授权结果从这里返回；它们的 SDK 没有打包，没有需要处理的。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onDestory() {
        // Releases the client link and clears the listener field, so a later authorize call for a
        // non-WeChat type no longer calls onCancel.
        wxApi.detach();
        listener = null;
    }

    private static String encode(String value) throws IOException {
        // Each value is URL-encoded as UTF-8 before it goes into the query string, so characters
        // such as & or = in a code or token don't split the parameters.
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * GET 一个微信接口，返回 JSON；带 errcode 的应答作为异常抛出。
     */
    private static JSONObject getJson(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read timeouts of 10 seconds bound each request. A timeout throws, and the
        // exception becomes the task's error result.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // getInputStream throws for HTTP error statuses, so only successful bodies are parsed.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The whole body is buffered and decoded as UTF-8 before parsing.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // A response with a non-zero errcode becomes an exception whose message includes the
            // code in parentheses followed by errmsg. A missing errcode, or 0, passes through as
            // success.
            if (json.has("errcode") && json.optInt("errcode") != 0) {
                throw new Exception("微信授权失败!(" + json.optInt("errcode") + ")" + json.optString("errmsg"));
            }
            return json;
        } finally {
            connection.disconnect();
        }
    }
}
