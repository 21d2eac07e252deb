/*
 * Turns a link string or Uri into navigation inside the app. A link with a host goes first to
 * routeUrlInternal, which maps four host names to detail screens using an id query parameter. Any
 * other host with a scheme starting with "http" opens in WebActivity. A link without a host is
 * parsed as an intent URI and started as a browsable intent. The route methods return whether
 * something was launched and log failures rather than throwing them.
 */
package com.quadavan.mwbox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.duowan.bbs.bbs.PostDetailActivity_;
import com.orhanobut.logger.Logger;
import com.quadavan.library.util.NumberUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.map.MapInfoActivity_;
import com.quadavan.mwbox.news.NewsInfoActivity_;
import com.quadavan.mwbox.video.VideoInfoActivity_;

import java.net.URISyntaxException;

public class RedirectUtils {

    /**
     * Returns false for a null context or url; Uri.parse failures are caught here.
     */
    public static boolean routeUrl(Context context, String url) {
        boolean flag = false;
        if (context != null && url != null) {
            try {
                flag = routeUrl(context, Uri.parse(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    public static boolean routeUrl(Context context, Uri uri) {
        boolean flag = false;
        if (uri != null) {
            try {
                Logger.v("routeUrl: " + uri.toString());
                String host = uri.getHost();
                if (!TextUtils.isEmpty(host)) {
                    if (routeUrlInternal(context, uri)) {
                        flag = true;
                    } else if (uri.getScheme().startsWith("http")) {
                        launchWebActivity(context, uri.toString());
                        flag = true;
                    }
                } else {

                    try {
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        // Before starting, the intent is forced to BROWSABLE, its explicit
                        // component and selector are cleared, and URI grant flags are removed. The
                        // link can then only reach activities that accept browsable intents, and
                        // it carries no URI permissions.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        context.startActivity(intent);
                        flag = true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                // Any throwable, such as no activity being able to handle the intent, shows a
                // toast and leaves the result false.
                ToastUtils.showToast("无法处理的消息类型.");
                e.printStackTrace();
            }

        }
        return flag;
    }

    private static void toIndex(Context context) {
    }

    private static void launchWebActivity(Context context, String url) {
        WebActivity_.intent(context)
                .url(url)
                .start();
    }

    /**
     * Returns true whenever the host matches, even if the id parameter is absent and parsing falls
     * back to a default; postId falls back to 0.
     */
    public static boolean routeUrlInternal(Context context, Uri uri) {
        boolean flag = true;
        String host = uri.getHost();
        if ("toMapDetail".equals(host)) {
            MapInfoActivity_.intent(context)
                    .mapId(NumberUtils.parseLongDef(uri.getQueryParameter("mapId")))
                    .start();
        } else if ("toVideoDetail".equals(host)) {
            VideoInfoActivity_.intent(context)
                    .vid(NumberUtils.parseLongDef(uri.getQueryParameter("videoId")))
                    .start();
        } else if ("toHeadlineDetail".equals(host)) {
            NewsInfoActivity_.intent(context)
                    .id(NumberUtils.parseLongDef(uri.getQueryParameter("headlineId")))
                    .start();
        } else if ("toPostDetail".equals(host)) {
            PostDetailActivity_.intent(context)
                    .tid(NumberUtils.parseInt(uri.getQueryParameter("postId"), 0))
                    .start();
        } else {
            flag = false;
        }
        return flag;
    }

}
