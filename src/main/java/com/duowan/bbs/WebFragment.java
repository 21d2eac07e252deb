/*
 * Hosts a web page inside a fragment through AgentWeb and exposes a Java bridge named "HostApp" to
 * the page's scripts. init builds the web view, registers the bridge and sets the user agent and
 * zoom, and pageUrl tracks the address of each page as it starts loading. The WebView calls the
 * bridge methods off the UI thread; most of them first ask checkDomain whether the current page is
 * an app page, then post their work to the UI thread. Results go back to the page through
 * callback, which formats a "javascript:fn(args)" URL and loads it into the same web view.
 * needOnResume is set to true before the bridge opens another screen.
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
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.duowan.bbs.common.BBSApi;
import com.duowan.bbs.common.util.ADIntentUtils;
import com.duowan.bbs.common.util.ShareUtils;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.support.widget.SocialController;
import com.duowan.social.ShareBase;
import com.duowan.social.ShareObject;
import com.google.gson.Gson;
import com.just.library.AgentWeb;
import com.just.library.ChromeClientCallbackManager;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.DeviceUtils;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.ToastUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates a WebFragment_ subclass that inflates the fragment_web layout and
 * fills the annotated fields, so this class is used through that subclass.
 */
@EFragment(resName = "fragment_web")
public class WebFragment extends BaseFragment {

    /**
     * Fragment argument holding the first page to load; getShareInfo also shares this address
     * rather than the page currently shown.
     */
    @FragmentArg
    String url;
    /**
     * Stays null until init has run, which is why callback and getShareInfo check it before use.
     */
    AgentWeb mAgentWeb;
    /** The page shown, set on the UI thread as each page starts; the bridge's thread reads it. */
    private volatile String pageUrl;

    /**
     * Parent view that AgentWeb inserts its web view into, filling it in both directions.
     */
    @ViewById
    LinearLayout container;

    /**
     * setShareInfo writes this and the three fields below straight from the bridge's thread,
     * without posting to the UI thread.
     */
    private String shareTitle;
    private String shareLink;
    private String shareDesc;
    private String shareImgUrl;


