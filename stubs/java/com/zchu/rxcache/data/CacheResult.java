// Stand-in for RxCache: a value as it came from the cache or the network.
package com.zchu.rxcache.data;

public class CacheResult<T> {
    private final T data;

    public CacheResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
