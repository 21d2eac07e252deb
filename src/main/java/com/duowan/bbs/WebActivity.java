/*
 * Hosts a web page in an AgentWeb view inside a toolbar activity and exposes a HostApp JavaScript
 * bridge that lets pages open intents or new screens, show toasts, dialogs and progress, read
 * device, user and network data, and start shares. Setup runs once in init after views are bound:
 * it sets the title, builds the web view, registers the bridge unless isNoScript is set, and loads
 * the favorite state of a tool. Most bridge methods first pass checkDomain, which tests pageUrl as
 * kept current by onPageStarted, and most then hop to the UI thread. Answers reach the page
 * through callback, which loads a javascript: URL calling a function the page named.
 */
package com.duowan.bbs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.common.BBSApi;
import com.duowan.bbs.common.base.WanHeBaseResponseSubscriber;
import com.duowan.bbs.common.base.WanheApi;
import com.duowan.bbs.common.base.WanheApiService;
import com.duowan.bbs.common.util.ADIntentUtils;
import com.duowan.bbs.common.util.ShareUtils;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.duowan.bbs.login.support.widget.SocialController;
import com.duowan.bbs.tool.db.ToolStatusRsp;
import com.duowan.bbs.tool.event.UpdateToolEvent;
import com.duowan.social.ShareBase;
import com.duowan.social.ShareObject;
import com.google.gson.Gson;
import com.just.library.AgentWeb;
import com.just.library.ChromeClientCallbackManager;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.util.DeviceUtils;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(resName = "activity_web")
public class WebActivity extends ToolbarBaseActivity {

    /**
     * Parent layout the AgentWeb view is attached to, filling it in both directions.
     */
    @ViewById LinearLayout container;

    @ViewById TextView favorites;

    @ViewById TextView close;

    /**
     * Set to true just before the bridge sends the user to another screen and cleared at the end
     * of every onResume; kept across activity recreation by the instance-state annotation.
     */
    @InstanceState
    protected boolean needOnResume;

    /**
     * When true the close button is shown so a stack of nested web screens can be left in one tap;
     * openUrl sets it on every page it opens.
     */
    @Extra boolean isClose;

    @Extra boolean isNoScript;

    @Extra String title;

    /**
     * Tool whose favorite state the favorites button controls; zero or below hides the button.
     */
    @Extra int toolId;
    /**
     * Last isCollect value from the server, where 1 means saved; it decides whether a tap sends
     * "del" or "add".
     */
    private int curStatus;

    @Bean WanheApiService apiService;

    AgentWeb mAgentWeb;
    @Extra String url;
    /** The page shown, set on the UI thread as each page starts; the bridge's thread reads it. */
    private volatile String pageUrl;

    /**
     * Uses the page's own title only when no title extra was passed, so an explicit title is never
     * overwritten.
     */
    private ChromeClientCallbackManager.ReceivedTitleCallback mCallback = new ChromeClientCallbackManager.ReceivedTitleCallback() {
        @Override
        public void onReceivedTitle(WebView view, String pTitle) {
            if (StringUtils.isEmpty(title)) {
                setTitleName(pTitle);
            }
        }
    };

