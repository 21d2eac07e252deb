/*
 * Checks NavigationUtils.parseUrl and the link spans made by ArticleFormatter against the intents
 * they start on a Robolectric activity. Forum and thread URLs become screen launches with ids
 * taken from the URL. An image link opens a gallery holding all of the post's image links.
 */
package com.duowan.bbs.common.util;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.duowan.bbs.bbs.ForumActivity_;
import com.duowan.bbs.bbs.PostDetailActivity_;
import com.duowan.bbs.bbs.bean.PostText;
import com.duowan.bbs.bbs.util.ArticleFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationUtilsTest {

    /** Forum and thread links in a post open the forum or the thread (at the floor); others are not taken. */
    @Test
    public void forumLinksOpenForumOrThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);

        // The findpost redirect carries the thread in ptid and the floor in pid, so the expected
        // extras are tid 46072102 and jumpPid 8.
        NavigationUtils.parseUrl(text, "http://bbs.forum.example/forum.php?mod=redirect&goto=findpost&ptid=46072102&pid=8");
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity_.class.getName(), thread.getComponent().getClassName());
        assertEquals(46072102, thread.getIntExtra("tid", 0));
        assertEquals(8, thread.getIntExtra("jumpPid", 0));

        // The number between "forum-" and the next "-" is the forum id, here 2174.
        NavigationUtils.parseUrl(text, "http://bbs.forum.example/forum-2174-1.html");
        Intent forum = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumActivity_.class.getName(), forum.getComponent().getClassName());
        assertEquals(2174, forum.getIntExtra("fid", 0));

        // parseUrl returns a boolean, and a URL from outside the forum gives false.
        assertFalse(NavigationUtils.parseUrl(text, "http://www.example/news/1.html"));
    }

    /** An image link in a post opens the gallery of the post's image links at the one tapped. */
    @Test
    public void imageLinkOpensGalleryOnThatPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> items = new ArrayList<>();
        // One image link has its own label, and the other is a bare [url] whose shown text is the
        // URL itself.
        ArticleFormatter.format1(items, "看图[url=http://img.example/a.png]图一[/url]和[url]http://img.example/b.jpg[/url]");
        TextView text = new TextView(activity);
        text.setText(((PostText) items.get(0)).builder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        // The spans are read back from the TextView's text, so the search and the click act on
        // what the view holds.
        Spanned shown = (Spanned) text.getText();
        for (ClickableSpan link : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
            // Only the span starting where the second URL appears is clicked, which is the bare
            // link.
            if (shown.getSpanStart(link) == shown.toString().indexOf("http://img.example/b.jpg")) {
                link.onClick(text);
            }
        }
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // The gallery gets both image URLs in post order, and the tapped one sits at index 1.
        assertEquals(Arrays.asList("http://img.example/a.png", "http://img.example/b.jpg"), gallery.getSerializableExtra("pics"));
        assertEquals(1, gallery.getIntExtra("currIndex", -1));
    }
}
