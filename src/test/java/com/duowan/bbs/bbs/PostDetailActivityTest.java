package com.duowan.bbs.bbs;

import android.view.View;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.response.PostDetail;
import com.quadavan.mwbox.Stubs;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        ForumLogin.as(10001);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    static long floors(PostDetailActivity a) {
        return a.items.stream().filter(o -> o instanceof PostDetail.ForumPost).count();
    }

    /** B4: a thread shows its head and floors; "only author" keeps the author's floors only. */
    @Test
    public void readsThreadAndFiltersByAuthor() throws Exception {
        PostDetailActivity_ a = Robolectric.buildActivity(PostDetailActivity_.class,
                PostDetailActivity_.intent(RuntimeEnvironment.getApplication()).tid(46072102).get()).setup().get();
        ForumLogin.until(() -> floors(a) == 2);
        assertEquals("晒晒我的空中城堡", a.forumThread.subject);
        assertEquals(200001, a.authorid);

        View only = a.findViewById(R.id.onlyAuthorTextView);
        only.performClick();
        ForumLogin.until(only::isSelected);
        assertEquals(0, floors(a));
    }

    static PostDetailActivity_ open(int tid) throws Exception {
        PostDetailActivity_ a = Robolectric.buildActivity(PostDetailActivity_.class,
                PostDetailActivity_.intent(RuntimeEnvironment.getApplication()).tid(tid).get()).setup().get();
        ForumLogin.until(() -> a.forumThread != null);
        return a;
    }

    /** B6: a floor's comments open from the thread; a comment sent appears in them and in the store. */
    @Test
    public void commentsOnAFloor() throws Exception {
        PostDetailActivity_ a = open(46072102);
        PostDetail.ForumPost floor = (PostDetail.ForumPost) a.items.get(1);
        ReplyDetailActivity_ r = Robolectric.buildActivity(ReplyDetailActivity_.class,
                ReplyDetailActivity_.intent(a).post(floor).get()).setup().get();
        ForumLogin.until(() -> r.post.comments.list.size() == 1);
        r.editText.setText("我也想要存档");
        r.send.performClick();
        ForumLogin.until(() -> r.post.comments.list.size() == 2);
        assertEquals(2, server.store.where("postComments", "pid", floor.pid).size());
    }

    /** B8: a poll takes one vote per user; a priced thread is paid from the user's balance. */
    @Test
    public void voteOnceAndPay() throws Exception {
        PostDetailActivity_ a = open(46072106);
        a.vote("2");
        ForumLogin.until(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        a.vote("1");
        ForumLogin.until(() -> "抱歉，您已参与过这个投票".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, server.store.find("threads", "tid", 46072106).getAsJsonObject("poll")
                .getAsJsonArray("polloptions").get(1).getAsJsonObject().get("votes").getAsInt());

        server.store.find("threads", "tid", 46072106).addProperty("price", 200);
        a.pay();
        ForumLogin.until(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1000, server.store.find("users", "uid", 10001).get("gold").getAsInt());
    }
}
