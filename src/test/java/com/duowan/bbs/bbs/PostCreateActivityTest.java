package com.duowan.bbs.bbs;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
