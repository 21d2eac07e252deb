/*
 * Turns a URL string or Uri into navigation and reports whether it was handled. The string
 * overload parses the text and delegates to the Uri overload, which routes on the host. URLs whose
 * host is one of the fixed feature names count as handled by routeUrlInternal. Other URLs whose
 * scheme starts with "http" open in the in-app web screen, and host-less URIs are parsed as
 * intents and started as browsable activities.
 */
package com.duowan.bbs.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.duowan.bbs.WebActivity_;
import com.orhanobut.logger.Logger;
import com.quadavan.library.util.ToastUtils;

import java.net.URISyntaxException;

public class RedirectUtils {

    public static boolean routeUrl(Context context,String url0){
        if(context == null || url0 == null) return false;
        boolean success = false;
        try {
            success = routeUrl(context,Uri.parse(url0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static boolean routeUrl(Context ctx,Uri uri) {
        boolean success = false;
        if(uri!= null){
            try{
                Logger.d("routeUrl: " + uri.toString());
                String host = uri.getHost();
                if(!TextUtils.isEmpty(host)){
                    // Known feature hosts count as handled here; otherwise only schemes starting
                    // with "http" open the web screen, and any other scheme that has a host
                    // returns false.
                    if(routeUrlInternal(ctx,uri)){
                        success = true;
                    }else if(uri.getScheme().startsWith("http")){
                        launchWebActivity(ctx,uri.toString());
                        success = true;
                    }
                } else {
                    try {
                        Intent pageIntent = Intent.parseUri(uri.toString(),0);
                        pageIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector means the parsed intent cannot name
                        // a specific target, so it is resolved by its action, data and the
                        // browsable category.
                        pageIntent.setComponent(null);
                        pageIntent.setSelector(null);
                        ctx.startActivity(pageIntent);
                        success = true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                ToastUtils.showToast("无法处理的消息类型.");
                e.printStackTrace();
            }
        }
        return success;
    }

    private static void toIndex(Context ctx){
    }

    private static void launchWebActivity(Context ctx,String url) {
        WebActivity_.intent(ctx).url(url).start();
    }

    public static boolean routeUrlInternal(Context ctx,Uri uri){
        String host = uri.getHost();
        return  "toArticleByFeature".equals(host) || "toCommentaryByFeature".equals(host)
                || "toCommentaryDetail".equals(host) || "toVideoDetail".equals(host)
                || "toFilmCommentDetail".equals(host) || "toPostDetail".equals(host)
                || "toPostCommentDetail".equals(host);
    }

}
