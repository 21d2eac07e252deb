/*
 * Changes nothing in the parent's behaviour: the constructor only forwards the activity and
 * listener, and WEIXIN_APP_KEY re-exports Social.WX.APP_KEY.
 */
package com.quadavan.mwbox.user.support.widget;

import android.app.Activity;

import com.duowan.social.Social;

/**
 * 盒子登录页用的第三方登录，与论坛的 SocialController 相同；另给微信回调 WXEntryActivity 提供 app id。
 */
public class SocialController extends com.duowan.bbs.login.support.widget.SocialController {

    public static final String WEIXIN_APP_KEY = Social.WX.APP_KEY;

    public SocialController(Activity activity, SocialListener listener) {
        super(activity, listener);
    }
}
