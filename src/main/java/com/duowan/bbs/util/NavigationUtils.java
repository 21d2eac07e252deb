/*
 * Routes a tapped link to a screen in the app and returns whether it handled it. Image URLs open a
 * gallery; forum, thread and user-space URL shapes are matched by regex in a fixed order, and the
 * first match starts the matching screen with the numeric ids it captured. The two parseUrl
 * overloads run the same pattern sequence and differ only in where the gallery's image list comes
 * from. A false return means no rule applied.
 */
package com.duowan.bbs.util;

import android.content.Context;
import android.text.Spannable;
import android.widget.TextView;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.bbs.util.bbcode.BBCodeUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NavigationUtils {
    private static final String USER_URL_FORMAT = "home.php?mod=space&uid=%d";
    /**
     * Only group 1, the forum id, is read; the second group is ignored.
     */
    private static final Pattern FORUM1_URL_PATTERN = Pattern.compile("forum-([0-9]+)-([0-9]+)\\.html");
    private static final Pattern FORUM2_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=forumdisplay&fid=([0-9]+)");
    /**
     * THREAD1 and THREAD4 accept the same redirect with ptid and pid in opposite order, so their
     * group numbers are swapped when read.
     */
    private static final Pattern THREAD1_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=redirect&goto=findpost&ptid=([0-9]+)&pid=([0-9]+)");
    private static final Pattern THREAD2_URL_PATTERN = Pattern.compile("thread-([0-9]+)-([0-9]+)-([0-9]+)\\.html");
    private static final Pattern THREAD3_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=viewthread&tid=([0-9]+)");
    private static final Pattern THREAD4_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=redirect&goto=findpost&pid=([0-9]+)&ptid=([0-9]+)");
    private static final Pattern USER1_URL_PATTERN = Pattern.compile("home\\.php\\?mod=space&uid=([0-9]+)");
    private static final Pattern USER2_URL_PATTERN = Pattern.compile("space-uid-([0-9]+)\\.html");
    /**
     * Public and not read by either parseUrl overload here.
     */
    public static final Pattern ACCEPT_FRIEND_PATTERN = Pattern.compile("home\\.php\\?mod=spacecp&ac=friend&op=add&uid=([0-9]+)&from=notice");

    /**
     * Builds the gallery list from the link spans already present in the TextView's text.
     */
    public static boolean parseUrl(TextView v, String url) {
        Context context = v.getContext();
        // If the text is not Spannable, an image URL skips the gallery and falls through to the
        // link patterns.
        if (isImageUrl(url) && v.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) v.getText();
            // Only image spans are kept, so the index found below points into the list the gallery
            // receives.
            BBCodeUtils.UrlSpan[] spans = spannable.getSpans(0, spannable.length(), BBCodeUtils.UrlSpan.class);
            ArrayList<String> urls = new ArrayList<>();
            for (BBCodeUtils.UrlSpan span : spans) {
                if (isImageUrl(span.getUrl())) {
                    urls.add(span.getUrl());
                }
            }
            // Example: for spans [a.jpg, b.png] a tap on b.png gives index 1; a URL not found
            // among them opens the gallery at 0.
            int index = urls.indexOf(url);
            if (index < 0) {
                index = 0;
            }
            HostApi.toImageGallery(context, urls, index);
            return true;
        }
        Matcher matcher;
        // find() matches anywhere in the string, so absolute URLs with a host prefix are accepted;
        // the first pattern to match wins.
        matcher = FORUM1_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            // Groups hold only digits, but a value beyond the int range makes valueOf throw
            // NumberFormatException.
            int fid = Integer.valueOf(matcher.group(1));
            AttentionActivity.start(context, fid);
            return true;
        }
        matcher = FORUM2_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int fid = Integer.valueOf(matcher.group(1));
            AttentionActivity.start(context, fid);
            return true;
        }

        matcher = THREAD1_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int tid = Integer.valueOf(matcher.group(1));
            int pid = Integer.parseInt(matcher.group(2));
            ThreadActivity.start(context, tid, pid);
            return true;
        }
        matcher = THREAD2_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int tid = Integer.valueOf(matcher.group(1));
            ThreadActivity.start(context, tid);
            return true;
        }
        matcher = THREAD3_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int tid = Integer.valueOf(matcher.group(1));
            ThreadActivity.start(context, tid);
            return true;
        }
        matcher = THREAD4_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            // In THREAD4 the thread id is group 2 and the post id group 1.
            int tid = Integer.valueOf(matcher.group(2));
            int pid = Integer.parseInt(matcher.group(1));
            ThreadActivity.start(context, tid, pid);
            return true;
        }
        matcher = USER1_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int uid = Integer.valueOf(matcher.group(1));
            HostApi.toUserCenter(context, uid);
            return true;
        }
        matcher = USER2_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int uid = Integer.valueOf(matcher.group(1));
            HostApi.toUserCenter(context, uid);
            return true;
        }
        // Reached when the URL is neither an image nor any of the forum, thread or user patterns.
        return false;
    }

    /**
     * The caller supplies the image list, so no Spannable check is needed here.
     */
    public static boolean parseUrl(Context context, ArrayList<String> imageUrls, String url) {
        if (isImageUrl(url)) {
            int index = imageUrls.indexOf(url);
            if (index < 0) {
                index = 0;
            }
            HostApi.toImageGallery(context, imageUrls, index);
            return true;
        }
        Matcher matcher;
        // This sequence repeats the TextView overload step by step; a new URL shape must be added
        // to both to keep them consistent.
        matcher = FORUM1_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int fid = Integer.valueOf(matcher.group(1));
            AttentionActivity.start(context, fid);
            return true;
        }
        matcher = FORUM2_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int fid = Integer.valueOf(matcher.group(1));
            AttentionActivity.start(context, fid);
            return true;
        }

        matcher = THREAD1_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int tid = Integer.valueOf(matcher.group(1));
            int pid = Integer.parseInt(matcher.group(2));
            ThreadActivity.start(context, tid, pid);
            return true;
        }
        matcher = THREAD2_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int tid = Integer.valueOf(matcher.group(1));
            ThreadActivity.start(context, tid);
            return true;
        }
        matcher = THREAD3_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int tid = Integer.valueOf(matcher.group(1));
            ThreadActivity.start(context, tid);
            return true;
        }
        matcher = THREAD4_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int tid = Integer.valueOf(matcher.group(2));
            int pid = Integer.parseInt(matcher.group(1));
            ThreadActivity.start(context, tid, pid);
            return true;
        }
        matcher = USER1_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int uid = Integer.valueOf(matcher.group(1));
            HostApi.toUserCenter(context, uid);
            return true;
        }
        matcher = USER2_URL_PATTERN.matcher(url);
        if (matcher.find()) {
            int uid = Integer.valueOf(matcher.group(1));
            HostApi.toUserCenter(context, uid);
            return true;
        }
        return false;
    }


    /**
     * String.matches must cover the whole string, so the lowercase extension must end the URL;
     * "a.JPG" or "a.jpg?x=1" is not treated as an image. A null url throws NullPointerException.
     */
    private static boolean isImageUrl(String url) {
        return url.matches(".*\\.(png|jpg|jpeg|gif|bmp)$");
    }
}
