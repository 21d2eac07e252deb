/*
 * Turns a post's bracket-tag message into an ordered list of display items: text runs (PostText),
 * images, videos, quotes, notices and warnings. format1 first strips sized table tags and
 * paragraph markup, then finds each "[tag]...[/...]" pair with a lazy regex. Text between pairs
 * and after the last pair becomes text, and each pair goes to addItemByTagAndContent when the tag
 * holds "=", otherwise to addItemByContent. addText and addUrl append to the last PostText when
 * the list already ends in one, so styles and links become spans inside one builder. getPostImage
 * then reads image URLs back out of the finished list.
 */
package com.duowan.bbs.bbs.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.bbs.bbs.bean.PostImage;
import com.duowan.bbs.bbs.bean.PostText;
import com.duowan.bbs.bbs.bean.PostVideo;
import com.duowan.bbs.bbs.binder.PostNotice;
import com.duowan.bbs.bbs.binder.PostQuote;
import com.duowan.bbs.bbs.binder.PostWarn;
import com.duowan.bbs.bbs.widget.Clickable;
import com.quadavan.library.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帖子的解析
 *
 */
public class ArticleFormatter {
    public static void format1(List<Object> items, String msg) {
        int index = 0;
        // Removes sized table-row, table and cell openers such as "[td=50%]"; their closing tags
        // such as "[/td]" stay and are handled by the pair scan below.
        msg = msg.replaceAll("\\[tr=[0-9%]+\\]|\\[table=[0-9%]+\\]|\\[td=[0-9%]+\\]", "");

        // Paragraph tags become newlines, full-width spaces are dropped, and runs of newlines
        // collapse to one, so "a[/p][p]b" becomes "a\nb".
        msg = msg.replace("[/p]", "\n")
                .replace("[p]", "\n")
                .replaceAll("　", "")
                .replaceAll("\n{2,}", "\n");
        // Lazy match from an opening bracket to the nearest "[/...]"; tag names are not paired, so
        // "[b][i]x[/i][/b]" matches only "[b][i]x[/i]".
        Pattern p = Pattern.compile("(\\[(.*?)\\]([\\s\\S]*?)\\[/(.*?)\\])");
        Matcher m = p.matcher(msg);
        try {
            while (m.find()) {
                String s = m.group();
                Log.i("Format", "s: " + s);
                // Plain text between the end of the previous match and the start of this one.
                if (index < m.start()) {
                    addText(msg.substring(index, m.start()), items, "");
                }
                // A match that begins with a leftover closing tag, such as "[/td]" before the next
                // pair, is cut after that tag; text before the next "[" is emitted, and if what
                // remains still starts with "[/" the whole match is skipped.
                if (s.startsWith("[/")) {
                    s = s.substring(s.indexOf("]") + 1, s.length());
                    int open = s.indexOf("[");
                    if (open > 0) {
                        addText(s.substring(0, open), items, "");
                        s = s.substring(open);
                    }
                    if (s.startsWith("[/")) {
                        index = m.end();
                        continue;
                    }
                }
                Log.i("Format", "after remove s: " + s);
                // tag is the text inside the first bracket; sub is everything from that bracket to
                // the last "[", so "[b][i]y[/i]" gives tag "b" and sub "[i]y".
                String tag = s.substring(s.indexOf("[") + 1, s.indexOf("]"));

                String sub = s.substring(s.indexOf("]") + 1, s.lastIndexOf("["));
                Log.i("Format", "sub: " + sub);
                if (!TextUtils.isEmpty(sub)) {
                    // When the content itself opens another tag, again() emits the inner element
                    // and the outer tag is dropped.
                    if (again(items, sub)) {
                        index = m.end();
                        continue;
                    }
                }
                if (tag.contains("=")) {
                    addItemByTagAndContent(tag, sub, items);
                } else {
                    addItemByContent(tag, sub, items);
                }
                index = m.end();
            }
        } catch (StringIndexOutOfBoundsException e) {
            Log.v(TAG, "索引越界");
        }

        // Trailing text is added as a new PostText, not through addText, so it is not merged into
        // a preceding text item.
        if (index < msg.length()) {
            PostText spb = new PostText(msg.substring(index, msg.length()), "");
            items.add(spb);
        }

    }

    private static final String TAG = "ArticleFormatter";

