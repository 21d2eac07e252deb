package com.quadavan.mwbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quadavan.stubserver.StubServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the server stand-in for a test class, and waiting for the program's background calls. */
public final class Stubs {

    private Stubs() {
    }

    /** Starts the server stand-in on the app's hosts (see stubs/server/hosts), seeded afresh. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer(new File("stubs/server/seed.json"));
        server.start(80);
        return server;
    }

    /**
     * Opens the screen and closes it while the server stand-in holds its answers (it answers under
     * the store's lock), then lets those late answers reach the main looper.
     */
    public static void leaveBeforeTheAnswers(StubServer server, Class<? extends Activity> screen, Intent intent) throws Exception {
        synchronized (server.store) {
            Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
        }
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network calls answer on other threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
