/*
 * Account record used for prefs, the Gson-serialized account history and the signed-in check; the
 * SerializedName keys fix the JSON field names.
 */
package com.duowan.bbs.login;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quadavan.library.BaseApplication;

public class LoginUser {
    @SerializedName("userId")
    private int userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userCookie")
    private String userCookie;
    @SerializedName("yyuid")
    private long yyuid;
    @SerializedName("token")
    private String token;

    public LoginUser() {
    }

    public LoginUser(int userId, String userName, String userCookie, long yyuid, String token) {
        this.userId = userId;
        this.userName = userName;
        this.userCookie = userCookie;
        this.yyuid = yyuid;
        this.token = token;
    }

    /**
     *  返回用户是否已经登陆标识
     *  生产环境下使用用户Id 做判断， 否则使用APP_UID判断
     */
    public boolean isLogin() {
        // In production, a positive userId means signed in. Otherwise the answer ignores this
        // object's fields and depends only on BaseApplication.APP_UID being non-empty and not "1",
        // so even an empty LoginUser can read as logged in.
        return BaseApplication.APP_PRODUCTION ? (userId > 0)
                : !(TextUtils.isEmpty(BaseApplication.APP_UID) || "1".equals(BaseApplication.APP_UID));
    }

    public int getUserId() {
        return userId;
    }
    public String getUserName() {
        return userName;
    }

    public String getUserCookie() {
        return userCookie;
    }

    public long getYyuid() {
        return yyuid;
    }

    public String getToken() {
        return token;
    }

    public String getCookie() {
        return userCookie;
    }

    /**
     * Changes the value returned by both getUserCookie and getCookie, since both read the same
     * field.
     */
    public void setCooke(String cooke) {
        userCookie = cooke;
    }

}
