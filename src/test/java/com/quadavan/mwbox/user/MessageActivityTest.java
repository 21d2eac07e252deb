/*
 * Checks the message screen with user 1 signed in through SeedSession against a new stub server.
 * Opening the screen must reset the stored unread count, and the list in its content fragment must
 * fill with the server's messages.
 */
package com.quadavan.mwbox.user;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        // SeedSession.login(1) stores uid 10001, which is the uid used in the pref key below.
        SeedSession.login(1);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void messagesAreListedWithTheNoticeCountAndTheBadgeCleared() throws Exception {
        // Seeds an unread count of 3 under this user's key before the screen opens.
        SharedPrefUtils.put("message_10001_1", 3);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity_.class,
                MessageActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        // The default is also 3, so a result of 0 can only come from the screen writing 0, not
        // from a missing key.
        assertEquals(0, (int) SharedPrefUtils.get("message_10001_1", 3));

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // texts joins every visible TextView's text with '|', so "|1|" matches a view whose whole
        // text is 1.
        Stubs.waitUntil(() -> list.getAdapter().getItemCount() > 1 && SeedSession.texts(list).contains("|1|"));
        // The joined texts are passed as the failure message, so a failed run shows what the list
        // held.
        assertTrue(SeedSession.texts(list), SeedSession.texts(list).contains("你的地图《空岛生存挑战》收到了新评论"));
    }
}
