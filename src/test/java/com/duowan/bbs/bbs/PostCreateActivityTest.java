package com.duowan.bbs.bbs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quadavan.mwbox.Stubs;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostCreateActivityTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        ForumLogin.as(10002);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** B7: a new post with title and text is published into its forum and the screen closes. */
    @Test
    public void publishesNewThread() throws Exception {
        PostCreateActivity_ a = Robolectric.buildActivity(PostCreateActivity_.class,
                PostCreateActivity_.intent(RuntimeEnvironment.getApplication()).fid(2721).get()).setup().get();
        a.titleEditText.setText("我的红石门做好了");
        a.contentEditText.setText("谢谢大家的帮助");
        a.right.performClick();
        ForumLogin.until(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject thread = server.store.findStr("threads", "subject", "我的红石门做好了");
        assertEquals(2721, thread.get("fid").getAsInt());
        assertEquals(200002, thread.get("authorid").getAsInt());
    }

    static PostCreateActivity_ create() {
        return Robolectric.buildActivity(PostCreateActivity_.class,
                PostCreateActivity_.intent(RuntimeEnvironment.getApplication()).fid(2721).get()).setup().get();
    }

    /** B10: a friend picked in the @ screen is inserted into the post text as "@name ". */
    @Test
    public void atFriendInsertsName() throws Exception {
        PostCreateActivity_ a = create();
        a.contentEditText.setText("感谢");
        a.atImageView.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        AtFriendActivity_ at = Robolectric.buildActivity(AtFriendActivity_.class, started).setup().get();
        ForumLogin.until(() -> at.friendAdapter.getItemCount() > 2);
        at.onItemClick(1, true);
        at.finishTextView.performClick();
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(at).getResultIntent());
        assertEquals("@方块建筑师 感谢", a.contentEditText.getText().toString());
    }

    /** Drafts: leaving with text saves a draft; the draft list reopens it into the editor. */
    @Test
    public void draftSavedAndReopened() throws Exception {
        PostCreateActivity_ a = create();
        a.contentEditText.setText("还没写完的攻略");
        a.titleEditText.setText("草稿标题");
        a.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ForumLogin.until(a::isFinishing);

        PostCreateActivity_ b = create();
        b.draftImageView.performClick();
        Intent started = shadowOf(b).getNextStartedActivity();
        DraftListActivity_ drafts = Robolectric.buildActivity(DraftListActivity_.class, started).setup().get();
        drafts.onItemClick(0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ForumLogin.until(drafts::isFinishing);
        shadowOf(b).receiveResult(started, Activity.RESULT_OK, shadowOf(drafts).getResultIntent());
        assertEquals("草稿标题", b.titleEditText.getText().toString());
        assertEquals("还没写完的攻略", b.contentEditText.getText().toString());
    }

    /** B7 (edit): the author's post opens in the editor with its text and the change is saved. */
    @Test
    public void editsOwnPost() throws Exception {
        PostDetailActivity_ detail = PostDetailActivityTest.open(46072103);
        PostCreateActivity_ a = Robolectric.buildActivity(PostCreateActivity_.class,
                PostCreateActivity_.intent(detail).post(detail.forumPost).get()).setup().get();
        ForumLogin.until(() -> a.titleEditText.getText().toString().startsWith("红石电路求助"));
        a.contentEditText.setText("已经解决了，谢谢");
        a.right.performClick();
        ForumLogin.until(a::isFinishing);
        assertEquals("已经解决了，谢谢", server.store.find("posts", "pid", 3).get("message").getAsString());
    }
}
