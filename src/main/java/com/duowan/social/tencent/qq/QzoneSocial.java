/*
 * QQ Zone platform that reuses QqSocial's prepare and share handling, changing only its displayed
 * name and event name.
 */
package com.duowan.social.tencent.qq;

import android.app.Activity;
import android.content.Context;

/**
 * 分享到 QQ 空间，同样依赖没有打包进来的 QQ SDK。
 */
public class QzoneSocial extends QqSocial {

    public QzoneSocial(Activity activity) {
        super(activity);
    }

    @Override
    public String name(Context context) {
        return "QQ空间";
    }

    @Override
    public String event() {
        return "share_qzone";
    }
}
