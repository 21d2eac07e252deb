/*
 * Unwraps cached HTTP results: onNext takes the CacheResult's HttpResponse and passes only its
 * data payload to the subclass.
 */
package com.quadavan.library.net.response;

import com.zchu.rxcache.data.CacheResult;

public abstract class BaseResponseCacheSubscriber<T> extends BaseResponseSubscriber<CacheResult<HttpResponse<T>>> {

    @Override
    public void onNext(CacheResult<HttpResponse<T>> t) {
        onDataResponse(t.getData().data);
    }
    
    public abstract void onDataResponse(T data);

}
