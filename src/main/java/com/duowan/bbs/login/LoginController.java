/*
 * Keeps the signed-in account across app restarts: the user's id, name, cookie, yyuid and token
 * live in a private SharedPreferences file, and a JSON list of earlier accounts is stored beside
 * them. init builds the single instance. Its constructor reloads the stored user, pushes that
 * user's cookie into both the WebView cookie store and the process-wide java.net cookie handler,
 * then publishes the user through LoginStatus. login and logout repeat the same sequence of
 * persist, sync cookies and publish, so the stored record, both cookie stores and LoginStatus stay
 * in step. BaseApplication.cookie is kept equal to the stored cookie string.
 */
package com.duowan.bbs.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.duowan.bbs.URLs;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.StringUtils;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 负责管理用户的登陆，注销工作
 * 一旦用户登陆，保存用户信息，以及用户cookie，并设置CookieManager
 */
public class LoginController {
    private static final String LOGIN_PREFS = "login";
    private static final String USER_ID = "userId";
    private static final String USER_NAME = "userName";
    private static final String USER_COOKIE = "userCookie";
    private static final String YY_UID = "yyuid";
    private static final String TOKEN = "token";
    private static final String ACCOUNT_LIST = "accountList";
    private static final String SHORTCUT_LOGIN_TIME = "shortcut_login_time";
    private static final String THIRD_PLATFORM = "thirdPlatform";

    /**
     * One shared Gson instance reads and writes the account list; the SerializedName keys on
     * LoginUser fix the JSON field names.
     */
    private static final Gson GSON = new Gson();

    private static LoginController sInstance;

    /**
     * Must run before getInstance is used, because getInstance returns null until then. Later
     * calls keep the first instance and ignore the new context.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new LoginController(context);
        }
    }

    public static LoginController getInstance() {
        return sInstance;
    }

    /**
     * Installing this manager as the default CookieHandler when the class loads makes
     * HttpURLConnection requests in the process send the cookies that syncSessionCookie stores in
     * it.
     */
    private static CookieManager sCookieManager = new CookieManager();
    static {
        CookieHandler.setDefault(sCookieManager);
    }

    private SharedPreferences mPrefs;
    private Context mContext;

    /**
     * The load, sync, publish order matters: LoginStatus listeners get the change event only after
     * the cookie stores already hold the restored session.
     */
    private LoginController(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);

