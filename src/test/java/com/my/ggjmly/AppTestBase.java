package com.my.ggjmly;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * Base of the app's tests: starts the server stand-in once (free port), points the app at it
 * (system property "ggjmly.server") before each test and idles the main looper after each one
 * (ButterKnife's debounce flag is reset by a posted Runnable).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static String serverUrl;

    @Before
    public void pointAppAtStandIn() throws Exception {
        serverUrl = StubServer.start(0);
        System.setProperty("ggjmly.server", serverUrl);
    }

    @After
    public void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done() holds or 10 s pass (for work the app hands to threads). */
    protected static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
