/*
 * Shared RxJava subscriber base whose onError turns a failure into a user toast and, in debug
 * builds, logs it; handle is static so other code can reuse the same message rules.
 */
package com.quadavan.library.net.response;

import android.text.TextUtils;
import android.util.Log;

import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.ToastUtils;

import java.io.IOException;

import retrofit2.HttpException;

import rx.Subscriber;

public abstract class BaseResponseSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        handle(e);
    }

    public static void handle(Throwable e) {
        if (e != null) {
            String showMessage;
            // No network overrides every exception type. Otherwise the exception's own message is
            // replaced for IOException or HttpException, so an HTTP 503 yields a text containing
            // 503, and an empty result falls back to a generic text.
            if (!NetworkUtils.isAvailable()) {
                showMessage = "网络连接不上，请检查网络设置";
            } else {
                showMessage = e.getMessage();
                if (e instanceof IOException) {
                    showMessage = "网络超时";
                } else if (e instanceof HttpException) {
                    showMessage = "连接服务器出错：" + ((HttpException) e).code() + ", 请稍候重试";
                }
                if (TextUtils.isEmpty(showMessage)) {
                    showMessage = "网络连接错误";
                }
            }
            ToastUtils.showToast(showMessage);
        }
        if (BaseApplication.APP_DEBUG) {
            Log.e("okhttp", "error", e);
        }
    }
}
