/*
 * Starts the share screen for a ShareBase and builds a forum profile link for a user id. A null
 * ShareBase is ignored.
 */
package com.duowan.bbs.common.util;

import android.content.Intent;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.login.ShareActivity_;
import com.duowan.social.ShareBase;

public class ShareUtils {

    public static void openShare(ShareBase shareBase){
        if(shareBase != null){
            // FLAG_ACTIVITY_NEW_TASK is required because the start uses the application context
            // rather than an activity.
            ShareActivity_.intent(BBSApplication.app).flags(Intent.FLAG_ACTIVITY_NEW_TASK).share(shareBase).start();
        }
    }
    public static void openShare(ShareBase shareBase,long videoId,boolean faved){

    }

    public static String getFilmDetailUrl(long id) {
        return "";
    }

    public static String getNoteDetailUrl(long id) {
        return "";
    }

    public static String getUserUrl(int id) {
        // For id 42 the path ends in "space-uid-42.html".
        return  String.format("http://bbs.forum.example/space-uid-%d.html", id);
    }
}
