/*
 * Collects one asynchronous listener result for a test. ok or fail stores the outcome and opens
 * the latch. get and error wait through SdkTest.await, so callbacks on the main looper run during
 * the wait, and then assert which outcome arrived. done and profile adapt the SDK's listener
 * interfaces so they report into a Got.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.KandyUserProfileParams;
import com.ixroto.kandy.api.services.profile.KandyUserProfileResposeListener;

import java.util.concurrent.CountDownLatch;

/** One listener result of the job tests: the value on success, or "code text" on failure. */
public final class Got<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * These fields are volatile so that a value written by a callback on another thread is visible
     * to get and error.
     */
    private volatile T value;
    private volatile String error;

    public void ok(T v) {
        value = v;
        done.countDown();
    }

    public void fail(int code, String text) {
        // A failure is stored as the code, a space and the text. For example, 403 and "Forbidden"
        // give "403 Forbidden".
        error = code + " " + text;
        done.countDown();
    }

    /** Waits for the result and returns the value; fails on an error. */
    public T get() throws Exception {
        SdkTest.await(done, 20);
        // The error text also serves as the assertion message, so a failed test shows the code and
        // text.
        assertNull(error, error);
        return value;
    }

    /** Waits for the result and returns the error ("code text"); fails on a success. */
    public String error() throws Exception {
        SdkTest.await(done, 20);
        assertNotNull("expected a failure", error);
        return error;
    }

    public static KandyResponseListener done(final Got<Boolean> got) {
        return new KandyResponseListener() {
            @Override
            public void onRequestSucceded() {
                // A success that has no value is recorded as true.
                got.ok(true);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                got.fail(code, text);
            }
        };
    }

    public static KandyUserProfileResposeListener profile(final Got<KandyUserProfileParams> got) {
        return new KandyUserProfileResposeListener() {
            @Override
            public void onRequestSuccess(KandyUserProfileParams profile) {
                got.ok(profile);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                got.fail(code, text);
            }
        };
    }
}
