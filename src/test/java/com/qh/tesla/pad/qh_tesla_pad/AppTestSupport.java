package com.qh.tesla.pad.qh_tesla_pad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;

/** What the job tests share: the server replacement the app is pointed at, and waiting for answers. */
public class AppTestSupport {

    /** Starts the server replacement on a free port and points the app's base URL at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("qh.api.base", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /**
     * Runs the main looper, with its clock moving along with real time, until the condition holds:
     * HTTP answers arrive on other threads and the screens post delayed steps.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
