package myapps.com.livetranistatus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Shared by the job tests: the stand-in railway server, and waiting for answers on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in railway server with its default data (once per JVM). */
    public static void startServer() {
        standin.RailwayServer.start();
    }

    /** Runs the main looper until every request of the app's Volley queue has been answered. */
    public static void waitForRequests() {
        waitFor(() -> {
            int[] pending = {0};
            // The filter counts each queued request and always returns false, so nothing is
            // cancelled; a count of 0 means the queue is empty.
            AppController.getInstance().getRequestQueue().cancelAll(request -> ++pending[0] < 0);
            return pending[0] == 0;
        });
    }

    /** Runs the main looper until the condition holds, or fails after 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Idling delivers the responses that Volley posts to the main looper; the sleep
                // gives its network threads time to work.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // A timeout, or an assertion failing inside the condition, is rethrown as it is rather
            // than wrapped.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
