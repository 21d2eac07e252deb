/*
 * Passes each forum response to onDataResponse, first storing any non-empty formhash found in
 * Variables in shared preferences. It calls onEnd once the stream has terminated and the
 * subscription is released. onError and onCompleted only set a flag, and the unsubscribe action
 * added in the constructor checks that flag. An unsubscribe without completion or error, such as a
 * cancelled request, therefore skips onEnd.
 */
package com.duowan.bbs.common.base;

import android.text.TextUtils;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.SharedPrefUtils;

import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * 论坛接口的订阅者：整个 HttpResponse 交给 onDataResponse，由调用方看 Variables 和 Message。
 * 网络错误只提示，不调用 onDataResponse。
 */
public abstract class BaseResponseDataSubscriber<T> extends BaseResponseSubscriber<HttpResponse<T>> {

    /** NetworkUtils.getFormHash() 读取的 SharedPrefUtils 键 */
    private static final String FORM_HASH = "form_hash";

    private boolean terminated;

    public BaseResponseDataSubscriber() {
        // 结束后解除订阅时调用 onEnd，此时子类的 onError/onCompleted 已执行完
        add(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                if (terminated) {
                    onEnd();
                }
            }
        }));
    }

    @Override
    public void onError(Throwable e) {
        // The flag is set before calling super so it is already true if the base class
        // unsubscribes while handling the error.
        terminated = true;
        super.onError(e);
    }

    @Override
    public void onCompleted() {
        terminated = true;
        super.onCompleted();
    }

    @Override
    public void onNext(HttpResponse<T> response) {
        // 记下论坛下发的 formhash，供之后的写操作使用
        if (response != null && response.Variables instanceof BaseEntity) {
            String formhash = ((BaseEntity) response.Variables).formhash;
            if (!TextUtils.isEmpty(formhash)) {
                SharedPrefUtils.put(FORM_HASH, formhash);
            }
        }
        onDataResponse(response);
    }

    public abstract void onDataResponse(HttpResponse<T> response);

    /**
     * 请求结束（完成或出错）后调用一次。
     */
    public void onEnd() {
    }
}
