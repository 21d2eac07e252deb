/*
 * Lets this module trigger login, sharing, navigation and media screens that the host app
 * provides, without a compile-time link to it. getHost loads a named host class by reflection,
 * instantiates it and caches the object in a static field. Each static wrapper fetches the host
 * and forwards the call, doing nothing when the host could not be loaded. Callers get no signal
 * that an action was dropped.
 */
package com.duowan.bbs;

import android.content.Context;

import java.util.ArrayList;

public class HostApi {
    /**
     * The host class must implement this interface and have a public no-argument constructor,
     * because getHost creates it with newInstance.
     */
    public interface IHostApi {
        void toLogin(Context context, int rCode);

        void toShare(String msg, String title);

        void toUserCenter(Context context, long id);

        void toWebView(String gameCenterUrl);

        void toSearch(Context context);

        void toUnFollow(Context context, int uid);

        void toVideo(Context context, String cover, String videoUrl);

        void toImageGallery(Context context,ArrayList<String> imgList, int position);
    }

    /**
     * Stays null until a load succeeds; access is not synchronized.
     */
    static IHostApi mTrunkHost;

    public static IHostApi getHost() {
        if (mTrunkHost == null) {
            // Throwable is caught, so a missing class, a failed constructor or a failed cast all
            // leave the field null. The lookup is then retried on every later call.
            try {
                Class<?> cls = Class.forName("com.quadavan.mwbox.module_serv.NewMwboxServ");
                mTrunkHost = (IHostApi) cls.newInstance();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mTrunkHost;
    }


    public static void toLogin(Context context, int rCode) {
        IHostApi api = getHost();
        // With no host this returns quietly and the login request is lost.
        if (api != null) {
            api.toLogin(context, rCode);
        }
    }

    public static void toShare(String msg, String title) {
        IHostApi api = getHost();
        if (api != null) {
            api.toShare(msg, title);
        }
    }

    public static void toUserCenter(Context context, long id) {
        IHostApi api = getHost();
        if (api != null) {
            api.toUserCenter(context, id);
        }
    }

    public static void toWebView(String gameCenterUrl) {
        IHostApi api = getHost();
        if (api != null) {
            api.toWebView(gameCenterUrl);
        }
    }


    public static void toSearch(Context context) {
        IHostApi api = getHost();
        if (api != null) {
            api.toSearch(context);
        }
    }

    public static void toUnFollow(Context context, int uid) {
        IHostApi api = getHost();
        if (api != null) {
            api.toUnFollow(context, uid);
        }
    }

    public static void toVideo(Context context, String cover, String videoUrl) {
        IHostApi api = getHost();
        if (api != null) {
            api.toVideo(context, cover, videoUrl);
        }
    }

    public static void toImageGallery(Context context,ArrayList<String> imgList, int position) {
        IHostApi api = getHost();
        if (api != null) {
            api.toImageGallery(context, imgList, position);
        }
    }
}
