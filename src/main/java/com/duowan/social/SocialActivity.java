/*
 * Holds the callback type that signals a finished third-party authorization.
 */
package com.duowan.social;

/**
 * 第三方授权相关的回调。
 */
public class SocialActivity {

    /**
     * 授权完成后回调，调用方据此重新发起分享。
     */
    public interface AuthListener {
        void onComplete();
    }
}
