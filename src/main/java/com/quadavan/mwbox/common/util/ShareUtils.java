/*
 * Opens the share screen for a share payload and records a click event. It also formats the public
 * URLs of a video page and a friend-invite page.
 */
package com.quadavan.mwbox.common.util;

import android.content.Intent;
import android.net.Uri;

import com.duowan.social.ShareBase;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.user.ShareActivity_;

public class ShareUtils {
    public static void openShare(ShareBase share) {
        if (share != null) {
            // The activity is started from the application context rather than an Activity, so
            // FLAG_ACTIVITY_NEW_TASK is required. A null share starts nothing and logs no event.
            ShareActivity_
                    .intent(MwBoxApplication.app)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .share(share).start();
            StatisticsManager.onEvent(MwBoxApplication.app, "click-share");
        }
    }

    public static String getVideoDetailUrl(long id) {
        // The id is written in decimal, so 42 gives ".../play/42.html".
        return String.format("http://video.example/play/%s.html", String.valueOf(id));
    }

    /**
     * nick and cover are URL-encoded into the query, and the code is written as a decimal number.
     */
    public static String getFriendUrl(String nick, String cover, long inviteCode) {
        return String.format("http://app.example/appinner/index.html#/act/invite?nick=%s&cover=%s&code=%d", Uri.encode(nick), Uri.encode(cover), inviteCode);
    }
}
