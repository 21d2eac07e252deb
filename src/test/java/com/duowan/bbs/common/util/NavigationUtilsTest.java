package com.duowan.bbs.common.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.duowan.bbs.bbs.ForumActivity_;
import com.duowan.bbs.bbs.PostDetailActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationUtilsTest {

    /** B13: forum and thread links in a post open the forum or the thread (at the floor); others are not taken. */
    @Test
    public void forumLinksOpenForumOrThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);

        NavigationUtils.parseUrl(text, "http://bbs.forum.example/forum.php?mod=redirect&goto=findpost&ptid=46072102&pid=8");
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity_.class.getName(), thread.getComponent().getClassName());
        assertEquals(46072102, thread.getIntExtra("tid", 0));
        assertEquals(8, thread.getIntExtra("jumpPid", 0));

        NavigationUtils.parseUrl(text, "http://bbs.forum.example/forum-2174-1.html");
        Intent forum = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumActivity_.class.getName(), forum.getComponent().getClassName());
        assertEquals(2174, forum.getIntExtra("fid", 0));

        assertFalse(NavigationUtils.parseUrl(text, "http://www.example/news/1.html"));
    }
}
