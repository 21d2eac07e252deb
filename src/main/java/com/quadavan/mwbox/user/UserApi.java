/*
 * Handles user sign-in state: it saves login responses to preferences and WebView cookies, updates
 * the app-wide user globals, and logs the user in to the forum. Sign-in runs through refresh():
 * saveUserPrefs writes preferences and cookies, refreshPrefs copies the stored id, mini and token
 * into BaseApplication, then a LoginEvent is posted and the push token is bound. In production
 * builds, refresh also calls bbsVerifyToken. bbsVerifyToken may register a forum account and call
 * itself again before handing a LoginUser to LoginController. Request bodies are built on
 * createMap's device fields, and clear() undoes the signed-in state.
 */
package com.quadavan.mwbox.user;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginUser;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.util.Des;
import com.quadavan.library.util.DeviceUtils;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.chat.ChatMessageClient_;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.user.db.remote.AuthGuestResponse;
import com.quadavan.mwbox.user.db.remote.RegisterResponse;
import com.quadavan.mwbox.user.event.GuestLoginEvent;
import com.quadavan.mwbox.user.event.LoginEvent;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class UserApi {


    /**
     * The order matters: refreshPrefs must run after saveUserPrefs so that
     * BaseApplication.APP_TOKEN holds the new token before it is sent to bindPushToken.
     */
    private static void refresh(AuthGuestResponse response) {
        saveUserPrefs(response);
        refreshPrefs();
        EventBus.getDefault().post(new LoginEvent(true, response));
        // 绑定推送
        MApi api = (MApi) MApiService_.getInstance_(BaseApplication.app)
                .getApi();
        api.bindPushToken(BaseApplication.APP_TOKEN)
                .subscribe(new NothingSubscriberBase());

        // Forum verification uses the nested account's credentials when the response has one, and
        // falls back to the top-level yyuid, token and uid otherwise.
        if (BaseApplication.APP_PRODUCTION) {

            if (response.userAccount != null) {
                bbsVerifyToken(response.userAccount.yyuid, response.userAccount.token, response.userAccount.uid);
            } else {
                bbsVerifyToken(response.yyuid, response.token, response.uid);
            }
        }
    }

    /**
     * Checks the token against the forum API. Two messages count as success, verify_token_succeed
     * and user_need_activate, and both also need non-null Variables and Message.
     */
    public static void bbsVerifyToken(final long yyuid, final String token, final long uid) {
        Api api = ApiService_.getInstance_(MwBoxApplication.app).getApi();
        api.verifyToken(yyuid, token, uid, "1001", NetworkUtils.getFormHash())
                .subscribe(new BaseResponseDataSubscriber<com.duowan.bbs.login.db.AuthGuestResponse>() {
                    @Override
                    public void onDataResponse(HttpResponse<com.duowan.bbs.login.db.AuthGuestResponse> response) {
                        boolean isSuccess = (response.Variables != null && response.Message != null &&
                                ("verify_token_succeed".equals(response.Message.messageval) || "user_need_activate".equals(response.Message.messageval)));
                        if (isSuccess) {
                            // When activation is needed, the forum account is registered first.
                            // Once registration returns data, this method runs again with the same
                            // yyuid, token and uid, and that second pass should get the succeed
                            // message.
                            if ("user_need_activate".equals(response.Message.messageval)) {
                                MApi api = (MApi) MApiService_.getInstance_(BaseApplication.app)
                                        .getApi();
                                api.registerBBS(yyuid).subscribe(new com.quadavan.library.net.response.BaseResponseDataSubscriber<RegisterResponse>(){
                                    @Override
                                    public void onEnd() {
                                        super.onEnd();
                                    }

                                    @Override
                                    public void onDataResponse(RegisterResponse registerResponse) {
                                        bbsVerifyToken(yyuid, token, uid);
                                    }
                                });
                            } else {
                                // The forum cookie starts from the auth and saltkey values plus
                                // yyuid. The app identity (ouid, otoken, appid, os) and version
                                // fields are then added as semicolon-separated pairs.
                                String bbsCookie = StringUtils.getUserCookie(response.Variables.auth, response.Variables.saltkey, yyuid);
                                bbsCookie += ";ouid=" + uid + ";otoken=" + token + ";appid=1001;os=android";// 要增加一些信息
                                bbsCookie += ";appver=" + PackageUtils.getVersion(BaseApplication.app) + ";appvercode=" + PackageUtils.getVersionCode(BaseApplication.app);
                                LoginUser user = new LoginUser(response.Variables.member_uid, response.Variables.member_username, bbsCookie, yyuid, token);
                                if (user != null && user.isLogin())
                                    LoginController.getInstance().login(user);
                            }
                        } else {
                            // 登录失败
                            if(response.Message != null && response.Message.messagestr != null) {
                                ToastUtils.showToast(response.Message.messagestr);
                            } else {
                                ToastUtils.showToast("登录论坛失败");
                            }
                        }
                    }


                });
    }


    /**
     * Clears stored preferences and resets the global uid and token to the same fixed values that
     * guestLogin uses. It then logs out of the forum controller and stops the chat client.
     */
    public static void clear() {
        UserPrefs_ userPrefs_ = new UserPrefs_(BaseApplication.app);
        userPrefs_.clear();
        BaseApplication.APP_UID = "1";
        BaseApplication.APP_TOKEN = "lucifer_test_token";
        LoginController.getInstance().logout();
        ChatMessageClient_.getInstance_(BaseApplication.app).stop(BaseApplication.app);
    }

    public static void guestLogin() {
        BaseApplication.APP_UID = "1";
        BaseApplication.APP_TOKEN = "lucifer_test_token";
        EventBus.getDefault().post(new GuestLoginEvent());
    }

    /**
     * If Des.encode throws, the exception is only printed, and uidCode is still sent with a null
     * value. HashMap accepts null values.
     */
    public static void accessToken(Context context) {
        String encode_code = null;
        try {
            encode_code = Des.encode(BaseApplication.APP_UID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MApiService apiService = MApiService_.getInstance_(context);
        Map<String, String> map = createMap();
        map.put("uidCode", encode_code);
        MApi api = (MApi) apiService.getApi();
        api.authAccessToken(map).subscribe(new com.quadavan.library.net.response.BaseResponseDataSubscriber<AuthGuestResponse>() {
            @Override
            public void onDataResponse(AuthGuestResponse response) {
                refresh(response);
            }
        });

    }

    /**
     * Caller entries are copied over the device fields, so a caller key such as network replaces
     * the value from createMap.
     */
    public static void loginByThird(Context context, Map<String, String> _map) {
        MApiService apiService = MApiService_.getInstance_(context);
        Map<String, String> map = createMap();
        map.putAll(_map);
        MApi api = (MApi) apiService.getApi();
        api.loginByThird(map).subscribe(new com.quadavan.library.net.response.BaseResponseDataSubscriber<AuthGuestResponse>() {
            @Override
            public void onDataResponse(AuthGuestResponse response) {
                refresh(response);
            }
        });

        // appid is added only after the first request has been handed the map, and the same map
        // object then goes to the forum thirdLogin call.
        map.put("appid", "1001");
        Api api2 = ApiService_.getInstance_(MwBoxApplication.app)
                .getApi();
        api2.thirdLogin(map);

    }


    /**
     * Does the same save, refresh and event steps as refresh, but without push binding or forum
     * verification, and does nothing when response is null.
     */
    public static void login(AuthGuestResponse response) {
        if (response != null) {
            saveUserPrefs(response);
            refreshPrefs();
            EventBus.getDefault().post(new LoginEvent(true, response));
        }
    }

    public static void refreshPrefs() {
        Context context = BaseApplication.app;
        UserPrefs_ prefs = new UserPrefs_(context);
        // The numeric id is stored as a string, so an id of 42 becomes "42".
        BaseApplication.APP_UID = String.valueOf(prefs.id().get());
        BaseApplication.MINI = prefs.mini().get();
        BaseApplication.APP_TOKEN = prefs.token().get();
    }

    /**
     * Works in two cases. With a userAccount, stored values are cleared first and the full profile
     * is written. Without one, only the token, guest flag, yyuid and id from the top level are
     * written.
     */
    public static void saveUserPrefs(AuthGuestResponse response) {
        if (response != null) {
            String token = response.token;

            Context context = BaseApplication.app;
            UserPrefs_ prefs = new UserPrefs_(context);
            // The old token is read before any clearing, so a response without a token keeps the
            // previous one in both preferences and the otoken cookie.
            String oldToken = prefs.token().get();
            UserPrefs_.UserPrefsEditor_ editor_ = prefs.edit();
            long uid;
            if (response.userAccount != null) {
                prefs.clear();
                AuthGuestResponse.User user = response.userAccount;
                // Given an account token of null and a stored token "abc", token becomes "abc".
                token = user.token != null ? user.token : oldToken;
                uid = user.uid;
                editor_.token().put(token != null ? token : oldToken)
                        .guest().put(response.userAccount.guest)
                        .id().put(user.uid)
                        .yyuid().put(user.yyuid)
                        .mini().put(response.miniId)
                        .nick().put(user.nick)
                        .head().put(user.head)
                        .gender().put(user.gender)
                        .mySign().put(user.introduction)
                        .inRegion().put(user.inRegion)
                        .inCity().put(user.inCity)
                        .mobile().put(user.mobile)
                        .weiboId().put(user.weiboId)
                        .weiboNick().put(user.weiboNick)
                        .weixinId().put(user.weixinId)
                        .weixinNick().put(user.weixinNick)
                        .qqId().put(user.qqId)
                        .qqNick().put(user.qqNick);
            } else {
                uid = response.uid;
                editor_.token().put(token != null ? token : oldToken)
                        .guest().put(response.guest)
                        .yyuid().put(response.yyuid)
                        .id().put(uid);
            }
            editor_.apply();

            // CookieSyncManager must be created before getInstance() in the sync call below. The
            // final sync flushes the cookies that were just set.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            setCookie(cookieManager, "ouid", String.valueOf(uid));
            setCookie(cookieManager, "otoken", token);
            setCookie(cookieManager, "appid", BaseApplication.APP_ID);
            setCookie(cookieManager, "os", "android");
            setCookie(cookieManager, "device_token", DeviceUtils.deviceToken(context));
            setCookie(cookieManager, "appver", PackageUtils.getVersion(context));
            setCookie(cookieManager, "appvercode", String.valueOf(PackageUtils.getVersionCode(context)));
            CookieSyncManager.getInstance().sync();
        }
    }


    /**
     * Writes the same key=value pair to both cookie domains, so ouid=42 is set once for each
     * domain.
     */
    private static void setCookie(CookieManager cookieManager, String key, String value) {
        cookieManager.setCookie(".forum.example", String.format("%s=%s; domain=.forum.example", key, value));
        cookieManager.setCookie(".app.example", String.format("%s=%s; domain=.app.example", key, value));
    }

    /**
     * Builds a fresh map of device fields for every request. For example, release "7.0" with SDK
     * 24 gives an osVer of "7.0: 24".
     */
    public static Map<String, String> createMap() {
        Context context = BaseApplication.app;
        String mobile_no = DeviceUtils.uniqueId(context);
        Map<String, String> map = new HashMap<>();
        map.put("mobileSign", mobile_no);
        map.put("mobileBrand", Build.BRAND);
        map.put("mobileType", Build.MODEL);
        map.put("deviceToken", DeviceUtils.deviceToken(context));
        map.put("osVer", String.format("%s: %s", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        map.put("network", NetworkUtils.getType());
        return map;
    }

}
