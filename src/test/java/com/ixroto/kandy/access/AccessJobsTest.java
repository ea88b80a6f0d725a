package com.ixroto.kandy.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixroto.kandy.SdkTest;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessJobsTest {

    @Test
    public void loginWithUserIdAndPassword() throws Exception {
        SdkTest.start();
        SdkTest.login("alice@stub.test");
        assertEquals("alice", Kandy.getSession().getKandyUser().getUser());
    }

    @Test
    public void logout() throws Exception {
        SdkTest.start();
        SdkTest.login("bob@stub.test");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> failure = new AtomicReference<>();
        Kandy.getAccess().logout(new KandyLogoutResponseListener() {
            @Override
            public void onLogoutSucceeded() {
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String text) {
                failure.set(code + " " + text);
                done.countDown();
            }
        });
        SdkTest.await(done, 20);
        assertNull(failure.get());
    }
}