    @AfterViews
    void init() {
        if (!TextUtils.isEmpty(title)) {
            setTitleName(title);
        }

        if (isClose) {
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
        }

        // Reads the cookies the default CookieHandler would send to the API host; this only logs
        // them and changes nothing the web view sends.
        Map<String, List<String>> req_headers = new HashMap<String, List<String>>();
        try {

            Map<String, List<String>> stringListMap = new HashMap<>();
            // Throws NullPointerException if no default CookieHandler is installed, since the
            // result of getDefault is used directly.
            stringListMap = CookieHandler.getDefault().get(URI.create(URLs.URL_API_HOST), req_headers);
            for (String name: stringListMap.keySet()) {
                List<String> value = stringListMap.get(name);
                // Cookie values are session secrets, so only the header and count are logged.
                Log.i("WebCookie", "cookie header: " + name + ", values: " + value.size());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // One instance serves every navigation of this page, so it is built once and captured by
        // the WebViewClient.
        final ADIntentUtils utils = new ADIntentUtils(getActivity());
        // Seeds pageUrl before loading so bridge calls that arrive before the first onPageStarted
        // are checked against the requested URL.
        pageUrl = url;

        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setIndicatorColor(getResources().getColor(R.color.colorPrimary))
                .setReceivedTitleCallback(mCallback)
                .setSecutityType(AgentWeb.SecurityType.strict)
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links the app can open itself are consumed here; any other link falls
                        // through to the default handling.
                        boolean overrideByApp = utils.shouldOverrideUrlLoadingByApp(view, url);
                        return overrideByApp ? true : super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Updated before super runs so bridge calls made by the new page are
                        // checked against its own address, not the previous one.
                        pageUrl = url;
                        super.onPageStarted(view, url, favicon);
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url);
        // Pages opened with isNoScript get no HostApp object, so none of the bridge methods below
        // can be reached from them.
        if (!isNoScript)
            mAgentWeb.getJsInterfaceHolder().addJavaObject("HostApp", new AppJavascriptInterface());
        // Replaces the whole user agent string, so pages see only this fixed value and not the
        // WebView default.
        mAgentWeb.getAgentWebSettings().getWebSettings().setUserAgentString("DuowanBbs_Android");
        mAgentWeb.getAgentWebSettings().getWebSettings().setDisplayZoomControls(false);
        mAgentWeb.getAgentWebSettings().getWebSettings().setSupportZoom(true);
        mAgentWeb.getAgentWebSettings().getWebSettings().setBuiltInZoomControls(true);
        initTooleFavor();
    }

    /**
     * Shows or hides the favorites button and, for a logged-in user, loads whether the tool is
     * saved. A logged-out user sees the button with whatever text the layout gives it until login
     * triggers this again.
     */
    private void initTooleFavor() {
        if (this.toolId > 0) {
            if (BBSApi.isLogin()) {
                // The "info" request only reads state; the subscription is registered with the
                // activity so it can be tied to the activity lifetime.
                addSubscription(((WanheApi)apiService.getApi()).toolOp(Integer.parseInt(BaseApplication.APP_UID), toolId, "info").subscribe(new WanHeBaseResponseSubscriber<ToolStatusRsp>() {
                    @Override
                    public void onDataResponse(ToolStatusRsp data) {
                        favorites.setVisibility(View.VISIBLE);
                        updateFavorView(data.data.isCollect);
                    }
                }));
            } else {
                favorites.setVisibility(View.VISIBLE);
            }

        } else {
            favorites.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps curStatus and the button in step: 1 shows the saved label with the selected state, any
     * other value shows the plain label.
     */
    private void updateFavorView(int isCollect) {
        this.curStatus = isCollect;
        if (curStatus == 1) {
            favorites.setText("已收藏");
            favorites.setSelected(true);
        } else {
            favorites.setText("收藏");
            favorites.setSelected(false);
        }
    }

    /**
     * Toggles the saved state: with curStatus 1 it sends "del", otherwise "add", then shows the
     * label the server returns. Logged-out users are sent to login instead.
     */
    @Click
    void favorites(){
        if (BBSApi.isLogin()) {
            ((WanheApi)apiService.getApi()).toolOp(Integer.parseInt(BaseApplication.APP_UID), toolId, curStatus == 1 ? "del" : "add").subscribe(new WanHeBaseResponseSubscriber<ToolStatusRsp>() {
                @Override
                public void onDataResponse(ToolStatusRsp data) {
                    if (data.data.isCollect == 1) {
                        ToastUtils.showToast("收藏成功");
                    } else {
                        ToastUtils.showToast("取消收藏成功");
                    }
                    updateFavorView(data.data.isCollect);
                    // Tells other screens that the tool list changed so they can refresh.
                    EventBus.getDefault().post(new UpdateToolEvent());
                }
            });
        } else {
            BBSApi.toLogin(WebActivity.this);
        }
    }

    /**
     * Runs on the main thread under EventBus naming rules; it reloads the favorite state after a
     * login but does nothing on logout.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        if (event.loginUser.isLogin()) {
            initTooleFavor();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb consumes the key first, for example a back press it can handle with its own
        // history.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
            // Lets the page react to the return: if it defines a global onResume, that object is
            // dispatched on document as an event.
            mAgentWeb.getLoader().loadUrl("javascript:window.onResume && document.dispatchEvent(onResume);");
        }
        super.onResume();
        needOnResume = false;
    }

    @Override
    protected void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first and only leaves the activity when there is
        // nothing left to go back to.
        boolean isback = mAgentWeb.back();
        if (!isback) {
            super.onBackPressed();
        }
    }

    @Click
    void close(){
       finish();
    }

    private String shareTitle;
    private String shareLink;
    private String shareDesc;
    private String shareImgUrl;

    /**
     * Builds a normal share from the given fields and hands it to ShareUtils. The type is an index
     * into the table below, so a value outside 0 to 5 throws ArrayIndexOutOfBoundsException on the
     * UI thread.
     */
    private void showShareDialog(int type, String title, String link, String desc, String imgUrl) {
        ShareBase shareBase = new ShareBase();
        shareBase.title = title;
        shareBase.content = desc;
        shareBase.url = link;
        shareBase.cover = imgUrl;
        // Maps the page's share index to the social SDK's type.
        shareBase.socialType = new int[]{1, 4, 3, 2, 5, 0}[type];
        shareBase.shareType = ShareObject.ShareType.Normal;
        ShareUtils.openShare(shareBase);
    }

    /**
     * Calls a page function named by the page. A null value sends nothing. A JSONObject becomes
     * its JSON text, a String is wrapped in single quotes, and an Object array is joined with
     * commas with its strings quoted, so {"a", 2} gives fn('a', 2). Anything else uses toString,
     * so true gives fn(true) and an ArrayList of 0 and 2 gives fn([0, 2]).
     */
    private void callback(String function, Object jsonObject) {
        if (jsonObject != null) {
            String data = "";
            if (jsonObject instanceof JSONObject) {
                data = ((JSONObject) jsonObject).toString();
            } else if (jsonObject instanceof Object[]) {
                Object[] objs = (Object[]) jsonObject;
                for (int i = 0; i < objs.length; i++) {
                    Object item = objs[i];
                    if (i != 0) data += ", ";
                    if (item instanceof String) {
                        data += "'"+item.toString()+"'";
                    } else {
                        data += item.toString();
                    }
                }
            } else if (jsonObject instanceof String) {
                data = "'" + jsonObject.toString() + "'";
            } else {
                data = jsonObject.toString();
            }
            String js = String.format("javascript:%s(%s)", function, data);
            if (mAgentWeb != null) {
                mAgentWeb.getLoader().loadUrl(js);
            }
        }
    }

    /**
     * Object bound as HostApp. WebView calls its methods on a background thread, which is why each
     * one that touches views posts its work with runOnUiThread.
     */
    final class AppJavascriptInterface {

        @JavascriptInterface
        public void to(final String uri) {

        }

        /**
         * Opens an intent URI from the page. The BROWSABLE category and the cleared component and
         * selector mean only activities that accept browsable implicit intents can be reached.
         * Parse errors and missing targets are only logged.
         */
        @JavascriptInterface
        public void toUri(final String uri) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        needOnResume = true;
                        try {
                            Intent intent = Intent.parseUri(uri, 0);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Opens the URL in a new WebActivity with the given title and a close button. The new
         * screen gets no toolId, so its favorites button is hidden.
         */
        @JavascriptInterface
        public void openUrl(final String url, final String title, final boolean needTopBar) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        needOnResume = true;
                        WebActivity_.intent(WebActivity.this).url(url).isClose(true).title(title).start();
                    }
                });
            }
        }

