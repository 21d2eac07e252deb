/*
 * QQ friend share platform. onPrepare always returns false and postShare ends at once as a cancel,
 * so every attempt finishes without sending anything; QzoneSocial extends it and keeps this
 * behaviour.
 */
package com.duowan.social.tencent.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.duowan.social.Social;

/**
 * 分享给 QQ 好友。QQ 的 SDK 没有打包进应用，所以 onPrepare 总是返回 false（提示未安装），
 * 分享请求按取消处理。
 */
public class QqSocial extends Social {

    public QqSocial(Activity activity) {
        super(activity);
    }

    @Override
    public String name(Context context) {
        return "QQ";
    }

    @Override
    public String event() {
        return "share_qq";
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
        // 没有 SDK，无法发起分享
        onCancel();
    }
}
