/*
 * Subscribes to HttpResponse streams. Code 0 delivers data to the subclass, and any other code
 * posts a LogoutEvent carrying code and msg. onEnd runs after either completion or error, once the
 * base handling is done.
 */
package com.quadavan.library.net.response;

import com.quadavan.library.event.LogoutEvent;

import de.greenrobot.event.EventBus;

public abstract class BaseResponseDataSubscriber<T> extends BaseResponseSubscriber<HttpResponse<T>> {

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
    public void onNext(HttpResponse<T> t) {
        // A null response is dropped without any callback.
        if (t != null) {
            if (t.code == 0) {
                onDataResponse(t.data);
            } else {
                onAnomalyCompleted(t);
            }
        }
    }

    public void onAnomalyCompleted(HttpResponse<T> t) {
        LogoutEvent event = new LogoutEvent();
        event.code = t.code;
        event.message = t.msg;
        EventBus.getDefault().post(event);
    }

    public abstract void onDataResponse(T data);


    public void onEnd(){}

}