        /**
         * Same result as the three-argument form; overloads let pages pass either argument count.
         */
        @JavascriptInterface
        public void openUrl(final String url, final String title, final boolean needTopBar,
                            final boolean hideMenuButton) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        needOnResume = true;
                        WebActivity_.intent(WebActivity.this).url(url).isClose(true).title(title).start();
                    }
                });
            }
        }

        /**
         * Copies the text and confirms with a toast.
         */
        @JavascriptInterface
        public void copy(final String text) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(text);
                        ToastUtils.showToast("复制成功");
                    }
                });
            }
        }

        /**
         * Goes back one page in this web view's history and never leaves the activity.
         */
        @JavascriptInterface
        public void historyBack() {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAgentWeb.back();
                    }
                });
            }
        }

        /**
         * Sets RESULT_OK before finishing so a caller that started this screen for a result sees
         * success.
         */
        @JavascriptInterface
        public void closeWebview() {
            if (checkDomain()) {
                WebActivity.this.setResult(Activity.RESULT_OK);
                WebActivity.this.finish();
            }
        }

        /**
         * Overrides the toolbar title for the current screen.
         */
        @JavascriptInterface
        public void setTitle(final String title) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebActivity.this.setTitleName(title);
                    }
                });
            }
        }


        /**
         * Shows the activity's progress dialog with the given text until hideLoading is called.
         */
        @JavascriptInterface
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void showLoading(final String txt) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(txt);
                    }
                });
            }
        }

        /**
         * Shows the same progress dialog as the one-argument form.
         */
        @JavascriptInterface
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void showLoading(final String txt, final String timeout, final boolean cancelable) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(txt);

                    }
                });
            }
        }

        /**
         * Dismisses the dialog opened by showLoading.
         */
        @JavascriptInterface
        public void hideLoading() {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }
        }

        /**
         * Shows a toast; timeout is read as the Android duration constant, so "1" gives a long
         * toast and "0", empty or non-numeric text such as "abc" gives a short one. Empty text
         * shows nothing.
         */
        @JavascriptInterface
        public void showTip(final String txt, final String timeout) {
            if (!checkDomain()) return;
            if (TextUtils.isEmpty(txt)) return;

            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int duration = 0;
                    try {
                        duration = Integer.parseInt(timeout);
                    } catch (NumberFormatException e) {
                    }
                    Toast.makeText(getApplicationContext(), txt, duration).show();
                }
            });
        }

        @JavascriptInterface
        @SuppressLint("NewApi")
        public void showDialog(final String txt) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog built for a finishing or destroyed activity cannot attach a
                        // window; isDestroyed only exists from API 17, hence the version test.
                        if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
                            new AlertDialog.Builder(getActivity()).setMessage(txt)
                                    .setPositiveButton("确定", null).show();
                        }
                    }
                });
            }
        }

        /**
         * Shows a confirm dialog and reports the choice to the named function: the first button
         * calls it with true, the second with false.
         */
        @JavascriptInterface
        @SuppressLint("NewApi")
        public void confirm(final String title, final String text, final String function, final String buttonLables) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(text);

                            // Labels are comma-separated: "OK,Cancel" gives both buttons, "OK"
                            // gives only a positive button, and three or more labels give only the
                            // first as positive. An empty value uses the default label, while ","
                            // splits to an empty array and leaves no button.
                            String lable = TextUtils.isEmpty(buttonLables) ? "确定" : buttonLables;
                            String[] lables = lable.split(",");
                            if (lables.length > 0) {
                                builder.setPositiveButton(lables[0], new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback(function, true);
                                        dialog.dismiss();
                                    }
                                });
                            }
                            if (lables.length == 2) {
                                builder.setNegativeButton(lables[1], new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback(function, false);
                                        dialog.dismiss();
                                    }
                                });
                            }

                            builder.show();
                        }
                    }
                });
            }
        }

        /**
         * Opens the login screen; the result reaches this activity through the
         * LoginUserChangedEvent handler.
         */
        @JavascriptInterface
        public void openLogin() {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        needOnResume = true;
                        BBSApi.toLogin(getActivity());
                    }
                });
            }
        }

        /**
         * Answers with a JSON object of the OS name, device token and app version name and code.
         * If a put fails, the fields added so far are still sent.
         */
        @JavascriptInterface
        public void getDeviceInfo(final String function) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("os", "android");
                            jsonObject.put("device_token", DeviceUtils.deviceToken(getApplicationContext()));
                            jsonObject.put("app_version_name", PackageUtils.getVersion(getApplicationContext()));
                            jsonObject.put("app_version_code", PackageUtils.getVersionCode(getApplicationContext()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback(function, jsonObject);
                    }
                });
            }
        }

        /**
         * Sends the logged-in user as Gson JSON text; callback wraps it in quotes, so the page
         * receives a string to parse, not an object. Any exception is logged and no call is made.
         */
        @JavascriptInterface
        public void getUserInfo(final String function) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            callback(function, gson.toJson(LoginStatus.getLoginUser()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Passes the network type from NetworkUtils through callback, which quotes it if it is a
         * String.
         */
        @JavascriptInterface
        public void getNetworkType(final String function) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback(function, NetworkUtils.getType());
                    }
                });
            }
        }

        /**
         * Shares with a type index chosen by the page, using the same index table as
         * showShareDialog.
         */
        @JavascriptInterface
        public void shareMessage(final int type, final String title, final String link, final String desc, final String imgUrl) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareDialog(type, title, link, desc, imgUrl);
                    }
                });
            }
        }

        /**
         * Shares with a fixed index of 5 when the page gives no type.
         */
        @JavascriptInterface
        public void shareMessage(final String title, final String link, final String desc, final String imgUrl) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareDialog(5, title, link, desc, imgUrl);
                    }
                });
            }
        }

        /**
         * Stores share fields on the bridge thread with no UI hop; the fields are plain, not
         * volatile.
         */
        @JavascriptInterface
        public void setShareInfo(final String title, final String link, final String desc, final String imgUrl) {
            if (checkDomain()) {
                shareTitle = title;
                shareLink = link;
                shareDesc = desc;
                shareImgUrl = imgUrl;
            }
        }

        /**
         * Shares the url extra, the address this activity was started with, not the page currently
         * shown, under a fixed title and index 0.
         */
        @JavascriptInterface
        public void getShareInfo(final String imgUrl, final String desc) {
            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAgentWeb != null) {
                        showShareDialog(0, "分享", url, desc, imgUrl);
                    }
                }
            });
        }

        @JavascriptInterface
        public void openFeedback() {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        /**
         * Reports which share indexes this device supports. An index is added when the
         * SocialController supports the value at that position, and the values match the first
         * five entries of the share table, so the indexes returned are valid for shareMessage. If
         * only the first and third are supported the page receives [0, 2].
         */
        @JavascriptInterface
        public void getSupportShareType(final String function) {
            if (checkDomain()) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = WebActivity.this;
                        SocialController controller = new SocialController(activity, null);
                        List<Integer> data = new ArrayList<Integer>();
                        int[] currentType = new int[]{1, 4, 3, 2, 5};
                        for (int i = 0; i < currentType.length; i++) {
                            if (controller.isSupport(activity, currentType[i])) {
                                data.add(i);
                            }
                        }
                        // Releases the controller created just for this check.
                        controller.onDestory();
                        callback(function, data);
                    }
                });
            }
        }
    }

    /**
     * Bridge permission test: delegates to URLs.isAppPage with the page currently shown, not the
     * URL first requested.
     */
    private boolean checkDomain() {
        return URLs.isAppPage(pageUrl);
    }

}
