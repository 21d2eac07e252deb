/*
 * Holds server addresses and two helpers. One builds a user's avatar URL from their uid; the other
 * decides whether a URL belongs to one of the app's own domains.
 */
package com.duowan.bbs;

import android.net.Uri;

import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.StringUtils;

import java.io.File;
import java.util.Locale;

public class URLs {
    public static final String HTTP = "http://";
    public static final String AVATAR_HOST = "avatar.bbs.forum.example";
    public static final String USER_AVATAR_HOST = HTTP + AVATAR_HOST + "/";
    public static final String URL_API_HOST = BaseApplication.APP_PRODUCTION ? "http://bbs.forum.example" + File.separator
            : "http://bbs.forum.example" + File.separator;
    public static final String SIGN_CALENDAR = URLs.URL_API_HOST + "plugin.php?id=signdaily:app";

    /**
     * A non-empty member_avatar is returned unchanged. Otherwise the uid is padded to nine digits
     * and split into folders. For example, uid 12345 with a null size becomes "000012345", giving
     * 000/01/23/45_avatar_small.jpg under USER_AVATAR_HOST.
     */
    public static String getAvatarUrl(int uid, String size, String member_avatar) {
        if (StringUtils.isEmpty(member_avatar)) {
            // The size is matched ignoring case but kept as passed; any other value becomes
            // "small".
            if (StringUtils.isEmpty(size) || (!size.equalsIgnoreCase("small") && !size.equalsIgnoreCase("middle") && !size.equalsIgnoreCase("big")))
                size = "small";
            String _uid = String.format("%09d", uid);
            String dir1 = _uid.substring(0, 3);
            String dir2 = _uid.substring(3, 5);
            String dir3 = _uid.substring(5, 7);
            String file = _uid.substring(7, 9) + "_avatar_" + size + ".jpg";
            member_avatar = USER_AVATAR_HOST + dir1 + "/" + dir2 + "/" + dir3 + "/" + file;
        }
        return member_avatar;
    }

    /**
     * The %s is filled with a thread id through String.format.
     */
    public static final String THREAD_URL = URLs.URL_API_HOST + "forum.php?mod=viewthread&tid=%s";
    public static final String SMLZ_URL = "http://www.forum.example/app/bind/index.html";

    /**
     * Domains of the app's own web pages; a page on one of them, or on a subdomain, may call the
     * web views' HostApp bridge.
     */
    public static final String[] APP_DOMAINS = {"forum.example", "portal.example", "box.example", "www.example", "app.example"};

    /**
     * Only the host counts, lowercased with Locale.US to avoid locale-specific case rules.
     * "m.forum.example" matches through the "." prefix check, but "myforum.example" does not. A
     * null URL or one without a host gives false.
     */
    public static boolean isAppPage(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null) {
            host = host.toLowerCase(Locale.US);
            for (String domain : APP_DOMAINS) {
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return true;
                }
            }
        }
        return false;
    }
}
