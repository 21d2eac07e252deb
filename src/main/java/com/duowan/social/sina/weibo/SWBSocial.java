/*
 * Sina Weibo share platform. Its onPrepare always reports the platform as unavailable, and
 * postShare only reports a cancel to the listener, so no share is ever sent through this class.
 */
package com.duowan.social.sina.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.duowan.social.Social;
import com.duowan.social.SocialActivity;

/**
 * 分享到新浪微博。微博 SDK 没有打包进应用，所以 onPrepare 总是返回 false（提示未安装），
 * 不会发起授权，分享请求按取消处理。
 */
public class SWBSocial extends Social {

    // 授权完成后通知调用方重新分享；没有 SDK 时不会发生授权
    private SocialActivity.AuthListener authListener;

    /**
     * The auth listener is kept in a field; none of the methods here call it.
     */
    public SWBSocial(Activity activity, SocialActivity.AuthListener authListener) {
        super(activity);
        this.authListener = authListener;
    }

    @Override
    public String name(Context context) {
        return "新浪微博";
    }

    @Override
    public String event() {
        return "share_weibo";
    }

    @Override
    public boolean onPrepare(Activity activity) {
        // Always false, so callers treat the platform as unusable.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void postShare(Activity activity, String title, String content, String url, String image) {
        // Ends the attempt as a cancel through the base class's listener forwarding.
        onCancel();
    }
}
