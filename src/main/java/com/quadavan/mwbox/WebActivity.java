/*
 * Shows a web page in an AgentWeb view and exposes a JavaScript bridge named HostApp. Through it
 * the page can open more pages, set the title, show dialogs, start login, share or close. Start
 * extras decide what loads and how the chrome looks, and init builds the web view only when url is
 * non-empty. Bridge calls arrive off the UI thread, so most post their work with runOnUiThread. A
 * LoginEvent reloads the page, and back navigation walks web history before the screen closes.
 */
package com.quadavan.mwbox;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.social.ShareBase;
import com.just.library.AgentWeb;
import com.just.library.ChromeClientCallbackManager;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.util.ShareUtils;
import com.quadavan.mwbox.user.event.LoginEvent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates a WebActivity_ subclass from this class, and openUrl uses that
 * generated class's intent builder to start new pages.
 */
@EActivity(R.layout.activity_web_box)
public class WebActivity extends BaseActivity {
    @ViewById
    ImageView back;
    @ViewById
    ImageView close;
    @ViewById
    LinearLayout container;
    @ViewById
    LinearLayout root;
    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @Extra
    String url;
    /**
     * Defaults to true; a caller passing false hides the close button, leaving only back
     * navigation.
     */
    @Extra
    boolean isColose=true;
    @Extra
    boolean isBgColor;
    /**
     * When non-empty it wins over titles the page reports through the title callback, but the
     * bridge's setTitle writes the view directly without checking it.
     */
    @Extra
    String titleName;
    
    /**
     * Stays null when url is empty, and finish and the login handler check for that.
     */
    AgentWeb mAgentWeb;

    @AfterViews
    void init() {
        // Removes every compound drawable around the title and hides the right view, leaving a
        // plain text title.
        title.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        right.setVisibility(View.GONE);
        if(!StringUtils.isEmpty(url)) {
            mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                    .setAgentWebParent(container, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb的父控件
                    .useDefaultIndicator() // 使用默认进度条
                    .defaultProgressBarColor() // 使用默认进度条颜色
                    .setReceivedTitleCallback(mCallback) //设置 Web 页面的 title 回调
                    .setSecutityType(AgentWeb.SecurityType.strict) //严格模式
                    .createAgentWeb()//
                    .ready()//
                    .go(url);
        }
        if(isBgColor) {
            root.setBackgroundColor(0xff889674);
        }
        if(!isColose) {
            close.setVisibility(View.GONE);
        }
        // With an empty url mAgentWeb is null, so this call throws and the empty catch leaves the
        // screen without the HostApp bridge.
        try {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("HostApp", new AppJavascriptInterface());
        }catch (Exception e) {}
    }
    private ChromeClientCallbackManager.ReceivedTitleCallback mCallback = new ChromeClientCallbackManager.ReceivedTitleCallback() {
        @Override
        public void onReceivedTitle(WebView view, String tit) {
            if(!StringUtils.isEmpty(titleName)) {
                setTitleName(titleName);
            }else {
                setTitleName(tit);
            }
        }
    };
    private void setTitleName(String tit) {
        title.setText(tit);
    }
    /**
     * Reloads only after a successful login and only if a page was built, so the page can fetch
     * again with the new login state.
     */
    public void onEventMainThread(LoginEvent event) {
        if(event.isLogin && mAgentWeb != null) {
            mAgentWeb.getLoader().reload();
        }
    }
    @Click
    void back() {
        finish();
    }

    @Override
    public void finish() {
        // AgentWeb.back() returns true when it stepped back in the web history. The activity
        // closes only when there is no history or no web view, so the back button walks pages
        // first.
        boolean isback = mAgentWeb != null && mAgentWeb.back();
        if(!isback) {
            super.finish();
        }
    }

    @Click
    void close() {
        // Calls BaseActivity's finish directly, skipping the history walk above, so the screen
        // closes at once.
        super.finish();
    }
    @Click
    void share() {
        ShareBase shareBase = new ShareBase();
        shareBase.title = String.format("《%s》",getString(R.string.app_name1));
        shareBase.content = getString(R.string.app_name);
        shareBase.url = "http://www.example/box/m/index.html";
        shareBase.cover= "http://img.example/84.png";
        ShareUtils.openShare(shareBase);
    }
    /**
     * An empty marker that showMap and alert type 2 post on EventBus right after closing this
     * screen.
     */
    public class GoHomeEvent{}
    final class AppJavascriptInterface {
        @JavascriptInterface
        public void openUrl(final String url, final String title){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starts a new WebActivity on top of this one with the given url as a fixed
                    // title page, so this page stays underneath.
                    WebActivity_.intent(WebActivity.this).url(url).titleName(title).start();
                }
            });
        }

        @JavascriptInterface
        public void showMap() {
            close();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new GoHomeEvent());
                }
            });
        }
        @JavascriptInterface
        public void setTitle(final String title){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitleName(title);
                }
            });
        }

        @JavascriptInterface
        public void toLogin() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MwBoxApi.toLogin(WebActivity.this);
                }
            });

        }

        /**
         * @param msg
         * @param type
         * 0 alert 1 login 2 home other close
         */
        @JavascriptInterface
        public void alert(final String msg, final int type){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The type is checked only when the dialog button is pressed, and only 1 keeps
                    // this screen open; for example, type 3 just closes it.
                    if(type == 0) {
                        MwBoxManager.showMessageOkDialog(WebActivity.this, msg, "确定");
                    }else {
                        MwBoxManager.showMessageDialog(WebActivity.this, msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(type == 1) {
                                    MwBoxApi.toLogin(WebActivity.this);
                                }
                                else if(type == 2) {
                                    close();
                                    EventBus.getDefault().post(new GoHomeEvent());
                                }
                                else {
                                    close();
                                }
                            }
                        });
                    }
                }
            });
        }

        @JavascriptInterface
        public void share(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   WebActivity.this.share();
                }
            });
        }

        @JavascriptInterface
        public void closeWebview() {
            // RESULT_OK is set before closing, so a caller that started this screen for a result
            // can tell the page asked to close.
            setResult(RESULT_OK);
            close();
        }
    }
}
