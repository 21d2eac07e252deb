/*
 * Logs in seeded session 2 before each test and then sends feedback from the feedback screen. An
 * empty text is refused with a toast, while real text reaches the stub server's "feedback" list
 * under the user's uid and clears the field.
 */
package com.quadavan.mwbox.setting;

import android.widget.EditText;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.user.SeedSession;
import com.quadavan.stubserver.Store;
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
public class FeedbackActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        // The assertions below expect this login to send feedback as uid 10002.
        SeedSession.login(2);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsNot() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity_.class,
                FeedbackActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        EditText desc = activity.findViewById(R.id.desc);
        desc.setText("");
        Ui.tap(activity.findViewById(R.id.right));
        // The empty check is read without waiting, so the refusal must happen on the tap itself,
        // before any request.
        assertEquals("请填写你要反馈的内容", ShadowToast.getTextOfLatestToast());

        desc.setText("地图下载太慢");
        Ui.tap(activity.findViewById(R.id.right));
        // Sending is asynchronous, and the success toast marks completion before the field and the
        // store are checked.
        Stubs.waitUntil(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(desc.getText().toString().isEmpty());
        // Exactly one entry is expected, so the empty attempt must not have reached the server.
        assertEquals(1, server.store.list("feedback").size());
        assertEquals(10002, Store.lng(server.store.list("feedback").get(0), "uid"));
        assertEquals("地图下载太慢", Store.str(server.store.list("feedback").get(0), "content"));
    }
}
