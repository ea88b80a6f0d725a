/*
 * Tests the SDK's access layer against the stub server that SdkTest.start returns: login by user
 * id and password or by access token, logout, sleep, connection and registration states, the
 * connect-service notification listener, the network listener and the session's contents. Logins
 * and logouts run through SDK listeners whose callbacks count down a CountDownLatch, and the test
 * thread blocks in SdkTest.await until that happens. The private login helpers turn the outcome
 * into null on success or "code text" on failure. The Kandy state is static and outlives each
 * test, so the @After method logs out whenever the SDK is still REGISTERED, and global settings
 * changed by a test are restored in finally blocks.
 */
package com.ixroto.kandy.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixroto.kandy.Got;
import com.ixroto.kandy.SdkTest;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.access.KandyRegistrationState;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.services.profile.KandyUserProfileParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.network.NetworkChangeListener;
import com.ixroto.kandy.network.NetworkReachability;
import com.ixroto.stub.server.StubServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        StubServer server = SdkTest.start();
        SdkTest.login("bob@stub.test");
        // The subscription must exist before the logout, or the assertFalse at the end would not
        // show that logout removed it.
        assertTrue(server.isSubscribed("bob@stub.test"));
        CountDownLatch done = new CountDownLatch(1);
        // Filled only by onRequestFailed, as "code text", so a null after the await means the
        // logout succeeded.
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
        // Blocks until one of the two callbacks counts the latch down, with 20 passed as the
        // limit.
        SdkTest.await(done, 20);
        assertNull(failure.get());
        assertFalse(server.isSubscribed("bob@stub.test"));
        assertEquals(KandyRegistrationState.UNREGISTERED, Kandy.getAccess().getRegistrationState());
    }

    /** Without a domain secret the user path (API key, user id, password) is taken; without an API key the login path. */
    @Test
    public void loginWithPasswordWithAndWithoutApiKey() throws Exception {
        StubServer server = SdkTest.start();
        // Re-initializes with an API key and no domain secret, replacing the configuration
        // SdkTest.start set up, so this login takes the user path.
        Kandy.initialize(RuntimeEnvironment.getApplication(), "test-key", null);
        assertNull(login(new KandyRecord("dave@stub.test"), "pw-dave"));
        assertTrue(server.isSubscribed("dave@stub.test"));
        assertEquals("dave@stub.test", Kandy.getSession().getKandyUser().getUserId());
        // Logs out before the next initialize so that the second login starts from an unregistered
        // SDK.
        logoutAndWait();

        Kandy.initialize(RuntimeEnvironment.getApplication(), null, null);
        assertNull(login(new KandyRecord("gina@stub.test"), "pw-gina"));
        assertTrue(server.isSubscribed("gina@stub.test"));
        assertEquals("gina@stub.test", Kandy.getSession().getKandyUser().getUserId());
    }

    @Test
    public void loginWithAccessToken() throws Exception {
        StubServer server = SdkTest.start();
        SdkTest.login("erin@stub.test");
        String token = ((KandyUser) Kandy.getSession().getKandyUser()).getAccessToken();
        assertNotNull(token);
        logoutAndWait();

        // After the logout the session user id is null (checked next), so the token login has to
        // get the id back from the server's reply alone.
        Kandy.initialize(RuntimeEnvironment.getApplication(), "test-key", "test-secret");
        assertNull(Kandy.getSession().getKandyUser().getUserId());
        // Null means the token login succeeded; the same token must then still be held by the
        // session.
        assertNull(login(token));
        assertEquals("erin@stub.test", Kandy.getSession().getKandyUser().getUserId());
        assertEquals(token, ((KandyUser) Kandy.getSession().getKandyUser()).getAccessToken());
        assertEquals(KandyRegistrationState.REGISTERED, Kandy.getAccess().getRegistrationState());
        assertTrue(server.isSubscribed("erin@stub.test"));
    }

    /** A user id without a domain is refused by the record; no user id, or no token, is refused before any request. */
    @Test
    public void badUserIdAndEmptyTokenGetTheSdkError() throws Exception {
        SdkTest.start();
        try {
            new KandyRecord("nodomain");
            fail("a user id without a domain was taken");
        } catch (KandyIllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("user@domain"));
        }
        // The trailing space in "2002 " makes the check match the whole code: a failure "20021 x"
        // would not pass.
        assertTrue(login(null, "pw").startsWith("2002 "));
        assertTrue(login("").startsWith("10510 "));
        // Neither refused attempt may leave the SDK registered.
        assertEquals(KandyRegistrationState.UNREGISTERED, Kandy.getAccess().getRegistrationState());
    }

    /** A token the server never gave out is refused (HTTP 403) and the notification listener hears the session expired. */
    @Test
    public void unknownTokenExpiresTheSession() throws Exception {
        SdkTest.start();
        Events events = new Events();
        Kandy.getAccess().registerNotificationListener(events);
        try {
            // The token was never issued by the server, so the request itself is sent and refused.
            assertTrue(login("ut-never-given").startsWith("403 "));
            assertTrue(events.list.toString(), events.list.contains("expired"));
        } finally {
            Kandy.getAccess().unregisterNotificationListener(events);
        }
    }

    /** Going to sleep unsubscribes from the call server without a listener; the states follow. */
    @Test
    public void goToSleep() throws Exception {
        StubServer server = SdkTest.start();
        SdkTest.login("hank@stub.test");
        assertEquals(KandyConnectionState.CONNECTED, Kandy.getAccess().getConnectionState());
        Kandy.getAccess().goToSleep();
        // goToSleep takes no listener, so the test polls the server until the subscription is
        // gone.
        waitFor(() -> !server.isSubscribed("hank@stub.test"));
        assertEquals(KandyRegistrationState.UNREGISTERED, Kandy.getAccess().getRegistrationState());
        assertEquals(KandyConnectionState.DISCONNECTED, Kandy.getAccess().getConnectionState());
        // sleep tells no listener when its unsubscribe is answered: give the reply time to land before the next login
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A login right after a logout stays connected when the old notification socket reports its close. */
    @Test
    public void loginRightAfterLogoutStaysConnected() throws Exception {
        SdkTest.start();
        SdkTest.login("hank@stub.test");
        // Three rounds make it more likely to catch a close report from the previous socket
        // arriving after the new login.
        for (int i = 0; i < 3; i++) {
            logoutAndWait();
            SdkTest.login("hank@stub.test");
            // Gives a late close report from the old socket 300 ms to arrive before the state is
            // checked.
            long end = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals("round " + i, KandyConnectionState.CONNECTED, Kandy.getAccess().getConnectionState());
        }
    }

    /** The listener hears registration and connection states; the Kandy notification socket opens and closes with the session. */
    @Test
    public void connectionStateAndNotificationListener() throws Exception {
        StubServer server = SdkTest.start();
        // Power saving is turned off for this test and set back to true in finally, since the
        // global setting outlives the test.
        Kandy.getGlobalSettings().setPowerSaverEnable(false);
        Events events = new Events();
        Kandy.getAccess().registerNotificationListener(events);
        try {
            assertEquals(KandyConnectionState.DISCONNECTED, Kandy.getAccess().getConnectionState());
            SdkTest.login("ivan@stub.test");
            // The listener event and the server-side socket arrive independently, so both are
            // waited for together.
            waitFor(() -> events.list.contains("CONNECTED") && server.hasSocket("ivan@stub.test"));
            assertTrue(events.list.toString(), events.list.contains("REGISTERED") && events.list.contains("config"));
            assertEquals(KandyConnectionState.CONNECTED, Kandy.getAccess().getConnectionState());
            assertEquals(KandyRegistrationState.REGISTERED, Kandy.getAccess().getRegistrationState());

            logoutAndWait();
            waitFor(() -> events.list.contains("DISCONNECTED") && !server.hasSocket("ivan@stub.test"));
            assertTrue(events.list.toString(), events.list.contains("UNREGISTERED"));
            assertEquals(KandyConnectionState.DISCONNECTED, Kandy.getAccess().getConnectionState());

            // After unregistering, the list is cleared and a full login must add nothing to it,
            // showing the listener no longer hears events.
            Kandy.getAccess().unregisterNotificationListener(events);
            events.list.clear();
            SdkTest.login("ivan@stub.test");
            assertTrue(events.list.toString(), events.list.isEmpty());
        } finally {
            // Covers an assertion failing before the unregister above.
            Kandy.getAccess().unregisterNotificationListener(events);
            Kandy.getGlobalSettings().setPowerSaverEnable(true);
        }
    }

    /** A network listener still hears changes after another listener is removed. */
    @Test
    public void networkListenerHearsChangesAfterAnotherIsRemoved() throws Exception {
        SdkTest.start();
        // a fresh monitor, as in a new process: one made in an earlier test registered with that test's application
        Field instance = NetworkReachability.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The earlier monitor is kept and put back in finally so later tests see it again.
        Object earlier = instance.get(null);
        instance.set(null, null);
        List<String> heard = new CopyOnWriteArrayList<>();
        NetworkChangeListener first = info -> heard.add("first");
        NetworkChangeListener second = info -> heard.add("second");
        try {
            NetworkReachability.getInstance().addListener(first);
            NetworkReachability.getInstance().addListener(second);
            NetworkReachability.getInstance().removeListener(first);
            // Robolectric delivers the broadcast through the main looper, so idling that looper
            // runs the receiver before the assertion.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one entry: the removed first listener heard nothing, and second heard the
            // change once.
            assertEquals(List.of("second"), heard);
        } finally {
            NetworkReachability.getInstance().removeListener(second);
            instance.set(null, earlier);
        }
    }

    /** The session holds the user and domain from the login reply and the local-minus-server clock correction. */
    @Test
    public void sessionAfterLogin() throws Exception {
        StubServer server = SdkTest.start();
        // Sets the server clock 120,000 ms behind. The correction is local minus server, so a
        // local time of 1,000,000 and a server time of 880,000 give +120,000; the assertion below
        // allows up to 10 s more for the time the login takes.
        server.clockSkewMillis = -120_000;
        try {
            SdkTest.login("judy@stub.test");
        } finally {
            // Reset in finally so that a failed login does not leave the skew in place for later
            // tests.
            server.clockSkewMillis = 0;
        }
        assertEquals("judy@stub.test", Kandy.getSession().getKandyUser().getUserId());
        assertEquals("judy", Kandy.getSession().getKandyUser().getUser());
        assertEquals("stub.test", Kandy.getSession().getKandyDomain().getName());
        long correction = Kandy.getSession().getUTCTimestampCorrection();
        assertTrue("correction " + correction, correction >= 120_000 && correction < 130_000);
    }

    /**
     * After a logout, the next login goes to the server without a new initialize: an empty password (no domain secret)
     * or no record gets the SDK error, and another user gets that user's token, notification socket and service calls.
     */
    @Test
    public void nextLoginAfterLogoutIsTheNextUsers() throws Exception {
        StubServer server = SdkTest.start();
        // API key without domain secret, so logins here take the user path and an empty password
        // is refused.
        Kandy.initialize(RuntimeEnvironment.getApplication(), "test-key", null);
        Kandy.getGlobalSettings().setPowerSaverEnable(false);
        try {
            assertNull(login(new KandyRecord("kim@stub.test"), "pw-kim"));
            waitFor(() -> server.hasSocket("kim@stub.test"));
            logoutAndWait();

            // The empty password is refused with 2002 before any request, like the null record on
            // the next line.
            assertTrue(login(new KandyRecord("lou@stub.test"), "").startsWith("2002 "));
            assertTrue(login(null, "pw").startsWith("2002 "));
            assertNull(login(new KandyRecord("lou@stub.test"), "pw-lou"));
            // The token must be the one the server issued to lou, not one left over from kim's
            // session.
            assertEquals(server.getUserToken("lou@stub.test"), ((KandyUser) Kandy.getSession().getKandyUser()).getAccessToken());
            waitFor(() -> server.hasSocket("lou@stub.test"));
            assertFalse(server.hasSocket("kim@stub.test"));
            Got<KandyUserProfileParams> mine = new Got<>();
            // The profile request runs under the new session, so it must come back with lou's id,
            // not kim's.
            Kandy.getServices().getProfileService().getUserProfile(Got.profile(mine));
            assertEquals("lou@stub.test", mine.get().getFullUserID().getUri());
        } finally {
            Kandy.getGlobalSettings().setPowerSaverEnable(true);
        }
    }

    /**
     * Runs after every test; a test that already logged out, or never registered, is left alone.
     */
    @After
    public void logoutIfRegistered() throws Exception {
        if (Kandy.getAccess().getRegistrationState() == KandyRegistrationState.REGISTERED) {
            logoutAndWait();
        }
    }

    /** Logs in with a record and password; returns null, or "code text" on failure. */
    private static String login(KandyRecord record, String password) throws Exception {
        Result r = new Result();
        Kandy.getAccess().login(record, password, r);
        return r.await();
    }

    /** Logs in with an access token; returns null, or "code text" on failure. */
    private static String login(String token) throws Exception {
        Result r = new Result();
        Kandy.getAccess().login(token, r);
        return r.await();
    }

    /**
     * Either callback releases the latch, so callers continue whether the logout succeeded or
     * failed and check the state themselves.
     */
    private static void logoutAndWait() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Kandy.getAccess().logout(new KandyLogoutResponseListener() {
            @Override
            public void onLogoutSucceeded() {
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String text) {
                done.countDown();
            }
        });
        SdkTest.await(done, 20);
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Polls the condition every 20 ms on a separate thread while the test thread waits in
     * SdkTest.await. The finally interrupts the poller, so its sleep throws and it returns even
     * when the condition never held. Unlike a looper-idling wait, this does not run the main
     * looper.
     */
    private static void waitFor(Condition c) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Thread t = new Thread(() -> {
            while (!c.holds()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
            done.countDown();
        });
        t.start();
        try {
            SdkTest.await(done, 20);
        } finally {
            t.interrupt();
        }
    }

    /**
     * Its latch has a count of one, so each Result serves one login. The failure field is volatile
     * because the callback writes it and the test thread reads it after the await.
     */
    private static final class Result extends KandyLoginResponseListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String failure;

        @Override
        public void onLoginSucceeded() {
            done.countDown();
        }

        @Override
        public void onRequestFailed(int code, String text) {
            failure = code + " " + text;
            done.countDown();
        }

        String await() throws InterruptedException {
            SdkTest.await(done, 20);
            return failure;
        }
    }

    /** Records what the connect-service notification listener hears. */
    private static final class Events implements KandyConnectServiceNotificationListener {
        /**
         * Holds enum names and fixed words; List.contains compares whole entries with equals, so
         * "CONNECTED" never matches a "DISCONNECTED" entry, and "REGISTERED" never matches
         * "UNREGISTERED".
         */
        final List<String> list = new CopyOnWriteArrayList<>();

        @Override
        public void onConnectionStateChanged(KandyConnectionState state) {
            list.add(state.name());
        }

        @Override
        public void onRegistrationStateChanged(KandyRegistrationState state) {
            list.add(state.name());
        }

        @Override
        public void onInvalidUser(String error) {
            list.add("invalid");
        }

        @Override
        public void onSessionExpired(String error) {
            list.add("expired");
        }

        @Override
        public void onSDKNotSupported(String error) {
            list.add("unsupported");
        }

        @Override
        public void onCertificateError(String error) {
            list.add("certificate");
        }

        @Override
        public void onServerConfigurationReceived(JSONObject configuration) {
            list.add("config");
        }
    }
}
