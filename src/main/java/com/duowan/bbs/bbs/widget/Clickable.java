/*
 * Link span for post text that draws in colorG with an underline; on tap, NavigationUtils.parseUrl
 * gets the first chance to handle the URL in the app, and HostApi.toWebView opens it only when
 * that returns false.
 */
package com.duowan.bbs.bbs.widget;

import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.HostApi;
import com.duowan.bbs.R;
import com.duowan.bbs.common.util.NavigationUtils;
import com.duowan.bbs.common.util.bbcode.BBCodeUtils;

public class Clickable extends BBCodeUtils.UrlSpan {

    public Clickable(String url) {
        super(url, null);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(BBSApplication.getInstance().getResources().getColor(R.color.colorG));//设置文字颜色
        ds.setUnderlineText(true);//设置下划线
    }

    @Override
    public void onClick(View widget) {
        if (!NavigationUtils.parseUrl((TextView) widget, getUrl())) {
            HostApi.toWebView(getUrl());
        }
    }

}
