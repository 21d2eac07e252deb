// Stand-in for AgentWeb: a framework WebView with a thin progress line, added to the given parent.
package com.just.library;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {
    private static final int DEFAULT_INDICATOR_COLOR = 0xff2483d9;

    public enum SecurityType {
        /** no file access from pages */
        strict
    }

    private final FrameLayout frame;
    private final WebView webView;
    private final JsInterfaceHolder jsInterfaceHolder = new JsInterfaceHolder();
    private final AgentWebSettings agentWebSettings = new AgentWebSettings();
    private final WebLifeCycle webLifeCycle = new WebLifeCycle();
    private final UrlLoader loader = new UrlLoader();

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    private AgentWeb(AgentBuilder builder) {
        Activity activity = builder.activity;
        frame = new FrameLayout(activity);
        webView = new WebView(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));

        final ProgressBar indicator;
        if (builder.useIndicator) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            indicator.setProgressTintList(ColorStateList.valueOf(builder.indicatorColor));
            int height = (int) (3 * activity.getResources().getDisplayMetrics().density + 0.5f);
            frame.addView(indicator, new FrameLayout.LayoutParams(-1, height, Gravity.TOP));
        } else {
            indicator = null;
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // In this stub strict only turns off file access for pages; in AgentWeb the strict mode
        // concerns JavaScript object injection, which it skips on older Android versions.
        if (builder.securityType == SecurityType.strict) {
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        webView.setWebViewClient(builder.webViewClient != null ? builder.webViewClient : new WebViewClient());
        final ChromeClientCallbackManager.ReceivedTitleCallback titleCallback = builder.titleCallback;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (indicator != null) {
                    indicator.setProgress(newProgress);
                    indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleCallback != null) {
                    titleCallback.onReceivedTitle(view, title);
                }
            }
        });

        builder.parent.addView(frame, builder.layoutParams);
    }

    public UrlLoader getLoader() {
        return loader;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public AgentWebSettings getAgentWebSettings() {
        return agentWebSettings;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /** 网页能后退则后退，返回 true */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean useIndicator;
        private int indicatorColor = DEFAULT_INDICATOR_COLOR;
        private ChromeClientCallbackManager.ReceivedTitleCallback titleCallback;
        private SecurityType securityType;
        private WebViewClient webViewClient;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            useIndicator = true;
            return this;
        }

        public AgentBuilder setIndicatorColor(int color) {
            indicatorColor = color;
            return this;
        }

        public AgentBuilder defaultProgressBarColor() {
            indicatorColor = DEFAULT_INDICATOR_COLOR;
            return this;
        }

        public AgentBuilder setReceivedTitleCallback(ChromeClientCallbackManager.ReceivedTitleCallback callback) {
            titleCallback = callback;
            return this;
        }

        public AgentBuilder setSecutityType(SecurityType type) {
            securityType = type;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * Does nothing in this stub, because the AgentWeb constructor has already built and set up
         * the WebView; in AgentWeb, ready() is the step that builds it.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (!TextUtils.isEmpty(url)) {
                agentWeb.loader.loadUrl(url);
            }
            return agentWeb;
        }
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }

        public void reload() {
            webView.reload();
        }
    }

    public class JsInterfaceHolder {
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public class AgentWebSettings {
        public WebSettings getWebSettings() {
            return webView.getSettings();
        }
    }

    public class WebLifeCycle {
        public void onResume() {
            webView.onResume();
        }

        public void onPause() {
            webView.onPause();
        }

        public void onDestroy() {
            ViewGroup parent = (ViewGroup) frame.getParent();
            if (parent != null) {
                parent.removeView(frame);
            }
            webView.destroy();
        }
    }
}