        LoginUser user = loadLoginInfo();
        syncSessionCookie(user);
        LoginStatus.setLoginUser(user);
    }

    /**
     * Same persist, sync, publish order as the constructor. The history is updated by userId, so
     * it keeps one entry per id.
     */
    public void login(LoginUser user) {
        saveLoginInfo(user);
        insertIntoAccountList(user);

        syncSessionCookie(user);
        LoginStatus.setLoginUser(user);
    }

    public void logout() {

        final LoginUser currentUser = LoginStatus.getLoginUser();

        // Returns early when nobody is signed in, leaving prefs, history and cookies untouched.
        if (!currentUser.isLogin()) {
            return;
        }

        clearLoginInfo();

        // Only the current user's id is removed from the history; other remembered accounts stay.
        deleteFromAccountList(new HashSet<Integer>() {
            {
                add(currentUser.getUserId());
            }
        });

        // An empty LoginUser has userId 0, so in production builds it reads as logged out, and
        // syncSessionCookie then only clears both cookie stores.
        LoginUser user = new LoginUser();
        syncSessionCookie(user);

        LoginStatus.setLoginUser(user);
        BaseApplication.cookie = "";
    }

    /** 保存登陆用户的信息 */
    private void saveLoginInfo(LoginUser user) {
        int userId = user.getUserId();
        String userName = user.getUserName();
        String userCookie = user.getUserCookie();
        long yyuid = user.getYyuid();
        String token = user.getToken();

        // apply writes asynchronously, but BaseApplication.cookie is set right away, so in-memory
        // readers see the new cookie at once.
        BaseApplication.cookie = userCookie;
        mPrefs.edit()
                .putInt(USER_ID, userId)
                .putString(USER_NAME, userName)
                .putString(USER_COOKIE, userCookie)
                .putLong(YY_UID, yyuid)
                .putString(TOKEN, token)
                .apply();
    }

    /** 读取登陆用户的信息 */
    private LoginUser loadLoginInfo() {
        // The defaults (0 and empty strings) yield a user that production builds treat as logged
        // out when nothing was saved.
        int userId = mPrefs.getInt(USER_ID, 0);
        String userName = mPrefs.getString(USER_NAME, "");
        String userCookie = mPrefs.getString(USER_COOKIE, "");
        long yyuid = mPrefs.getLong(YY_UID, 0);
        String token = mPrefs.getString(TOKEN, "");
        BaseApplication.cookie = userCookie;
        return new LoginUser(userId, userName, userCookie, yyuid, token);
    }


    public void savePlatform(String platform) {
        mPrefs.edit()
            .putString(THIRD_PLATFORM, platform)
            .apply();
    }
    /** 获取三方平台 */
    public String getPlatform() {
        // Returns the value saved by savePlatform, or the default "4" when nothing was saved.
        return mPrefs.getString(THIRD_PLATFORM, "4");

    }

    /** 清除登陆用户信息 */
    private void clearLoginInfo() {
        // Removes the session keys plus SHORTCUT_LOGIN_TIME; THIRD_PLATFORM and the account
        // history are kept across logout.
        mPrefs.edit()
                .remove(USER_ID)
                .remove(USER_NAME)
                .remove(USER_COOKIE)
                .remove(YY_UID)
                .remove(TOKEN)
                .remove(SHORTCUT_LOGIN_TIME)
                .apply();
    }

    /** 插入用户信息到历史登陆用户中 */
    private void insertIntoAccountList(LoginUser user) {
        // loadAccountList returns null when nothing is stored or the JSON fails to parse, so the
        // method starts from an empty list.
        ArrayList<LoginUser> accountList = loadAccountList();
        if (accountList == null) {
            accountList = new ArrayList<>();
        }

        // 已经在列表中则更新， 否则新增
        for (int i = 0; i < accountList.size(); i++) {
            LoginUser item = accountList.get(i);
            if (item.getUserId() == user.getUserId()) {
                // Replacing in place keeps the account's original position in the history.
                accountList.set(i, user);
                saveAccountList(accountList);
                return;
            }
        }

        accountList.add(user);
        saveAccountList(accountList);
    }
    
    /** 删除指定用户id的的用户列表 */
    public void deleteFromAccountList(HashSet<Integer> newHashSet) {
        if (newHashSet == null || newHashSet.size() ==0) {
            return;
        }
        
        ArrayList<LoginUser> accountList = loadAccountList();
        if (accountList == null || accountList.size() == 0) {
            return;
        }
        
        boolean changed = false;
        // Walking from the end lets remove(i) run without skipping items. For example, with ids
        // [5,7,7] and the set {7}, index 2 and then index 1 are removed, and 5 stays.
        for (int i = accountList.size() - 1; i >= 0; i--) {
            LoginUser item = accountList.get(i);
            if (newHashSet.contains(item.getUserId())) {
                accountList.remove(i);
                changed = true;
            }
        }
        // Writes back only when at least one entry was removed.
        if (changed) {
            saveAccountList(accountList);
        }
    }
    
    public void deleteAllAccountList() {
    
       ArrayList<LoginUser> accountList = loadAccountList();
       if (accountList == null || accountList.size() == 0) {
            return;
        }
       
       // Saving an empty list removes the ACCOUNT_LIST key altogether.
       accountList.clear();
       saveAccountList(accountList);
    }

    /** 返回保存到本地的所有登陆用户信息 */
    public ArrayList<LoginUser> loadAccountList() {
        String data = mPrefs.getString(ACCOUNT_LIST, null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            // The anonymous TypeToken subclass keeps the generic ArrayList<LoginUser> type, so
            // Gson builds LoginUser objects rather than maps.
            return GSON.fromJson(data, new TypeToken<ArrayList<LoginUser>>(){}.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** 更新用户信息 */
    private void updateAccountCookie(long yyuid, String cooke) {
        // Only the first account with a matching yyuid is updated, and the list is written back
        // even when none matched.
        ArrayList<LoginUser> accountList = loadAccountList();
        if (accountList == null || accountList.size() == 0) {
            return;
        }
        for (int i = 0; i < accountList.size(); i++) {
            if (accountList.get(i).getYyuid() == yyuid) {
                accountList.get(i).setCooke(cooke);
                break;
            }
        }
        saveAccountList(accountList);
    }

    /** 保存登陆用户信息到硬盘 */
    private void saveAccountList(ArrayList<LoginUser> accountList) {
        // A null or empty list deletes the key instead of storing an empty JSON array, which is
        // why loadAccountList callers must handle null.
        if (accountList != null && accountList.size() > 0) {
            mPrefs.edit()
                    .putString(ACCOUNT_LIST, GSON.toJson(accountList))
                    .apply();
        } else {
            mPrefs.edit()
                    .remove(ACCOUNT_LIST)
                    .apply();
        }
    }

    /** 将当前用户的cookie 插入到CookieManager中 */
    private void syncSessionCookie(LoginUser user) {
        // 重置
        CookieSyncManager.createInstance(mContext);
        // Both cookie stores are wiped on every call, so switching users never leaves the previous
        // account's cookies behind.
        final android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        sCookieManager.getCookieStore().removeAll();

        if (user.isLogin()) {

            // 将服务器分发的cookie同步给系统的 CookieManager和 sCookieManager
            ArrayList<String> domains = new ArrayList<>(Arrays.asList(".duowan.com", ".dallevex.com", ".duowan.cn"));
            // The same parsed cookie strings go to each of the three hosts in the WebView store,
            // and to the java.net manager as a Set-Cookie header under the API host URI.
            List<String> coos = StringUtils.getSetCookie(user.getCookie(), domains);
            for (String coo: coos) {
                cookieManager.setCookie("duowan.com", coo);
                cookieManager.setCookie("duowan.cn", coo);
                cookieManager.setCookie("dallevex.com", coo);
            }
            try {
                final HashMap<String, List<String>> map = new HashMap<>();
                map.put("Set-Cookie", coos);
                // put can throw IOException; the exception is printed, and the WebView cookies set
                // above stay in place.
                sCookieManager.put(URI.create(URLs.URL_API_HOST), map);
            } catch (IOException e) {
                System.out.print(e.toString());
            }
        }

        // Before API 21, WebView cookies are persisted through CookieSyncManager.sync; newer
        // versions use CookieManager.flush.
        if (Build.VERSION.SDK_INT < 21) CookieSyncManager.getInstance().sync();
        else android.webkit.CookieManager.getInstance().flush();
    }

}