    /**
     * Handles content that contains a tag: text before the first "[...]" is emitted, and
     * everything after the last "]" becomes that tag's content, so "x[i]y" gives text "x", tag
     * "i", content "y". Returns true when a bracket was found, telling format1 to skip its own
     * handling of the outer tag.
     */
    private static boolean again(List<Object> items, String msg) {
        boolean find = false;
        Matcher m = Pattern.compile("(\\[(.*?)\\])").matcher(msg);
        if (m.find()) {
            find = true;
            if (m.start() > 0) {
                addText(msg.substring(0, m.start()), items, "");
            }
            String s = m.group();
            String tag = s.substring(1, s.indexOf("]"));

            String sub = msg.substring(msg.lastIndexOf("]") + 1, msg.length());
            Log.i("Format", "sub2: " + sub);
            if (tag.contains("=")) {
                addItemByTagAndContent(tag, sub, items);
            } else {
                addItemByContent(tag, sub, items);
            }
        }
        return find;
    }

    /**
     * Tags carrying a value: "img" uses the content as its source, "url=X" links the content to X,
     * "media=X" keeps X as the video cover, "style=X" applies X to the text, and any other tag,
     * such as "color=red", keeps only its text.
     */
    private static void addItemByTagAndContent(String tag, String sub, List<Object> items) {
        if (tag.startsWith("img")) {
            PostImage sbp = new PostImage(sub);
            items.add(sbp);
        } else if (tag.startsWith("url")) {
            String url = tag.substring(4, tag.length());
            addUrl(url, sub, items);
        } else if (tag.startsWith("media")) {
            PostVideo video = new PostVideo(sub);
            video.cover = tag.substring(6);
            items.add(video);
        } else if (tag.startsWith("style")) {
            String style = tag.substring(tag.indexOf("=") + 1);
            addText(sub, items, style);
        } else {
            addText(sub, items, "");
        }
    }

    /**
     * Appends to the last PostText when the list ends in one and records the appended range for
     * the style; an empty style sets no range. Otherwise a new PostText is started with the style.
     */
    public static void addText(String text, List<Object> items, String style) {
        if (!items.isEmpty() && items.get(items.size() - 1) instanceof PostText) {
            PostText pt = (PostText) items.get(items.size() - 1);
            int start = pt.builder.length();
            pt.builder.append(text);
            if (!StringUtils.isEmpty(style)) {
                pt.setStyle(start, pt.builder.length(), style);
            }
        } else {
            items.add(new PostText(text, style));
        }
    }

    /**
     * Same merging rule as addText, but the appended text gets a Clickable span for url covering
     * exactly its own range.
     */
    public static void addUrl(String url, String text, List<Object> items) {
        if (!items.isEmpty() && items.get(items.size() - 1) instanceof PostText) {
            PostText pt = (PostText) items.get(items.size() - 1);
            int start = pt.builder.length();
            int end = start + text.length();
            pt.builder.append(text);
            pt.builder.setSpan(new Clickable(url), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new Clickable(url), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            items.add(new PostText(builder));
        }
    }

    /**
     * Exact tag names choose the item type; "[url]x[/url]" uses x as both link and label, and
     * unknown tags such as "b" fall back to plain text.
     */
    public static void addItemByContent(String tag, String sub, List<Object> items) {
        Log.i("Format", "addItemByContent tag: " + tag + " sub: " + sub);

        if (tag.equals("img")) {
            PostImage sbp = new PostImage(sub);
            items.add(sbp);
        } else if (tag.equals("media")) {
            PostVideo pv = new PostVideo(sub);
            items.add(pv);
        } else if (tag.equals("url")) {
            addUrl(sub, sub, items);
        } else if (tag.equals("quote")) {
            PostQuote pq = new PostQuote(sub);
            items.add(pq);
        } else if (tag.equals("notice")) {
            PostNotice pq = new PostNotice(sub);
            items.add(pq);
        } else if (tag.equals("warning")) {
            PostWarn pq = new PostWarn(sub);
            items.add(pq);
        } else {
            addText(sub, items, "");
        }
    }

    /**
     * Walks the items in order, keeping only PostImage entries with a non-empty URL, so the result
     * follows the order of images in the post.
     */
    public static ArrayList<String> getPostImage(List<Object> items){
        ArrayList<String> imgUrls = new ArrayList<>();
        for(int i = 0, len = items.size(); i<len; i++){
            Object Item = items.get(i);
            if(Item != null && Item instanceof PostImage){
                String url = ((PostImage) Item).url;
                if (!StringUtils.isEmpty(url)) {
                    imgUrls.add(url);
                }
            }
        }
        return imgUrls;
    }
}
