/*
 * Maps links clicked in forum text to in-app screens. Each link is tested against a fixed chain of
 * unanchored patterns with find(), and the first match wins. The TextView overload opens image
 * links in a gallery of every image link found in the view's UrlSpans. Otherwise it starts the
 * forum, thread or user screen for the link. The Context overload runs the same chain, but only
 * user links start a screen. Both return false only when no pattern matches, so the caller can
 * fall back to its own handling.
 */
package com.duowan.bbs.common.util;

import android.content.Context;
import android.text.Spannable;
import android.widget.TextView;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.bbs.ForumActivity_;
import com.duowan.bbs.bbs.PostDetailActivity_;
import com.duowan.bbs.common.BBSApi;
import com.duowan.bbs.common.util.bbcode.BBCodeUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NavigationUtils {
    private static final String USER_URL_FORMAT = "home.php?mod=space&uid=%d";

    /**
     * Group 1 is the forum id; in "forum-12-3.html" it yields fid 12 and the second number is not
     * read.
     */
    private static final Pattern FORUM1_URL_PATTERN = Pattern.compile("forum-([0-9]+)-([0-9]+)\\.html");
    private static final Pattern FORUM2_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=forumdisplay&fid=([0-9]+)");
    /**
     * THREAD1 and THREAD4 are the same redirect link with ptid and pid in opposite order, so the
     * group indices are swapped where they are read.
     */
    private static final Pattern THREAD1_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=redirect&goto=findpost&ptid=([0-9]+)&pid=([0-9]+)");
    /**
     * Only group 1, the thread id, is used; "thread-345-1-1.html" opens thread 345.
     */
    private static final Pattern THREAD2_URL_PATTERN = Pattern.compile("thread-([0-9]+)-([0-9]+)-([0-9]+)\\.html");
    private static final Pattern THREAD3_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=viewthread&tid=([0-9]+)");
    private static final Pattern THREAD4_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=redirect&goto=findpost&pid=([0-9]+)&ptid=([0-9]+)");
    private static final Pattern USER1_URL_PATTERN = Pattern.compile("home\\.php\\?mod=space&uid=([0-9]+)");
    /**
     * Matches the profile link form that ShareUtils.getUserUrl builds.
     */
    private static final Pattern USER2_URL_PATTERN = Pattern.compile("space-uid-([0-9]+)\\.html");

    /**
     * Group 1 is the uid of the user in a friend-request notice link.
     */
    public static final Pattern ACCEPT_FRIEND_PATTERN = Pattern.compile("home\\.php\\?mod=spacecp&ac=friend&op=add&uid=([0-9]+)&from=notice");

    /**
     * Returns true once a screen has been started for the link.
     */
    public static boolean parseUrl(TextView textView, String url) {
        boolean result = true;
        Context context = textView.getContext();

        // The gallery branch needs a Spannable text; an image URL in plain text goes through the
        // pattern chain instead.
        if (isImageUrl(url) && (textView.getText() instanceof Spannable)) {
            Spannable spannable = (Spannable) textView.getText();

            // The span order sets the gallery order. With spans a.png, b.jpg and a.png, clicking
            // a.png opens index 0, since indexOf returns the first match, or -1 if the URL is not
            // among the spans.
            BBCodeUtils.UrlSpan[] spans = spannable.getSpans(0, spannable.length(), BBCodeUtils.UrlSpan.class);
            ArrayList<String> urls = new ArrayList<>();

            for (BBCodeUtils.UrlSpan span : spans) {
                if (isImageUrl(span.getUrl())) {
                    urls.add(span.getUrl());
                }
            }

            HostApi.toImageGallery(context, urls, urls.indexOf(url));

        } else {
            Matcher matcher;
            matcher = FORUM1_URL_PATTERN.matcher(url);

            if (matcher.find()) {
                // Integer.valueOf throws NumberFormatException when the digit group exceeds the
                // int range.
                int fid = Integer.valueOf(matcher.group(1));
                ForumActivity_.intent(context).fid(fid).start();
            } else {
                matcher = FORUM2_URL_PATTERN.matcher(url);

                if (matcher.find()) {
                    int fid = Integer.valueOf(matcher.group(1));
                    ForumActivity_.intent(context).fid(fid).start();
                } else {
                    matcher = THREAD1_URL_PATTERN.matcher(url);

                    if (matcher.find()) {
                        int tid = Integer.valueOf(matcher.group(1));
                        int pid = Integer.parseInt(matcher.group(2));

                        PostDetailActivity_.intent(context).tid(tid).jumpPid(pid).start();
                    } else {
                        matcher = THREAD2_URL_PATTERN.matcher(url);

                        if (matcher.find()) {
                            int tid = Integer.valueOf(matcher.group(1));
                            PostDetailActivity_.intent(context).tid(tid).start();

                        } else {
                            matcher = THREAD3_URL_PATTERN.matcher(url);

                            if (matcher.find()) {
                                int tid = Integer.valueOf(matcher.group(1));
                                PostDetailActivity_.intent(context).tid(tid).start();

                            } else {
                                matcher = THREAD4_URL_PATTERN.matcher(url);

                                if (matcher.find()) {
                                    // In this pattern the pid comes first, so the thread id is
                                    // group 2.
                                    int tid = Integer.valueOf(matcher.group(2));
                                    int pid = Integer.parseInt(matcher.group(1));

                                    PostDetailActivity_.intent(context).tid(tid).jumpPid(pid).start();
                                } else {
                                    matcher = USER1_URL_PATTERN.matcher(url);

                                    if (matcher.find()) {
                                        int uid = Integer.valueOf(matcher.group(1));
                                        openAuthorActivity(context, uid);
                                    } else {
                                        matcher = USER2_URL_PATTERN.matcher(url);

                                        if (matcher.find()) {
                                            int uid = Integer.valueOf(matcher.group(1));
                                            openAuthorActivity(context, uid);
                                        } else {
                                            // Nothing matched, so the caller keeps control of the
                                            // link.
                                            result = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * User pages need a session; without one the login screen opens instead.
     */
    public static void openAuthorActivity(Context context, int uid) {
        if (BBSApi.isLogin()) {
            HostApi.toUserCenter(context, uid);
        } else {
            BBSApi.toLogin(context);
        }
    }

    public static boolean parseUrl(Context context, ArrayList<String> imageUrls, String url) {
        boolean result = true;

        // Image URLs skip the chain and return true at once.
        if (!isImageUrl(url)) {
            Matcher matcher;
            matcher = FORUM1_URL_PATTERN.matcher(url);

            if (matcher.find()) {
                int fid = Integer.valueOf(matcher.group(1));
            } else {
                matcher = FORUM2_URL_PATTERN.matcher(url);

                if (matcher.find()) {
                    int fid = Integer.valueOf(matcher.group(1));
                } else {
                    matcher = THREAD1_URL_PATTERN.matcher(url);

                    if (matcher.find()) {
                        int tid = Integer.valueOf(matcher.group(1));
                        int pid = Integer.parseInt(matcher.group(2));
                    } else {
                        matcher = THREAD2_URL_PATTERN.matcher(url);

                        if (matcher.find()) {
                            int tid = Integer.valueOf(matcher.group(1));

                        } else {
                            matcher = THREAD3_URL_PATTERN.matcher(url);

                            if (matcher.find()) {
                                int tid = Integer.valueOf(matcher.group(1));

                            } else {
                                matcher = THREAD4_URL_PATTERN.matcher(url);

                                if (matcher.find()) {
                                    int tid = Integer.valueOf(matcher.group(2));
                                    int pid = Integer.parseInt(matcher.group(1));
                                } else {
                                    matcher = USER1_URL_PATTERN.matcher(url);

                                    if (matcher.find()) {
                                        int uid = Integer.valueOf(matcher.group(1));
                                        // User links start a screen; forum and thread matches
                                        // above only produce a true result.
                                        openAuthorActivity(context, uid);
                                    } else {
                                        matcher = USER2_URL_PATTERN.matcher(url);

                                        if (matcher.find()) {
                                            int uid = Integer.valueOf(matcher.group(1));
                                            openAuthorActivity(context, uid);
                                        } else {
                                            result = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Case-sensitive and anchored at the end, so "a.PNG" and "a.png?x=1" both return false.
     */
    private static boolean isImageUrl(String url) {
        return url.matches(".*\\.(png|jpg|jpeg|gif|bmp)$");
    }
}
