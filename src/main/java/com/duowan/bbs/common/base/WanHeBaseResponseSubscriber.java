/*
 * Sorts tool responses by code. Code 0 goes to onDataResponse, any other code shows msg as a toast
 * when it is non-empty, and a null item is dropped. onEnd runs right after the base class has
 * handled completion or an error.
 */
package com.duowan.bbs.common.base;

import android.text.TextUtils;

import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.util.ToastUtils;

/**
 * 工具接口的订阅者：code 0 时交给 onDataResponse，否则提示 msg。
 */
public abstract class WanHeBaseResponseSubscriber<T extends WanHeBaseEntity> extends BaseResponseSubscriber<T> {

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        onEnd();
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        onEnd();
    }

    @Override
    public void onNext(T t) {
        if (t != null) {
            if (t.code == 0) {
                onDataResponse(t);
            } else if (!TextUtils.isEmpty(t.msg)) {
                ToastUtils.showToast(t.msg);
            }
        }
    }

    public abstract void onDataResponse(T data);

    /**
     * 请求结束（完成或出错）后调用一次。
     */
    public void onEnd() {
    }
}