    /**
     * Runs after view injection, so container is already set. pageUrl is seeded with url here so
     * that bridge calls made before the first onPageStarted are checked against the requested
     * address.
     */
    @AfterViews
    void init() {
        ADIntentUtils utils = new ADIntentUtils(getActivity());
        pageUrl = url;
        mAgentWeb = AgentWeb.with(WebFragment.this)//传入Activity or Fragment
                .setAgentWebParent(container, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb的父控件，如果父控件为 RelativeLayout ， 会自动进行布局参数转换
                .useDefaultIndicator()// 使用默认进度条
                .setReceivedTitleCallback(mCallback) //设置 Web 页面的 title 回调
                .setWebViewClient(new WebViewClient() {
                    // ADIntentUtils gets the first chance at each navigation; returning true tells
                    // the WebView not to load the URL itself.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if(utils.shouldOverrideUrlLoadingByApp(view, url)) return true;
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    // pageUrl is updated as soon as a page starts, so bridge calls made from then
                    // on are checked against the new address.
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pageUrl = url;
                        super.onPageStarted(view, url, favicon);
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url);
        // Pages reach these methods as window.HostApp.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("HostApp", new AppJavascriptInterface());
        // setUserAgentString replaces the whole default user agent, so pages see only this fixed
        // string.
        mAgentWeb.getAgentWebSettings().getWebSettings().setUserAgentString("DuowanBbs_Android");
        // Pinch zoom is allowed while the on-screen zoom buttons stay hidden.
        mAgentWeb.getAgentWebSettings().getWebSettings().setDisplayZoomControls(false);
        mAgentWeb.getAgentWebSettings().getWebSettings().setSupportZoom(true);
        mAgentWeb.getAgentWebSettings().getWebSettings().setBuiltInZoomControls(true);

    }

    private ChromeClientCallbackManager.ReceivedTitleCallback mCallback = new ChromeClientCallbackManager.ReceivedTitleCallback() {
        @Override
        public void onReceivedTitle(WebView view, String title) {

        }
    };

    /**
     * Saved with the fragment's instance state, so the flag survives recreation of the fragment.
     */
    @InstanceState
    protected boolean needOnResume;

    /**
     * type indexes a fixed table of social types: 0→1, 1→4, 2→3, 3→2, 4→5, 5→0. A type outside
     * 0..5 makes the array access throw on the UI thread. getSupportShareType reports indexes into
     * the first five entries of the same table, so a page can pass them straight back as type.
     */
    private void showShareDialog(int type, String title, String link, String desc, String imgUrl) {
        ShareBase shareBase = new ShareBase();
        shareBase.title = title;
        shareBase.content = desc;
        shareBase.url = link;
        shareBase.cover = imgUrl;
        shareBase.socialType = new int[]{1, 4, 3, 2, 5, 0}[type];
        shareBase.shareType = ShareObject.ShareType.Normal;
        ShareUtils.openShare(shareBase);

    }

    /**
     * The WebView calls these methods on its own background thread, so anything that touches
     * views, dialogs or the web view is posted with runOnUiThread.
     */
    final class AppJavascriptInterface {
        @JavascriptInterface
        public void to(String uri) {

        }

        /**
         * Parses an intent: style URI, adds the BROWSABLE category and clears any explicit
         * component and selector, so the intent can reach only activities that match it implicitly
         * and declare themselves browsable. A bad URI or a missing handler is logged and otherwise
         * ignored.
         */
        @JavascriptInterface
        public void toUri(final String uri) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    needOnResume = true;

                    try {
                        Intent intent = Intent.parseUri(uri, 0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        /**
         * Opens the address in a new WebActivity with the given title and the isClose flag set.
         */
        @JavascriptInterface
        public void openUrl(final String url, final String title) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    needOnResume = true;
                    WebActivity_.intent(WebFragment.this).url(url).isClose(true).title(title).start();
                }
            });
        }

        /**
         * The Android bridge picks an overload by argument count; this four-argument form starts
         * the same WebActivity with the same extras as the two-argument form.
         */
        @JavascriptInterface
        public void openUrl(final String url, final String title, final boolean needTopBar, final boolean hideMenuButton) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    needOnResume = true;
                    WebActivity_.intent(WebFragment.this).url(url).isClose(true).title(title).start();
                }
            });
        }

        /**
         * Puts the text on the clipboard as plain text and confirms with a toast.
         */
        @JavascriptInterface
        public void copy(final String text) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(text);
                    ToastUtils.showToast("复制成功");
                }
            });

        }

        /**
         * Asks AgentWeb to step back, on the UI thread because it touches the web view.
         */
        @JavascriptInterface
        public void historyBack() {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAgentWeb.back();
                }
            });
        }

        @JavascriptInterface
        public void closeWebview() {
            if (!checkDomain()) {
                return;
            }

        }

        @JavascriptInterface
        public void setTitle(String title) {
            if (!checkDomain()) {
                return;
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @JavascriptInterface
        public void showLoading(String txt) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @JavascriptInterface
        public void showLoading(String txt, String timeout, final boolean cancelable) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });

        }

        @JavascriptInterface
        public void hideLoading() {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                }
            });
        }

        /**
         * Empty or null text returns before anything is posted. timeout is parsed as an int and
         * used unchanged as the Toast duration; a null or non-numeric value such as "abc" falls
         * back to LENGTH_SHORT.
         */
        @JavascriptInterface
        public void showTip(final String txt, final String timeout) {
            if (!checkDomain()) {
                return;
            }
            if (TextUtils.isEmpty(txt)) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int duration;
                    try {
                        duration = Integer.parseInt(timeout);
                    } catch (NumberFormatException e) {
                        duration = Toast.LENGTH_SHORT;
                    }
                    Toast.makeText(getActivity().getApplicationContext(), txt, duration).show();
                }
            });
        }

        /**
         * The dialog is shown only while the activity is neither finishing nor destroyed;
         * isDestroyed exists only from API 17, so the SDK check short-circuits before it on older
         * devices, hence the lint suppression.
         */
        @SuppressLint("NewApi")
        @JavascriptInterface
        public void showDialog(final String txt) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed())) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(txt)
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }
            });

        }

        /**
         * buttonLables is split on commas: "OK,Cancel" gives a positive OK that calls
         * function(true) and a negative Cancel that calls function(false); an empty value gives
         * one "确定" button; three labels give only the positive button. "," splits to an empty
         * array, so no buttons are added.
         */
        @SuppressLint("NewApi")
        @JavascriptInterface
        public void confirm(final String title, final String text, final String function, final String buttonLables) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(title)
                                .setMessage(text);
                        String[] lables = (TextUtils.isEmpty(buttonLables) ? "确定" : buttonLables).split(",");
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

        /**
         * Opens the login screen through BBSApi, flagging needOnResume first.
         */
        @JavascriptInterface
        public void openLogin() {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    needOnResume = true;
                    BBSApi.toLogin(getActivity());
                }
            });

        }

        /**
         * Builds a JSON object with os, device token and app version name and code, and returns it
         * as an object literal, e.g. fn({"os":"android",...}). If a put throws, the fields added
         * so far are still sent.
         */
        @JavascriptInterface
        public void getDeviceInfo(final String function) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("os", "android");
                        object.put("device_token", DeviceUtils.deviceToken(getActivity().getApplicationContext()));
                        object.put("app_version_name", PackageUtils.getVersion(getActivity().getApplicationContext()));
                        object.put("app_version_code", PackageUtils.getVersionCode(getActivity().getApplicationContext()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callback(function, object);
                }
            });

        }

        /**
         * Gson turns the login user into a JSON string, which callback wraps in single quotes, so
         * the page receives a string it has to parse itself. Any exception is logged and no
         * callback is made.
         */
        @JavascriptInterface
        public void getUserInfo(final String function) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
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

        /**
         * Passes the network type to the page, formatted by callback according to the value's
         * runtime type.
         */
        @JavascriptInterface
        public void getNetworkType(final String function) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback(function, NetworkUtils.getType());
                }
            });
        }

        /**
         * type is the index into showShareDialog's table, matching the indexes reported by
         * getSupportShareType.
         */
        @JavascriptInterface
        public void shareMessage(final int type, final String title, final String link, final String desc, final String imgUrl) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareDialog(type, title, link, desc, imgUrl);
                }
            });

        }


        /**
         * Uses index 5, which maps to social type 0 in showShareDialog.
         */
        @JavascriptInterface
        public void shareMessage(final String title, final String link, final String desc, final String imgUrl) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareDialog(5, title, link, desc, imgUrl);
                }
            });

        }

        /**
         * Stores the values directly on the bridge thread; nothing is posted or shown.
         */
        @JavascriptInterface
        public void setShareInfo(String title, String link, String desc, String imgUrl) {
            if (!checkDomain()) {
                return;
            }
            shareTitle = title;
            shareLink = link;
            shareDesc = desc;
            shareImgUrl = imgUrl;
        }

        /**
         * Shares the fragment's url argument with the fixed title "分享" under index 0, i.e. social
         * type 1.
         */
        @JavascriptInterface
        public void getShareInfo(final String imgUrl, final String desc) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAgentWeb != null)
                        showShareDialog(0, "分享", url, desc, imgUrl);
                }
            });
        }

        @JavascriptInterface
        public void openFeedback() {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });

        }

        /**
         * Reports the indexes i whose social type the controller supports, not the type values, so
         * they match showShareDialog's table. For example, if only types 1 and 5 are supported the
         * list is [0, 4]; an ArrayList falls through to toString in callback, which yields "[0,
         * 4]", a valid JavaScript array. The controller is released before replying.
         */
        @JavascriptInterface
        public void getSupportShareType(final String function) {
            if (!checkDomain()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    SocialController controller = new SocialController(activity, null);
                    ArrayList<Integer> list = new ArrayList<>();
                    int[] currentType = new int[]{1, 4, 3, 2, 5};
                    for (int i = 0; i < currentType.length; i++) {
                        if (controller.isSupport(activity, currentType[i])) {
                            list.add(i);
                        }
                    }

                    controller.onDestory();
                    callback(function, list);
                }
            });

        }
    }

    /**
     * Turns a Java value into a JavaScript argument list and calls the named page function. A null
     * object sends nothing. JSONObject becomes its JSON text; an Object[] is joined with ", ",
     * quoting and escaping its strings, so {"it's", 2} gives f('it\'s', 2); a single String is
     * quoted the same way; anything else uses toString, so true gives f(true). Backslashes are
     * doubled before quotes are escaped, so the added escapes are not doubled again. The function
     * name is inserted as given.
     */
    private void callback(String function, Object object) {
        if (object == null) {
            return;
        }
        String result = "";
        if (object instanceof JSONObject) {
            result = ((JSONObject) object).toString();
        } else if (object instanceof Object[]) {
            Object[] arr = (Object[]) object;
            for (int i = 0; i < arr.length; i++) {
                Object o = arr[i];
                if (i != 0) {
                    result += ", ";
                }
                if (o instanceof String) {
                    // escape so the value stays inside the single-quoted JS literal
                    result += "'" + o.toString().replace("\\", "\\\\").replace("'", "\\'") + "'";
                } else {
                    result += o.toString();
                }
            }

        } else if (object instanceof String) {
            result = "'" + object.toString().replace("\\", "\\\\").replace("'", "\\'") + "'";
        } else {
            result = object.toString();
        }


        // Loading a javascript: URL runs the call in the current page; callers invoke this on the
        // UI thread.
        final String js = String.format("javascript:%s(%s)", function, result);
        if (mAgentWeb != null)
            mAgentWeb.getLoader().loadUrl(js);
    }


    /**
     * True only when URLs.isAppPage accepts pageUrl, which holds the address last reported by
     * onPageStarted or, before that, the initial url.
     */
    private boolean checkDomain() {
        return URLs.isAppPage(pageUrl);
    }


}
