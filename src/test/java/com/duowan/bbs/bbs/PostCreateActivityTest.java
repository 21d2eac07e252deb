/*
 * Drives the post editor PostCreateActivity_ against the stub server as logged-in box user 10002.
 * It covers publishing a thread, choosing a required post type, inserting an @-mention from
 * AtFriendActivity_, saving and reopening a draft through DraftListActivity_, and editing a post
 * opened with PostDetailActivityTest.open. Child screens are not launched for real. A test takes
 * the intent the editor started, builds that activity from it, and feeds its result intent back
 * with receiveResult. Where the editor submits, the test waits with ForumLogin.until for it to
 * finish before checking the toast or server.store.
 */
package com.duowan.bbs.bbs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.duowan.bbs.bbs.response.ForumDisplayVar;
import com.google.gson.JsonObject;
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
        // Logs in before each test, and ForumLogin.as returns only once BBSApi reports a login, so
        // the editor starts with a logged-in user.
        ForumLogin.as(10002);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A new post with title and text is published into its forum and the screen closes. */
    @Test
    public void publishesNewThread() throws Exception {
        // The fid extra decides the forum; the stored thread's fid is checked against it below.
        PostCreateActivity_ a = Robolectric.buildActivity(PostCreateActivity_.class,
                PostCreateActivity_.intent(RuntimeEnvironment.getApplication()).fid(2721).get()).setup().get();
        a.titleEditText.setText("我的红石门做好了");
        a.contentEditText.setText("谢谢大家的帮助");
        Ui.tap(a.right);
        // Publishing is asynchronous, so the toast and the store are read only after the activity
        // has finished.
        ForumLogin.until(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject thread = server.store.findStr("threads", "subject", "我的红石门做好了");
        assertEquals(2721, thread.get("fid").getAsInt());
        // The stored author is the forum account that box user 10002 logs in as (200002), not the
        // box uid itself.
        assertEquals(200002, thread.get("authorid").getAsInt());
    }

    /** In a forum that must set a type, the type chosen from the editor's menu goes with the post. */
    @Test
    public void choosesPostType() throws Exception {
        // The forum's post types reach the editor through its intent, and mustSetPostType(true)
        // makes a choice required. Typeid "2" pairs with the name tapped below.
        java.util.ArrayList<ForumDisplayVar.TypeItem> types = new java.util.ArrayList<>();
        for (String[] t : new String[][]{{"1", "讨论"}, {"2", "攻略"}}) {
            ForumDisplayVar.TypeItem item = new ForumDisplayVar.TypeItem();
            item.typeid = t[0];
            item.type_name = t[1];
            types.add(item);
        }
        PostCreateActivity_ a = Robolectric.buildActivity(PostCreateActivity_.class, PostCreateActivity_.intent(RuntimeEnvironment.getApplication())
                .fid(2721).types(types).mustSetPostType(true).get()).setup().get();
        Ui.tap(a.chooseTypeTextView);
        // The type menu is a PopupWindow, so the item is looked up by its text in the
        // application's latest popup, not in the activity's views.
        Ui.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "攻略");
        assertEquals("攻略", a.chooseTypeTextView.getText().toString());
        a.titleEditText.setText("钻石怎么找");
        a.contentEditText.setText("在地下12层");
        Ui.tap(a.right);
        ForumLogin.until(a::isFinishing);
        // Checks that the id of the chosen name, rather than its label, reached the server.
        assertEquals("2", server.store.findStr("threads", "subject", "钻石怎么找").get("typeid").getAsString());
    }

    /**
     * Builds a fresh editor for forum 2721 with only the fid set.
     */
    static PostCreateActivity_ create() {
        return Robolectric.buildActivity(PostCreateActivity_.class,
                PostCreateActivity_.intent(RuntimeEnvironment.getApplication()).fid(2721).get()).setup().get();
    }

    /** A friend picked in the @ screen is inserted into the post text as "@name ". */
    @Test
    public void atFriendInsertsName() throws Exception {
        PostCreateActivity_ a = create();
        a.contentEditText.setText("感谢");
        Ui.tap(a.atImageView);
        // The same intent is later passed to receiveResult, so the editor can match the result to
        // the request it made.
        Intent started = shadowOf(a).getNextStartedActivity();
        AtFriendActivity_ at = Robolectric.buildActivity(AtFriendActivity_.class, started).setup().get();
        // Waits until the friend list has loaded more than two items, so the named friend can be
        // found and tapped.
        ForumLogin.until(() -> at.friendAdapter.getItemCount() > 2);
        Ui.tap(at.recyclerView, "方块建筑师");
        Ui.tap(at.finishTextView);
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(at).getResultIntent());
        // The mention goes before the existing text and is followed by a space, so "感谢" becomes
        // "@方块建筑师 感谢".
        assertEquals("@方块建筑师 感谢", a.contentEditText.getText().toString());
    }

    /** Drafts: leaving with text saves a draft; the draft list reopens it into the editor. */
    @Test
    public void draftSavedAndReopened() throws Exception {
        PostCreateActivity_ a = create();
        a.contentEditText.setText("还没写完的攻略");
        a.titleEditText.setText("草稿标题");
        // Back with unsaved text raises a dialog; its positive button saves the draft and lets the
        // editor finish.
        a.onBackPressed();
        Ui.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ForumLogin.until(a::isFinishing);

        // A second editor, b, must find the draft that editor a saved, so the draft outlives the
        // first activity.
        PostCreateActivity_ b = create();
        Ui.tap(b.draftImageView);
        Intent started = shadowOf(b).getNextStartedActivity();
        DraftListActivity_ drafts = Robolectric.buildActivity(DraftListActivity_.class, started).setup().get();
        Ui.tap(drafts.recyclerView, "还没写完的攻略");
        // Choosing a draft asks for confirmation too; the positive button loads it, and the list
        // finishes with a result intent.
        Ui.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ForumLogin.until(drafts::isFinishing);
        // Delivering the draft list's result by hand fills both the title and the content of b.
        shadowOf(b).receiveResult(started, Activity.RESULT_OK, shadowOf(drafts).getResultIntent());
        assertEquals("草稿标题", b.titleEditText.getText().toString());
        assertEquals("还没写完的攻略", b.contentEditText.getText().toString());
    }

    /** The author's post opens in the editor with its text and the change is saved. */
    @Test
    public void editsOwnPost() throws Exception {
        PostDetailActivity_ detail = PostDetailActivityTest.open(46072103);
        // Editing passes the loaded post from the detail screen through the post extra instead of
        // an fid.
        PostCreateActivity_ a = Robolectric.buildActivity(PostCreateActivity_.class,
                PostCreateActivity_.intent(detail).post(detail.forumPost).get()).setup().get();
        // The editor fills its fields from the post asynchronously, so the test waits for the
        // title before it replaces the content.
        ForumLogin.until(() -> a.titleEditText.getText().toString().startsWith("红石电路求助"));
        a.contentEditText.setText("已经解决了，谢谢");
        Ui.tap(a.right);
        ForumLogin.until(a::isFinishing);
        // Reads stored post pid 3, the floor this edit targets, and expects its message to be
        // replaced.
        assertEquals("已经解决了，谢谢", server.store.find("posts", "pid", 3).get("message").getAsString());
    }
}
