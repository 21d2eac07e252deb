/*
 * Checks that ArticleFormatter.format1 splits one floor's BBCode into an ordered item list, with
 * PostText runs for text and a PostImage for each picture. It also checks that clicking a link
 * span in the text starts the forum screen. Both tests fill a fresh list and read the items back
 * in order.
 */
package com.duowan.bbs.bbs.util;

import android.app.Activity;
import android.widget.TextView;

import com.duowan.bbs.bbs.ForumActivity_;
import com.duowan.bbs.bbs.bean.PostImage;
import com.duowan.bbs.bbs.bean.PostText;
import com.duowan.bbs.bbs.widget.Clickable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleFormatterTest {

    /** BBCode of a floor becomes text with link spans and picture rows; a forum link opens the forum. */
    @Test
    public void bbcodeToSpansAndRows() {
        List<Object> items = new ArrayList<>();
        // The [img] tag splits the text, so three items come back: text up to and including the
        // newline, the picture, then the trailing text.
        ArticleFormatter.format1(items, "去[url=http://bbs.forum.example/forum-2174-1.html]反馈区[/url]看看\n[img]http://img.example/a.png[/img]完");
        assertEquals(3, items.size());
        PostText text = (PostText) items.get(0);
        assertEquals("去反馈区看看\n", text.builder.toString());
        Clickable[] links = text.builder.getSpans(0, text.builder.length(), Clickable.class);
        // The link covers the label only: "去" sits at index 0, so "反馈区" runs from 1 up to 4
        // (exclusive).
        assertEquals(1, text.builder.getSpanStart(links[0]));
        assertEquals(4, text.builder.getSpanEnd(links[0]));
        assertEquals("http://img.example/a.png", ((PostImage) items.get(1)).url);
        assertEquals("完", ((PostText) items.get(2)).builder.toString());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The click gets a TextView built on this activity, so the intent it starts is recorded by
        // that activity's shadow.
        links[0].onClick(new TextView(activity));
        assertEquals(ForumActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Text between two formatted runs stays, and a closing tag without its opening one is dropped. */
    @Test
    public void textBetweenFormattedRunsStays() {
        List<Object> items = new ArrayList<>();
        ArticleFormatter.format1(items, "[b][i]x[/i][/b] hello [b]y[/b]");
        assertEquals("x hello y", ((PostText) items.get(0)).builder.toString());
        items.clear();
        // Any number of PostText items is joined, so the check does not depend on how the orphan
        // closing tags split the text. The spaces on both sides of [/i] stay, giving the double
        // space in "a text  more".
        ArticleFormatter.format1(items, "a[/b] text [/i] more");
        StringBuilder shown = new StringBuilder();
        for (Object item : items) {
            shown.append(((PostText) item).builder);
        }
        assertEquals("a text  more", shown.toString());
    }
}
