/*
 * Robolectric tests that drive the SDK's registration, instant messaging, presence, address book
 * and push-notification services through the ServiceProvider, against a local StubServer. SDK
 * results come back through listener callbacks that push into BlockingQueues, and take and poll
 * drain those queues while idling the main looper so callbacks posted there actually run. A second
 * user, Peer, acts only through the server's REST API and reads its own WebSocket notification
 * channel. The server is static and reused by every test, and the Configuration singleton is
 * rewritten in setUp. tearDown unregisters any leftover registration and resets the static login
 * type, and tests run in method-name order.
 */
package com.ixroto.kandy.mobile;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixroto.kandy.SdkTest;
import com.ixroto.mobile.NotificationStates;
import com.ixroto.mobile.OnCompletionListener;
import com.ixroto.mobile.RegistrationApplicationListener;
import com.ixroto.mobile.RegistrationService;
import com.ixroto.mobile.RegistrationStates;
import com.ixroto.mobile.ServiceProvider;
import com.ixroto.mobile.api.services.addressbook.AddressBookApplicationListener;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.services.addressbook.ContactInterface;
import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.im.IncomingImInterface;
import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.CallMeService;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.stub.server.StubServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs of the mobile layer's own API, through the flat ServiceProvider against the stand-in call server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MobileApiJobsTest {

    /**
     * Test user addresses, all in the stub.test domain; GUEST is used only as the anonymous
     * caller.
     */
    private static final String ALICE = "alice@stub.test";
    private static final String BOB = "bob@stub.test";
    private static final String GUEST = "guest@stub.test";
    /**
     * The services subscribed on every registration here. The Peer subscribes to the same IM and
     * Presence pair over REST, and an empty array is refused with 4011.
     */
    private static final Constants.SubscribeServices[] SERVICES = {Constants.SubscribeServices.IM, Constants.SubscribeServices.Presence};

    /**
     * Static, so one server serves every test in the class: setUp starts it on first use and
     * nothing here stops it, which means subscriptions made by one test stay visible to the next
     * unless tearDown removes them.
     */
    private static StubServer server;
    private ServiceProvider provider;
    /**
     * Set only by tests that need a second user. JUnit 4 builds a new test instance per method, so
     * it starts null in every test.
     */
    private Peer bob;

    @Before
    public void setUp() throws Exception {
        SdkTest.passNativeLibraryCheck();
        if (server == null) {
            // Port 0 is passed; the ports actually in use are read back through getPort and
            // getWebSocketPort below.
            server = StubServer.start(0);
        }
        provider = ServiceProvider.getInstance(RuntimeEnvironment.getApplication());
        // As the upper layer's login applies spidr_configuration.
        Configuration c = Configuration.getInstance();
        // Every test starts as alice with this password; the anonymous test replaces the username
        // after setUp.
        c.setUsername(ALICE);
        c.setPassword("alice-pw");
        c.setRestServerIp("127.0.0.1");
        c.setRestServerPort(server.getPort());
        c.setWebSocketServerIp("127.0.0.1");
        c.setWebSocketServerPort(server.getWebSocketPort());
        c.setRequestHttpProtocol(true);
        c.setSecuredWSProtocol(false);
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) {
            bob.closeBlocking();
        }
        // Unregisters only when still registered, and complete waits for the result. Because
        // server and provider are shared, a leftover registration would make the next test's
        // registerToServer fail with 4016.
        if (provider.getRegistrationService().getRegistrationState() == RegistrationStates.REGISTERED) {
            complete(l -> provider.getRegistrationService().unregisterFromServer(l));
        }
        // Config.loginType is static, so the anonymous test's setting would otherwise leak into
        // later tests.
        Config.loginType = Constants.LoginType.NORMAL;
    }

    /** Runs first (name order): the registration service reads the login type when it is first made. */
    @Test
    public void anonymousRegistrationForAnAnonymousCall() throws Exception {
        // Set before getRegistrationService is called below.
        Config.loginType = Constants.LoginType.ANONYMOUS;
        // The guest address becomes the registered user, which is what server.isSubscribed(GUEST)
        // checks.
        Configuration.getInstance().setUsername(GUEST);
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        provider.getRegistrationService().setRegistrationApplicationListener(new RegistrationApplicationListener() {
            public void registrationStateChanged(RegistrationStates state) { heard.add(state); }
            public void notificationStateChanged(NotificationStates state) { heard.add(state); }
            public void onInternalError(MobileError error) { heard.add(error); }
        });
        bob = Peer.subscribe(BOB);
        BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
        // A dynamic proxy implements every CallApplicationListener method by queuing the method's
        // name and returning null, so the test can wait for one named callback such as
        // endCallSucceeded without writing each method out.
        CallApplicationListener app = (CallApplicationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CallApplicationListener.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        CallMeService callMe = CallMeService.getInstance();
        callMe.setCallApplication(app);
        // Success and failure both land in the calls queue; the cast on the next take assumes the
        // call object arrives, and a MobileError there would fail with ClassCastException.
        callMe.createOutgoingCall(GUEST, BOB, app, new OutgoingCallCreateInterface() {
            public void callCreated(OutgoingCallInterface call) { calls.add(call); }
            public void callCreationFailed(MobileError error) { calls.add(error); }
        });
        OutgoingCallInterface call = (OutgoingCallInterface) take(calls);

        // The test never registers explicitly: the REGISTERED state taken next is expected to
        // follow from establishing the call.
        call.establishAudioCall();
        assertEquals(RegistrationStates.REGISTERED, take(heard));
        assertTrue(server.isSubscribed(GUEST));
        // Registered anonymously, the call goes out to its callee.
        assertEquals(GUEST, bob.next("call").getJSONObject("callNotificationParams").getString("callerDisplayNumber"));
        // Its end ends the anonymous registration too.
        call.endCall();
        // Polls every 10 ms for up to 15 s, idling the main looper each pass so the SDK's queued
        // unregistration work can run; the assertion fails once the deadline passes.
        long end = System.currentTimeMillis() + 15000;
        while (server.isSubscribed(GUEST)) {
            assertTrue("still subscribed", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Discards queued callback names until endCallSucceeded; each take waits up to 15 s, so
        // the test fails if that callback never comes.
        while (!"endCallSucceeded".equals(take(calls))) {
            continue; // the unregistration's end reports the end of the call
        }
    }

    @Test
    public void registerAndUnregisterWithUserNameAndPassword() throws Exception {
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        RegistrationService registration = provider.getRegistrationService();
        registration.setRegistrationApplicationListener(new RegistrationApplicationListener() {
            public void registrationStateChanged(RegistrationStates state) { heard.add(state); }
            public void notificationStateChanged(NotificationStates state) { heard.add(state); }
            public void onInternalError(MobileError error) { heard.add(error); }
        });

        // complete returns null only on onSuccess. The listener then reports REGISTERED before
        // CONNECTED.
        assertNull(complete(l -> registration.registerToServer(SERVICES, 3600, l)));
        assertEquals(RegistrationStates.REGISTERED, take(heard));
        assertEquals(NotificationStates.CONNECTED, take(heard));
        assertTrue(server.isSubscribed(ALICE));
        // A second registration while registered is refused; the subscription stays.
        assertEquals(4016, complete(l -> registration.registerToServer(SERVICES, 3600, l)).getErrorCode());
        // Its invalid-state code is not taken for an audio router fault.
        assertFalse(Constants.ErrorCodes.AUDIO_ROUTER_NOT_FUNCTIONAL == complete(l -> registration.registerToServer(SERVICES, 3600, l)).getErrorCode());

        // Unregistration reports the reverse order: DISCONNECTED, then UNREGISTERED.
        assertNull(complete(l -> registration.unregisterFromServer(l)));
        assertEquals(NotificationStates.DISCONNECTED, take(heard));
        assertEquals(RegistrationStates.UNREGISTERED, take(heard));
        assertFalse(server.isSubscribed(ALICE));
        // Nothing to subscribe to: refused before any request.
        assertEquals(4011, complete(l -> registration.registerToServer(new Constants.SubscribeServices[0], 3600, l)).getErrorCode());
        assertFalse(server.isSubscribed(ALICE));
    }

    @Test
    public void instantMessagesToAndFromAnotherUser() throws Exception {
        // Only the outcome is asserted; no registration listener is installed, so states are not
        // checked.
        register();
        bob = Peer.subscribe(BOB);
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        ImServiceInterface im = provider.getIMService();
        // One queue receives sent, received and failed messages, so the order of the takes
        // matters: the send confirmation is taken before bob's reply is even posted.
        im.setIMApplication(imListener(heard));

        // send is asynchronous; sendSucceeded hands back this same object, which is why it is
        // compared with sent.
        OutgoingImInterface sent = im.createOutGoingIM("hello bob", BOB);
        sent.send();
        assertEquals(sent, take(heard));
        // The IM reaches bob's channel with alice, the sender, as primaryContact.
        JSONObject got = bob.next("IM").getJSONObject("imnotificationParams");
        assertEquals("hello bob", got.getString("msgText"));
        assertEquals(ALICE, got.getString("primaryContact"));

        // bob sends through the server's REST directly, with a sip: prefixed toUrl; the server
        // pushes it to alice's channel and the SDK reports it through incomingIM.
        rest("POST", "/rest/version/1/user/" + BOB + "/instantmessage",
                "{\"imRequest\":{\"toUrl\":\"sip:" + ALICE + "\",\"message\":\"hi alice\",\"charset\":\"UTF-8\",\"type\":\"A1\"}}");
        IncomingImInterface in = (IncomingImInterface) take(heard);
        assertEquals(BOB, in.getFromAddress());
        assertEquals("hi alice", in.getMessage());
    }

    @Test
    public void instantMessageWithBadParametersIsRefused() throws Exception {
        ImServiceInterface im = provider.getIMService();
        // errorOf returns the MobileException code thrown synchronously. Empty text, a null
        // recipient, ISO-8859-1, and client type A1 each give 4006; only UTF-8 with A2 is accepted
        // below.
        assertEquals(4006, errorOf(() -> im.createOutGoingIM("", BOB)));
        assertEquals(4006, errorOf(() -> im.createOutGoingIM("hello", null)));
        assertEquals(4006, errorOf(() -> im.createOutGoingIM("hello", BOB, "ISO-8859-1", "A1")));
        assertEquals(4006, errorOf(() -> im.createOutGoingIM("hello", BOB, "UTF-8", "A1")));
        // The charset and client type every IM carries are taken.
        assertEquals("hello", im.createOutGoingIM("hello", BOB, "UTF-8", "A2").getMessage());
    }

    @Test
    public void presenceSetWatchAndStopWatching() throws Exception {
        register();
        bob = Peer.subscribe(BOB);
        // Watch results and presence changes use separate queues, so each assertion waits only on
        // its own kind of callback.
        BlockingQueue<Object> results = new LinkedBlockingQueue<>(), changes = new LinkedBlockingQueue<>();
        PresenceServiceInterface presence = provider.getPresenceService();
        presence.setPresenceApplicationListener(presenceListener(results, changes));
        // Published before alice watches, so the first change delivered after startWatch carries
        // bob's current state.
        bob.presence("open", "lunch", "back at two");

        presence.startWatch(Arrays.asList(BOB));
        assertEquals(Arrays.asList(BOB), take(results));
        PresenceInterface seen = (PresenceInterface) take(changes);
        assertEquals(BOB, seen.getContactName());
        // The activity lunch maps to OUT_TO_LUNCH, and the note is read from the state itself
        // through getNote.
        assertEquals(Constants.PresenceStates.OUT_TO_LUNCH, seen.getState());
        assertEquals("back at two", seen.getState().getNote());
        bob.presence("open", "on_the_phone", null); // published as the SDK publishes it
        assertEquals(Constants.PresenceStates.ON_THE_PHONE, ((PresenceInterface) take(changes)).getState());
        bob.presence("open", "lunch", null); // the earlier note is not carried over
        assertNull(((PresenceInterface) take(changes)).getState().getNote());

        // bob watches alice over REST, so alice's own presence changes are pushed to bob's
        // channel.
        rest("POST", "/rest/version/1/user/" + BOB + "/presenceWatcher", "{\"presenceWatcherRequest\":{\"action\":\"watch\",\"userList\":[\"" + ALICE + "\"]}}");
        presence.changePresenceStatus(Constants.PresenceStates.AWAY, "brb");
        JSONObject mine = bob.next("presenceWatcher").getJSONObject("presenceWatcherNotificationParams");
        assertEquals(ALICE, mine.getString("name"));
        assertEquals("away", mine.getString("activity"));
        assertEquals("brb", mine.getString("note"));
        presence.changePresenceStatus(Constants.PresenceStates.AWAY, null); // clears the note
        // A null note omits the key altogether rather than sending it empty.
        assertFalse(bob.next("presenceWatcher").getJSONObject("presenceWatcherNotificationParams").has("note"));

        presence.stopWatch(Arrays.asList(BOB));
        assertEquals(Arrays.asList(BOB), take(results));
        bob.presence("closed", "vacation", null);
        // poll, unlike take, returns null on timeout; two quiet seconds after stopWatch mean no
        // change was delivered.
        assertNull(poll(changes, 2));
    }

    @Test
    public void searchDirectoryAndReadPersonalAddressBook() throws Exception {
        // Logs in through the API wrapper to obtain access tokens; a token is then passed as key
        // on the profile and address-book calls.
        String token = rest("GET", "/v1.3/api_wrappers/login/user?key=k&full_user_id=" + ALICE + "&user_password=pw", null)
                .getJSONObject("result").getString("user_access_token");
        String bobToken = rest("GET", "/v1.3/api_wrappers/login/user?key=k&full_user_id=" + BOB + "&user_password=pw", null)
                .getJSONObject("result").getString("user_access_token");
        // Goes out as POST with the override header. It sets bob's first name to Bobby, which the
        // name search below finds.
        rest("PATCH", "/v1.3/users/profiles/user_profiles?key=" + bobToken + "&first_name=Bobby", null);
        // The server_identifier user_id and domain_name together give bob's address, which the
        // retrieved contact reports as its primary contact.
        rest("POST", "/v1.3/users/addressbooks/personal?key=" + token,
                "{\"contact\":{\"display_name\":\"Bob B\",\"server_identifier\":{\"user_id\":\"bob\",\"domain_name\":\"stub.test\"}}}");
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        // searchDirectorySucceed queues the count and the list as two separate items, so each
        // search result takes two takes.
        provider.getAddressBookServiceService().setAddressBookApplicationListener(new AddressBookApplicationListener() {
            public void retrieveSucceed(List<ContactInterface> contacts) { heard.add(contacts); }
            public void retrieveFailure(MobileError error) { heard.add(error); }
            public void searchDirectorySucceed(int count, List<ContactInterface> contacts) { heard.add(count); heard.add(contacts); }
            public void searchDirectoryFailure(MobileError error) { heard.add(error); }
        });

        provider.getAddressBookServiceService().retrieve();
        List<?> book = (List<?>) take(heard);
        assertEquals(1, book.size());
        assertEquals("Bob B", ((ContactInterface) book.get(0)).getNickName());
        assertEquals(BOB, ((ContactInterface) book.get(0)).getPrimaryContact());

        // The lowercase query bobby matches the first name Bobby set above; the count comes first,
        // then the list.
        provider.getAddressBookServiceService().searchDirectory("bobby", Constants.AddressBookSearchType.SEARCHTYPE_NAME);
        assertEquals(1, take(heard));
        ContactInterface found = (ContactInterface) ((List<?>) take(heard)).get(0);
        assertEquals(BOB, found.getPrimaryContact());
        assertEquals("Bobby", found.getFirstName());
        provider.getAddressBookServiceService().searchDirectory("bobby", Constants.AddressBookSearchType.SEARCHTYPE_USERNAME);
        // A user-name search for the same term still succeeds, with a count of 0 and an empty
        // list.
        assertEquals(0, take(heard)); // not a user name
        assertTrue(((List<?>) take(heard)).isEmpty());
        provider.getAddressBookServiceService().searchDirectory("bobby", null);
        // A null search type is reported asynchronously through searchDirectoryFailure, not
        // thrown.
        assertEquals(4006, ((MobileError) take(heard)).getErrorCode()); // no search type
    }

    @Test
    public void pushNotificationHandedToTheEventService() throws Exception {
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        provider.getIMService().setIMApplication(imListener(heard));

        // The push payload has the same notificationMessage shape the channel carries; no
        // registration is needed for the IM to reach incomingIM, and primaryContact becomes the
        // sender's address.
        provider.getEventService().receiveNotification("{\"notificationMessage\":{\"eventType\":\"IM\",\"imnotificationParams\":"
                + "{\"msgText\":\"pushed hello\",\"primaryContact\":\"" + BOB + "\",\"charset\":\"UTF-8\"}}}");
        IncomingImInterface in = (IncomingImInterface) take(heard);
        assertEquals("pushed hello", in.getMessage());
        assertEquals(BOB, in.getFromAddress());
        // A payload that is not a notification is refused.
        assertEquals(Constants.ErrorCodes.MESSAGE_PARSE_FAILURE, errorOf(() -> provider.getEventService().receiveNotification("not json")));
    }

    // --- helpers ---

    private interface Call {
        /**
         * Lets complete pass its listener into any SDK method that takes an OnCompletionListener;
         * throws Exception so lambdas may call throwing methods.
         */
        void run(OnCompletionListener listener) throws Exception;
    }

    private interface Throwing {
        void run() throws Exception;
    }

    /** Runs a call with a completion listener; returns null on success, else the error. */
    private static MobileError complete(Call call) throws Exception {
        // Holds "ok" or the MobileError; take waits up to 15 s while idling the main looper, and
        // anything that is not a MobileError maps to null.
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        call.run(new OnCompletionListener() {
            public void onSuccess() { result.add("ok"); }
            public void onFail(MobileError error) { result.add(error); }
        });
        Object r = take(result);
        return r instanceof MobileError ? (MobileError) r : null;
    }

    private void register() throws Exception {
        assertNull(complete(l -> provider.getRegistrationService().registerToServer(SERVICES, 3600, l)));
    }

    /**
     * Other exception types propagate unchanged; fail throws AssertionError, so the final return
     * is never reached.
     */
    private static int errorOf(Throwing call) throws Exception {
        try {
            call.run();
        } catch (MobileException e) {
            return e.getErrorCode();
        }
        fail("no MobileException");
        return 0;
    }

    private static ImApplicationListener imListener(BlockingQueue<Object> heard) {
        return new ImApplicationListener() {
            public void incomingIM(IncomingImInterface im) { heard.add(im); }
            public void sendSucceeded(OutgoingImInterface im) { heard.add(im); }
            // Only the error is queued on failure, not the message.
            public void sendFailure(OutgoingImInterface im, MobileError error) { heard.add(error); }
        };
    }

    private static PresenceApplicationListener presenceListener(BlockingQueue<Object> results, BlockingQueue<Object> changes) {
        // Watch outcomes and retrieve results go to results, state changes to changes; each
        // failure callback queues only its error.
        return new PresenceApplicationListener() {
            public void retrieveFailed(MobileError error) { results.add(error); }
            public void retrieveSucceeded() { results.add("retrieved"); }
            public void onPresenceStateChanged(PresenceInterface p) { changes.add(p); }
            public void startWatchSucceeded(List<String> users) { results.add(users); }
            public void startWatchFailed(MobileError error, List<String> users) { results.add(error); }
            public void stopWatchSucceeded(List<String> users) { results.add(users); }
            public void stopWatchFailed(MobileError error, List<String> users) { results.add(error); }
        };
    }

    /** Waits (running the main looper) for the next thing heard; fails after 15 s. */
    private static <T> T take(BlockingQueue<T> q) throws InterruptedException {
        // A null from poll means 15 s passed with nothing queued, and the assertion fails the
        // test.
        T o = poll(q, 15);
        assertNotNull("timed out waiting for the SDK", o);
        return o;
    }

    private static <T> T poll(BlockingQueue<T> q, long seconds) throws InterruptedException {
        // Each try blocks up to 10 ms, then idles the main looper so callbacks the SDK posted
        // there can run on this thread; for 2 seconds that is roughly 200 tries before null is
        // returned.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
        T o;
        while ((o = q.poll(10, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return o;
    }

    private static JSONObject rest(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setRequestMethod(method.equals("PATCH") ? "POST" : method); // no PATCH here: the server takes the override
        // The header always carries the real method, even for GET and POST.
        c.setRequestProperty("X-HTTP-Method-Override", method);
        // GET calls pass null and send no body.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(UTF_8));
            }
        }
        // The whole response is parsed as one JSON object, even when the caller ignores it;
        // HttpURLConnection throws IOException here on an error status, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
    }

    /** The other user: acts on the call server's REST and reads its own notification channel. */
    private static final class Peer extends WebSocketClient {
        private final String user;
        /**
         * Filled by onMessage on the WebSocket client's thread and drained by next on the test
         * thread.
         */
        private final BlockingQueue<JSONObject> notes = new LinkedBlockingQueue<>();

        private Peer(String user, URI channel) {
            super(channel);
            this.user = user;
        }

        /**
         * Posts an IM and Presence subscription, reads the notificationChannel path from the
         * response, and connects a WebSocket to it; the connection must succeed before the peer is
         * returned.
         */
        static Peer subscribe(String user) throws Exception {
            JSONObject res = rest("POST", "/rest/version/1/user/" + user + "/subscription",
                    "{\"subscribeRequest\":{\"expires\":3600,\"service\":[\"IM\",\"Presence\"]}}");
            String channel = res.getJSONObject("subscribeResponse").getJSONObject("subscriptionParams").getString("notificationChannel");
            Peer p = new Peer(user, new URI("ws://127.0.0.1:" + server.getWebSocketPort() + channel));
            assertTrue(p.connectBlocking());
            return p;
        }

        void presence(String status, String activity, String note) throws Exception {
            // putOpt drops a null note, so the published request has no note key.
            rest("POST", "/rest/version/1/user/" + user + "/presence", new JSONObject().put("presenceRequest",
                    new JSONObject().put("status", status).put("activity", activity).putOpt("note", note)).toString());
        }

        /** The next notification of that event type on this user's channel. */
        JSONObject next(String eventType) throws Exception {
            // Each wait lasts up to 15 s; notifications of other types are discarded for good, so
            // a later next cannot see them. The AssertionError is thrown only when a wait ends
            // empty.
            for (JSONObject n; (n = poll(notes, 15)) != null; ) {
                if (eventType.equals(n.optString("eventType"))) {
                    return n;
                }
            }
            throw new AssertionError(user + " got no " + eventType);
        }

        @Override public void onOpen(ServerHandshake handshake) { }

        /**
         * Keeps only the notificationMessage object; a malformed message throws
         * IllegalStateException on the client thread instead of being queued.
         */
        @Override public void onMessage(String message) {
            try {
                notes.add(new JSONObject(message).getJSONObject("notificationMessage"));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override public void onClose(int code, String reason, boolean remote) { }

        /**
         * Connection errors are ignored here; they show up as timeouts in next instead.
         */
        @Override public void onError(Exception e) { }
    }
}
