/*
 * Runs a ChatBaseMessageClient subclass against the local stub server and counts its onFailure
 * calls to check when it connects and retries. Each test sets the static BaseApplication.APP_UID
 * and APP_TOKEN before calling connect, and the server is started fresh for each test. One test
 * checks that refused connections stop after eleven tries. The other checks that uid "1" makes no
 * attempt at all, and that a connect right after stop doesn't reconnect.
 */
package com.quadavan.library.push;

import android.content.Context;

import com.quadavan.library.BaseApplication;
import com.quadavan.mwbox.Stubs;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** When the push socket connects and reconnects: 11 tries, guests never, not within 5 s of an open. */
@RunWith(RobolectricTestRunner.class)
public class ChatBaseMessageClientTest {

    private StubServer server;
    /**
     * Atomic because the socket's failure callbacks run on a background thread while the test
     * thread polls the count.
     */
    private final AtomicInteger failures = new AtomicInteger();
    private final Context app = RuntimeEnvironment.getApplication();
    private final Client client = new Client();

    private class Client extends ChatBaseMessageClient {
        @Override
        protected void onBind(Context context, String token) {
        }

        @Override
        protected void onTextMessage(Context context, String payload) {
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // The base class's own failure handling runs before the failure is counted.
            super.onFailure(webSocket, t, response);
            failures.incrementAndGet();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // The client is stopped before the server it is connected to.
        client.stop(app);
        server.stop();
    }

    @Test
    public void refusedConnectionsAreTriedElevenTimesOnly() throws Exception {
        BaseApplication.APP_UID = "10001";
        // A wrong token makes the stub server refuse every connection.
        BaseApplication.APP_TOKEN = "wrong";
        // Twelve connect calls; the i-th waits for min(i, 11) failures, so calls 11 and 12 both
        // wait for 11, and the twelfth must add no failure.
        for (int i = 1; i <= 12; i++) {
            client.connect(app);
            int tries = Math.min(i, 11);
            Stubs.waitUntil(() -> failures.get() == tries);
        }
        // Gives a stray twelfth attempt time to fail before the final count.
        Thread.sleep(500);
        assertEquals(11, failures.get());
        assertFalse(client.isConnected());
    }

    @Test
    public void guestsNeverConnectAndNoReconnectWithinFiveSecondsOfAnOpen() throws Exception {
        BaseApplication.APP_UID = "1";
        BaseApplication.APP_TOKEN = "seedtoken10001";
        client.connect(app);
        Thread.sleep(500);
        assertFalse(client.isConnected());
        // Zero failures means no attempt was made, rather than an attempt that was refused.
        assertEquals(0, failures.get());

        // The same token with uid 10001 is accepted by the stub server.
        BaseApplication.APP_UID = "10001";
        client.connect(app);
        Stubs.waitUntil(client::isConnected);
        client.stop(app);
        // This connect comes right after a successful open and stop, inside the five-second
        // window, and is expected to stay disconnected.
        client.connect(app);
        Thread.sleep(500);
        assertFalse(client.isConnected());
    }
}
