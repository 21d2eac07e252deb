package com.quadavan.library.net.response;

import android.util.Log;

import com.quadavan.library.BaseApplication;
import com.quadavan.library.event.LogoutEvent;

import de.greenrobot.event.EventBus;

import rx.Subscriber;

/**
 * For calls whose result is not used (counters, records, bindings). Network errors are only
 * logged; a BaseResponse with a non-zero code still posts LogoutEvent, as
 * BaseResponseDataSubscriber does.
 */
public class NothingSubscriberBase extends Subscriber<Object> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (BaseApplication.APP_DEBUG) {
            Log.e("okhttp", "error", e);
        }
    }

    @Override
    public void onNext(Object o) {
        if (o instanceof BaseResponse) {
            BaseResponse response = (BaseResponse) o;
            if (response.code != 0) {
                LogoutEvent event = new LogoutEvent();
                event.code = response.code;
                event.message = response.msg;
                EventBus.getDefault().post(event);
            }
        }
    }
}
