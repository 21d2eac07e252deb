/*
 * Runs a private chat in ChatActivity_ against a local StubServer, signed in as forum user 10001
 * in setUp. The chat list lives in the first fragment, a BaseRecyclerViewFragment, and the input
 * box in that fragment's footer view. The test waits for the history, sends one message and checks
 * both the list and the server's pms store.
 */
package com.duowan.bbs.message;

import android.widget.EditText;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumLogin;
import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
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

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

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

    /** A forum private chat shows the conversation; a message sent is kept by the server and shown. */
    @Test
    public void chatsWithAUser() throws Exception {
        // Opens the chat with forum user 200002, and the username extra gives the other side's
        // name.
        ChatActivity_ a = Robolectric.buildActivity(ChatActivity_.class, ChatActivity_.intent(RuntimeEnvironment.getApplication())
                .bbsuid(200002).username("红石小能手").get()).setup().get();
        BaseRecyclerViewFragment<?> chat = (BaseRecyclerViewFragment<?>) a.getSupportFragmentManager().getFragments().get(0);
        // The server holds one message for this conversation, so the list first reaches 1.
        ForumLogin.until(() -> chat.getDataList().size() == 1);
        // footerView is a private field of BaseRecyclerViewFragment, so it is read by reflection
        // to reach et_chat and btn_send.
        java.lang.reflect.Field footer = BaseRecyclerViewFragment.class.getDeclaredField("footerView");
        footer.setAccessible(true);
        android.view.View box = (android.view.View) footer.get(chat);
        ((EditText) box.findViewById(R.id.et_chat)).setText("可以呀");
        Ui.tap(box.findViewById(R.id.btn_send));
        // The sent message appears as a second row, and the server's pms list grows to 2.
        ForumLogin.until(() -> chat.getDataList().size() == 2);
        assertEquals(2, server.store.list("pms").size());
    }
}
