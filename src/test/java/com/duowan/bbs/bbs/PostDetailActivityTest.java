/*
 * Exercises the thread screen PostDetailActivity_ as box user 10001 against the stub server's
 * seeded threads. It covers reading a thread and filtering it to the author, floor comments in
 * ReplyDetailActivity_, voting and paying, replying, favouriting and moderation from
 * MultiShareActivity_, and floor paging and ordering. Each test opens a thread by tid, waits
 * through ForumLogin.until for the asynchronous load, acts through views and checks both the
 * screen and server.store. The static helpers floors and open are also used by
 * PostCreateActivityTest and ThreadJobsTest.
 */
package com.duowan.bbs.bbs;

import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.response.PostDetail;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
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
        // Each test here starts logged in as 10001; the moderation test switches to another user
        // on top of this.
        ForumLogin.as(10001);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * items also holds entries that are not floors, so its size would overcount. Only
     * PostDetail.ForumPost entries are counted.
     */
    static long floors(PostDetailActivity a) {
        return a.items.stream().filter(o -> o instanceof PostDetail.ForumPost).count();
    }

    /** A thread shows its head and floors, its picture opens the gallery; "only author" keeps the author's floors only. */
    @Test
    public void readsThreadAndFiltersByAuthor() throws Exception {
        PostDetailActivity_ a = Robolectric.buildActivity(PostDetailActivity_.class,
                PostDetailActivity_.intent(RuntimeEnvironment.getApplication()).tid(46072102).get()).setup().get();
        // Thread 46072102 shows two floors once loaded; repliesToThread counts four stored posts
        // after one reply, the head included. Reaching two floors is the sign that the page has
        // loaded.
        ForumLogin.until(() -> floors(a) == 2);
        assertEquals("晒晒我的空中城堡", a.forumThread.subject);
        assertEquals(200001, a.authorid);
        // Taps the first picture in the list. The gallery intent must carry currIndex 0, while -1
        // is the default read when the extra is missing.
        Ui.tap(a.recyclerView.findViewById(R.id.draweeView));
        assertEquals(0, org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getIntExtra("currIndex", -1));

        View only = a.findViewById(R.id.onlyAuthorTextView);
        Ui.tap(only);
        // The filter reloads the list, and the toggle turning selected marks it as applied. None
        // of the floors here are the author's, so the count drops to 0.
        ForumLogin.until(only::isSelected);
        assertEquals(0, floors(a));
    }

    /**
     * Opens a thread by tid and waits until forumThread is set, so callers can read forumThread
     * straight away.
     */
    static PostDetailActivity_ open(int tid) throws Exception {
        PostDetailActivity_ a = Robolectric.buildActivity(PostDetailActivity_.class,
                PostDetailActivity_.intent(RuntimeEnvironment.getApplication()).tid(tid).get()).setup().get();
        ForumLogin.until(() -> a.forumThread != null);
        return a;
    }

    /** A floor's comments open from its 点评; a comment sent is stored and shows under that floor at once. */
    @Test
    public void commentsOnAFloor() throws Exception {
        PostDetailActivity_ a = open(46072102);
        // The first floor is at index 1, after the entry at index 0; its pid is used below to
        // count the stored comments.
        PostDetail.ForumPost floor = (PostDetail.ForumPost) a.items.get(1);
        // A row's view holder exists only after layout, so the list is scrolled to the floor and
        // the test waits for a frame to build it.
        a.linearLayoutManager.scrollToPositionWithOffset(1, 0);
        ForumLogin.until(() -> a.recyclerView.findViewHolderForAdapterPosition(1) != null);
        Ui.tap(a.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.replyText));
        ReplyDetailActivity_ r = Robolectric.buildActivity(ReplyDetailActivity_.class,
                org.robolectric.Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
        // The floor starts with one comment; after sending, the list must reach two without the
        // screen being reopened.
        ForumLogin.until(() -> r.post.comments.list.size() == 1);
        r.editText.setText("我也想要存档");
        Ui.tap(r.send);
        ForumLogin.until(() -> r.post.comments.list.size() == 2);
        // Both comments are stored in postComments under the floor's pid.
        assertEquals(2, server.store.where("postComments", "pid", floor.pid).size());
        Ui.tap(r.recyclerView, "我也想要存档");
        // Tapping a comment turns the input into a reply to that comment's author, and the hint
        // shows who it is.
        assertEquals("回复 # 方块建筑师", r.editText.getHint().toString());
    }

    /** A poll takes one vote per user (an empty vote is refused and leaves it); a priced thread is paid from the user's balance. */
    @Test
    public void voteOnceAndPay() throws Exception {
        PostDetailActivity_ a = open(46072106);
        // Voting with no option chosen is refused with an out-of-range toast.
        Ui.tap(a.recyclerView, "投票");
        ForumLogin.until(() -> "抱歉，选择超出范围".equals(ShadowToast.getTextOfLatestToast()));
        Ui.tap(a.recyclerView, "鸵鸟");
        Ui.tap(a.recyclerView, "投票");
        ForumLogin.until(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        // Calls vote directly with option "1" to try a second vote without the button; the server
        // refuses it because this user has already voted.
        a.vote("1");
        ForumLogin.until(() -> "抱歉，您已参与过这个投票".equals(ShadowToast.getTextOfLatestToast()));
        // The chosen option is index 1 of polloptions; the refused second vote must not have added
        // to its count.
        assertEquals(3, server.store.find("threads", "tid", 46072106).getAsJsonObject("poll")
                .getAsJsonArray("polloptions").get(1).getAsJsonObject().get("votes").getAsInt());

        // Prices thread 46072103 by editing the store before it is opened, so the screen offers
        // the buy control.
        server.store.find("threads", "tid", 46072103).addProperty("price", 200);
        server.store.find("threads", "tid", 46072103).addProperty("need_pay", 1);
        PostDetailActivity_ b = open(46072103);
        Ui.tap(b.recyclerView, "购买");
        ForumLogin.until(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        // The user's stored balance must show that the price of 200 was taken.
        assertEquals(1000, server.store.find("users", "uid", 10001).get("gold").getAsInt());
    }

    /** A poll whose results stay hidden no longer shows the count from before the user's vote. */
    @Test
    public void hiddenPollDropsItsOldCount() throws Exception {
        // Setting visiblepoll to 1 puts the poll into hidden-results mode before the screen loads
        // it.
        server.store.find("threads", "tid", 46072106).getAsJsonObject("poll").addProperty("visiblepoll", 1);
        PostDetailActivity_ a = open(46072106);
        Ui.tap(a.recyclerView, "鸵鸟");
        Ui.tap(a.recyclerView, "投票");
        ForumLogin.until(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        // The title is found through chooseLayout's parent. The test waits until it no longer
        // contains the zero-voter count shown before the vote.
        ForumLogin.until(() -> !((TextView) ((View) a.recyclerView.findViewById(R.id.chooseLayout).getParent())
                .findViewById(R.id.titleTextView)).getText().toString().contains("共有0人"));
    }

    /** A reply typed in the thread's input bar becomes the thread's last floor. */
    @Test
    public void repliesToThread() throws Exception {
        PostDetailActivity_ a = open(46072102);
        View input = a.inputFragment.getView();
        // commentText is tapped first so that the input bar opens its editor.
        Ui.tap(input.findViewById(R.id.commentText));
        ((android.widget.EditText) input.findViewById(R.id.editText)).setText("城堡好漂亮");
        Ui.tap(input.findViewById(R.id.send));
        ForumLogin.until(() -> floors(a) == 3);
        // The new floor is item 3, after index 0 and the two earlier floors. The store then holds
        // four posts for the thread, head included.
        PostDetail.ForumPost last = (PostDetail.ForumPost) a.items.get(3);
        assertTrue(last.message.contains("城堡好漂亮"));
        assertEquals(4, server.store.where("posts", "tid", 46072102).size());
    }

    /** The share sheet's favourite item stores the thread in the user's favourites. */
    @Test
    public void favouritesFromShareSheet() throws Exception {
        PostDetailActivity_ a = open(46072102);
        Ui.tap(a.findViewById(R.id.moreImage));
        MultiShareActivity_ share = Robolectric.buildActivity(MultiShareActivity_.class,
                org.robolectric.Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(2, share.linearLayout.getChildCount()); // share and action rows: 10001 moderates no forum
        Ui.tap(share.linearLayout, "收藏");
        // Favouriting is asynchronous, so the test waits until the user's favThreads array in the
        // store holds the tid.
        ForumLogin.until(() -> com.quadavan.stubserver.Store.arrayHas(server.store.find("users", "uid", 10001), "favThreads", 46072102));
        // The share screen reports the new state back to the thread screen through isFavour 1.
        assertEquals(1, org.robolectric.Shadows.shadowOf(share).getResultIntent().getIntExtra("isFavour", 0));
    }

    /** A moderator of the thread's forum (10003 of 2721) gets the moderation row; its items open their pages. */
    @Test
    public void moderatorReachesModerationRows() throws Exception {
        // ForumLogin.as only waits for BBSApi's login flag, which is already set by the 10001
        // login in setUp. The test therefore also waits for LoginStatus to report forum user
        // 200003.
        ForumLogin.as(10003);
        ForumLogin.until(() -> com.duowan.bbs.login.LoginStatus.getLoginUser().getUserId() == 200003);
        PostDetailActivity_ a = open(46072102);
        Ui.tap(a.findViewById(R.id.moreImage));
        MultiShareActivity_ share = Robolectric.buildActivity(MultiShareActivity_.class,
                org.robolectric.Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
        Ui.tap(share.linearLayout, "置顶");
        android.content.Intent page = org.robolectric.Shadows.shadowOf(share).getNextStartedActivity();
        // Moderation items open WebActivity_ with a page URL that carries the tid, not a native
        // screen.
        assertEquals(com.duowan.bbs.WebActivity_.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("https://forum.example/m/index.html?page=bbs-top&tid=46072102&"));
    }

    /** Floors come 10 to a page (the head counts on page 1); the next page appends; the page jump goes back a page; reverse order puts the newest first. */
    @Test
    public void floorPagingAndOrder() throws Exception {
        // Adds twelve floors to thread 46072105 with rising dbdateline values. Their order is
        // known, and they fill more than one page.
        for (int i = 1; i <= 12; i++) {
            com.google.gson.JsonObject p = new com.google.gson.JsonObject();
            p.addProperty("tid", 46072105);
            p.addProperty("authorid", 200002);
            p.addProperty("message", "楼" + i);
            p.addProperty("dbdateline", 1546700000 + i);
            server.store.add("posts", "pid", p);
        }
        PostDetailActivity_ a = open(46072105);
        // The head takes one of page 1's ten places, leaving nine floors; the other three come on
        // page 2, so totalPage is 2.
        assertEquals(9, floors(a));
        assertEquals(2, a.totalPage);
        // loadMore appends page 2 instead of replacing the list, so the count grows from 9 to 12.
        a.loadMore();
        ForumLogin.until(() -> floors(a) == 12);
        Ui.tap(a.inputFragment.getView().findViewById(R.id.pageText));
        // The page jump replaces the list with page 1, so the count falls back to 9 and current
        // becomes 1.
        Ui.tap(a.findViewById(R.id.pageContainer), "上一页");
        ForumLogin.until(() -> floors(a) == 9 && a.current == 1);

        // The order screen's result is fed straight into onActivityResult, with orderType 1 for
        // reverse order.
        a.onActivityResult(PostDetailActivity.POST_DETAIL, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("orderType", 1));
        // In reverse order the newest floor, 楼12 with the largest dbdateline, comes first at index
        // 1.
        ForumLogin.until(() -> floors(a) == 9 && "楼12".equals(((PostDetail.ForumPost) a.items.get(1)).message));
    }
}
