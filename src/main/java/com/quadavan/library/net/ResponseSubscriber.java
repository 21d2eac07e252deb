package com.quadavan.library.net;

import com.quadavan.library.net.response.BaseResponseSubscriber;

/**
 * Subscriber whose subclass handles the whole response in onNext. Errors are shown by
 * BaseResponseSubscriber.handle and never reach onNext.
 */
public abstract class ResponseSubscriber<T> extends BaseResponseSubscriber<T> {
}
