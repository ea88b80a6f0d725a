/*
 * Shared setup for the job tests. start runs the native-library check, starts the StubServer on
 * first use and keeps it in a static field. On every call it also points the host URL at that
 * server again and re-initializes the SDK. login and await turn the SDK's listener callbacks into
 * blocking steps, and http sends requests to the server directly.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.mobile.ServiceProvider;
import com.ixroto.stub.server.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

/** Shared start for the job tests: the stand-in server in-process, the SDK pointed at it and initialized. */
public final class SdkTest {

    /**
     * start sets this once and then reuses it. Nothing here stops the server, so every test that
     * reaches this field shares one server.
     */
    private static StubServer server;

    private SdkTest() {
    }

    /** The mobile layer's native-library check throws on the first call (no native library here); later calls pass. */
    public static void passNativeLibraryCheck() {
        try {
            ServiceProvider.getInstance(RuntimeEnvironment.getApplication());
        } catch (RuntimeException expected) {
            // Only the expected message gets through; any other RuntimeException fails the test
            // here.
            assertTrue(expected.getMessage().startsWith("so file is not matched"));
        }
    }

    /** Starts the server once, points the SDK at it and initializes the SDK; returns the server. */
    public static synchronized StubServer start() throws Exception {
        passNativeLibraryCheck();
        // Because start is synchronized on the class, two callers at the same time cannot each
        // start a server.
        if (server == null) {
            server = StubServer.start(0);
        }
        Kandy.getGlobalSettings().setKandyHostURL("http://127.0.0.1:" + server.getPort());
        // Every call sets the key and secret back to these values, so a test that initialized with
        // other values gets these again on its next start.
        Kandy.initialize(RuntimeEnvironment.getApplication(), "test-key", "test-secret");
        return server;
    }

    /** Logs the user in (any password is taken) and waits for the result; fails on an error. */
    public static void login(String userId) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> failure = new AtomicReference<>();
        Kandy.getAccess().login(new KandyRecord(userId), "any", new KandyLoginResponseListener() {
            @Override
            public void onLoginSucceeded() {
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String text) {
                failure.set(code + " " + text);
                done.countDown();
            }
        });
        await(done, 20);
        // On failure, the stored "code text" string appears in the assertion's report.
        assertNull(failure.get());
    }

    /** Waits for the latch while running what the SDK posts to the main looper; fails after the timeout. */
    public static void await(CountDownLatch latch, long seconds) throws InterruptedException {
        // With seconds set to 20, end is the current time plus 20000 ms. The deadline is measured
        // by the wall clock, so the first check after it fails the test.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            // Idling runs everything queued on the main looper, so callbacks posted there run on
            // this test thread between latch checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out waiting for the SDK", System.currentTimeMillis() < end);
        }
    }

    /** A plain HTTP request to the stand-in server, as another user's client sends it; returns the body of its 200 reply. */
    public static String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request. Any status other than 200 fails the test before the
        // body is read.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
