/*
 * Tests the SDK's call and audio services with alice logged in through the SDK, while each far
 * user is a Peer that talks straight to the stub server over HTTP REST and a WebSocket
 * notification channel. The SDK is started and alice logged in only on the first setUp in the JVM,
 * and each test registers a listener that records call states, video changes and incoming calls
 * into shared lists. Waits go through until, which idles Robolectric's main looper between 10 ms
 * sleeps so that work the SDK posts there can run. Result and Done gather callback outcomes, a
 * Peer answers each startCallUpdate by itself with a mirrored SDP, and tearDown hangs up any call
 * still listed.
 */
package com.ixroto.kandy.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixroto.kandy.Got;
import com.ixroto.kandy.SdkTest;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.IKandyAudioService;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.kandy.api.services.audio.KandyAudioServiceNotificationListener;
import com.ixroto.kandy.api.services.billing.IKandyCredit;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.services.calls.*;
import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;
import com.ixroto.kandy.api.services.common.*;
import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.stub.server.StubServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Calls and audio: alice uses the SDK; the far user is a plain client of the stand-in call server. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    private static final String ALICE = "alice@stub.test";
    /**
     * An SDP offer with one audio section (opus) and one video section (VP8), both sendrecv, used
     * when a Peer places a call.
     */
    private static final String OFFER = "v=0\r\no=- 7 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 RTP/SAVPF 111\r\nc=IN IP4 127.0.0.1\r\na=mid:audio\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n"
            + "m=video 9 RTP/SAVPF 100\r\nc=IN IP4 127.0.0.1\r\na=mid:video\r\na=sendrecv\r\na=rtpmap:100 VP8/90000\r\n";

    /**
     * Static, so it survives the new test instance JUnit makes for each test; setUp uses its null
     * value to start the SDK only once.
     */
    private static StubServer server;
    private IKandyCallService calls;
    /**
     * State names and "video true"/"video false" entries, in the order the listener hears them;
     * tests clear it before a phase they check.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<IKandyIncomingCall> incoming = new CopyOnWriteArrayList<>();
    private final KandyCallServiceNotificationListener listener = new KandyCallServiceNotificationListener() {
        public void onIncomingCall(IKandyIncomingCall call) { incoming.add(call); }
        public void onMissedCall(KandyMissedCallMessage m) { }
        public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage m) { }
        public void onCallStateChanged(KandyCallState state, IKandyCall call) { events.add(state.name()); }
        // Records the call's isSendingVideo at callback time rather than the sending argument.
        public void onVideoStateChanged(IKandyCall call, boolean sending, boolean receiving) { events.add("video " + call.isSendingVideo()); }
        public void onMediaStateChanged(IKandyCall call, KandyMediaState state) { }
        public void onGSMCallIncoming(IKandyCall call, String number) { }
        public void onGSMCallConnected(IKandyCall call, String number) { }
        public void onGSMCallDisconnected(IKandyCall call, String number) { }
    };

    @Before
    public void setUp() throws Exception {
        if (server == null) { // one SDK and one login per JVM: initializing again drops the call layer's calls
            server = SdkTest.start();
            SdkTest.login(ALICE);
        }
        calls = Kandy.getServices().getCallService();
        // Registered in every setUp because tearDown unregisters it.
        calls.registerNotificationListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        List<IKandyCall> left = calls.getCalls(); // null until the first call is made
        for (IKandyCall call : left == null ? new ArrayList<IKandyCall>() : new ArrayList<>(left)) { // a failed test leaves no call up for the next one
            call.hangup(new Result());
            // Waits for each call to end before moving to the next one, so no call is still ending
            // when the next test starts.
            until(() -> call.getCallState() == KandyCallState.TERMINATED);
        }
        calls.unregisterNotificationListener(listener);
    }

    @Test
    public void voipCallToAnotherUserIsEstablishedHeldMutedAndHungUp() throws Exception {
        Peer bob = new Peer("bob@stub.test");
        IKandyOutgoingCall call = calls.createVoipCall(new KandyRecord(ALICE), new KandyRecord(bob.user), KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO);
        Result r = new Result();
        call.establish(r);
        // The call notification the server sends to bob for alice's call; its parameters carry the
        // caller's display number.
        JsonObject offered = bob.next("call");
        assertEquals(ALICE, offered.getAsJsonObject("callNotificationParams").get("callerDisplayNumber").getAsString());
        bob.answer(offered, call);
        talking(call);
        r.await();
        assertTrue(calls.getCalls().contains(call));

        // The same Result is reused: await resets done to false after each request.
        call.hold(r);
        r.await();
        assertTrue(call.isOnHold());
        // Hold sends an update whose SDP has a=sendonly; the Peer's respond answers it by itself
        // with the directions swapped.
        assertTrue(bob.next("startCallUpdate").getAsJsonObject("sessionParams").get("sdp").getAsString().contains("a=sendonly"));
        call.unhold(r);
        r.await();
        assertFalse(call.isOnHold());
        call.mute(r);
        r.await();
        assertTrue(call.isMute());
        call.unmute(r);
        r.await();
        assertFalse(call.isMute());
        call.sendDTMF('5');
        call.hangup(r);
        r.await();
        // Bob's side must hear the call end that alice's hangup caused.
        bob.next("callEnd");
        until(() -> events.contains("TERMINATED"));
        // The listener must have heard DIALING before TALKING.
        assertTrue(events.indexOf("DIALING") < events.indexOf("TALKING"));
        assertTrue(events.contains("ON_HOLD"));
        assertFalse(calls.getCalls().contains(call));
    }

    @Test
    public void videoViewsStatisticsAndTransferInACall() throws Exception {
        Peer carol = new Peer("carol@stub.test");
        Peer dave = new Peer("dave@stub.test");
        IKandyOutgoingCall call = calls.createVoipCall(new KandyRecord(ALICE), new KandyRecord(carol.user), KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO);
        KandyView local = new KandyView(RuntimeEnvironment.getApplication(), null);
        KandyView remote = new KandyView(RuntimeEnvironment.getApplication(), null);
        call.setLocalVideoView(local);
        call.setRemoteVideoView(remote);
        Result r = new Result();
        call.establish(r);
        carol.answer(carol.next("call"), call);
        talking(call);
        r.await();
        assertEquals(local, call.getLocalVideoView());
        assertEquals(remote, call.getRemoteVideoView());

        // Cleared so the video checks below only see changes from here on.
        events.clear();
        call.startVideoSharing(r);
        r.await();
        assertTrue(carol.next("startCallUpdate").getAsJsonObject("sessionParams").get("sdp").getAsString().contains("m=video"));
        until(() -> events.contains("video true")); // the listener hears each change
        Got<Boolean> switched = new Got<>();
        // Got.done gives a listener that fills switched, and get waits for it before the camera is
        // checked.
        call.switchCamera(KandyCameraInfo.FACING_BACK, null, Got.done(switched));
        switched.get();
        assertEquals(KandyCameraInfo.FACING_BACK, call.getCameraForVideo());
        calls.rotateCameraOrientationToPosition(KandyVideoCallImageOrientation.LANDSCAPE_LEFT);
        events.clear();
        call.stopVideoSharing(r);
        r.await();
        until(() -> events.contains("video false"));
        // Stopping the local video leaves the incoming video running.
        assertTrue(call.isReceivingVideo());
        AtomicReference<IKandyCallStatistics> stats = new AtomicReference<>();
        // The statistics come back through a callback, so until polls for the reference to be set.
        call.getRTPStatistics(stats::set);
        until(() -> stats.get() != null);
        assertFalse(stats.get().getAllStatistics().isEmpty());

        call.transfer(dave.user, r); // the server hands carol's side to dave
        JsonObject transferred = dave.next("call");
        // Dave's call shows carol as the caller, so carol's side was handed over rather than
        // alice's.
        assertEquals(carol.user, transferred.getAsJsonObject("callNotificationParams").get("callerDisplayNumber").getAsString());
        carol.next("callEnd");
        r.await(); // alice's side hears the transfer succeed and her call ends
        until(() -> call.getCallState() == KandyCallState.TERMINATED);
        assertFalse(calls.getCalls().contains(call));
    }

    @Test
    public void incomingCallAcceptedWithAndWithoutVideo() throws Exception {
        Peer erin = new Peer("erin@stub.test");
        // The same flow runs twice with the same peer, first accepting audio only and then with
        // video.
        for (boolean video : new boolean[] { false, true }) {
            incoming.clear();
            String id = erin.call(ALICE);
            until(() -> !incoming.isEmpty());
            IKandyIncomingCall call = incoming.get(0);
            // For this incoming call getCallee gives the far user, here erin.
            assertEquals(erin.user, call.getCallee().getUri());
            Result r = new Result();
            call.accept(video, r);
            String answer = erin.next("respondCallUpdate").getAsJsonObject("sessionParams").get("sdp").getAsString();
            until(() -> call.getCallState() == KandyCallState.TALKING);
            // With (?s) the dot also matches line breaks; the pattern matches when a line starting
            // "m=video 9 " is followed, on that or a later line, by a=sendrecv or a=sendonly, and
            // that must hold only when the call was accepted with video.
            assertEquals(video, answer.matches("(?s).*m=video 9 [^\n]*\r\n(.*\r\n)*?a=send(recv|only).*"));
            assertEquals(video, call.isSendingVideo());
            // Ending the session from erin's side must bring the SDK's call to TERMINATED.
            erin.end(id);
            until(() -> call.getCallState() == KandyCallState.TERMINATED);
            assertNull(r.failure.get());
        }
    }

    @Test
    public void incomingCallWhoseOfferCannotBeAppliedFailsTheAccept() throws Exception {
        Peer ivan = new Peer("ivan@stub.test");
        ivan.call(ALICE, "v=0\r\no=- 7 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"); // no media section: WebRTC cannot apply it
        until(() -> !incoming.isEmpty());
        Result r = new Result();
        incoming.get(0).accept(false, r);
        // Waits on done rather than await, since await asserts that there was no failure.
        until(() -> r.done);
        assertNotNull(r.failure.get());
        // A failed accept must also end the call.
        until(() -> incoming.get(0).getCallState() == KandyCallState.TERMINATED);
    }

    @Test
    public void incomingCallRejectedOrIgnored() throws Exception {
        Peer frank = new Peer("frank@stub.test");
        frank.call(ALICE);
        until(() -> !incoming.isEmpty());
        Result rejected = new Result();
        incoming.get(0).reject(rejected);
        // The reject reaches frank as a callEnd with status 603.
        assertEquals("603", frank.next("callEnd").getAsJsonObject("sessionParams").get("statusCode").getAsString());
        until(() -> incoming.get(0).getCallState() == KandyCallState.TERMINATED);

        String id = frank.call(ALICE);
        // The second call is the second entry, since the list keeps the first, now-ended call.
        until(() -> incoming.size() == 2);
        Result ignored = new Result();
        incoming.get(1).ignore(ignored);
        until(() -> incoming.get(1).getCallState() == KandyCallState.TERMINATED);
        assertTrue(frank.end(id).contains("\"statusCode\":0")); // ignoring is local: the call still stood on the server
        assertNull(rejected.failure.get());
        assertNull(ignored.failure.get());
    }

    @Test
    public void pushedCallIsFetchedByForwardAck() throws Exception {
        Peer gina = new Peer("gina@stub.test");
        String id = gina.call(ALICE);
        until(() -> !incoming.isEmpty());
        incoming.get(0).ignore(new Result()); // local only: the call still stands on the server, as if its notification was missed
        until(() -> incoming.get(0).getCallState() == KandyCallState.TERMINATED);
        // The push payload is built by hand; call_id is the session id the server returned to
        // gina's call request.
        String push = "{\"UUID\":\"" + java.util.UUID.randomUUID() + "\",\"messageType\":\"incomingCall\",\"timestamp\":" + System.currentTimeMillis()
                + ",\"source\":\"" + gina.user + "\",\"destination\":\"" + ALICE + "\",\"call_id\":\"" + id + "\"}"; // no SDP: the SDK asks for it
        Done done = new Done();
        Kandy.getServices().getPushService().handlePushNotification(RuntimeEnvironment.getApplication(), java.util.Map.of("message", push, "pushType", "2"), done);
        // The SDK fetches the still-standing call and reports it as a second incoming call,
        // ringing from gina.
        until(() -> incoming.size() == 2);
        assertEquals(gina.user, incoming.get(1).getCallee().getUri());
        assertEquals(KandyCallState.RINGING, incoming.get(1).getCallState());
        gina.end(id);
        until(() -> incoming.get(1).getCallState() == KandyCallState.TERMINATED);
        assertNull(done.failure.get());
    }

    @Test
    public void pstnAndSipTrunkCallsReachTheFarEnd() throws Exception {
        Result r = new Result();
        IKandyOutgoingCall pstn = calls.createPSTNCall(new KandyRecord(ALICE), "+1 555 0100", KandyOutgoingPSTNCallOptions.NONE);
        pstn.establish(r);
        // No Peer joins these calls; the test only waits for the SDK to report TALKING.
        until(() -> pstn.getCallState() == KandyCallState.TALKING);
        assertTrue(pstn.isAudioOnlyCall());
        pstn.hangup(r);
        until(() -> pstn.getCallState() == KandyCallState.TERMINATED);

        IKandyOutgoingCall trunk = calls.createSIPTrunkCall(new KandyRecord(ALICE), new KandyRecord("gw-user@trunk.test"));
        trunk.establish(r);
        until(() -> trunk.getCallState() == KandyCallState.TALKING);
        // Only the trunk call is listed, so the ended PSTN call has been removed from getCalls.
        assertEquals(1, calls.getCalls().size());
        trunk.hangup(r);
        until(() -> trunk.getCallState() == KandyCallState.TERMINATED);
        // One Result served all four requests, and any failure among them would have been kept in
        // it.
        assertNull(r.failure.get());
        assertFalse(calls.isInGSMCall());
        assertNotNull(calls.getSettings().getCameraMode());
    }

    @Test
    public void pstnCallToAnEmptyNumberIsRefused() throws Exception {
        int before = calls.getCalls().size();
        // An empty number gives null instead of a call, and the call list stays the same size.
        assertNull(calls.createPSTNCall(new KandyRecord(ALICE), "", KandyOutgoingPSTNCallOptions.NONE));
        assertEquals(before, calls.getCalls().size());
    }

    @Test
    public void didIsAssociatedAndDisassociated() throws Exception {
        // One Done serves every request here: count rises by one per success, so the waits expect
        // 1 and then 2.
        Done done = new Done();
        calls.associateDID("+15550100", done);
        until(() -> done.count == 1);
        // The billing service's credit lists the DIDs now associated with the account.
        assertTrue(credit().getDids().contains("+15550100"));
        calls.disassociateDID("+15550100", done);
        until(() -> done.count == 2);
        assertFalse(credit().getDids().contains("+15550100"));
        calls.associateDID("", done); // the code checks for a missing DID before any request
        until(() -> done.failure.get() != null);
        // The missing DID fails with code 60001.
        assertTrue(done.failure.get().startsWith("60001"));
    }

    @Test
    public void audioDevicesInACall() throws Exception {
        IKandyAudioService audio = Kandy.getServices().getAudioService();
        List<String> heard = new CopyOnWriteArrayList<>();
        audio.registerNotificationListener(new KandyAudioServiceNotificationListener() {
            public void onAvailableAudioRoutesChanged(ArrayList<IKandyAudioDevice> devices) { heard.add("available " + devices.size()); }
            // An entry reads "route TYPE error", so "route SPEAKER null" means the speaker route
            // with a null error.
            public void onAudioRouteChanged(IKandyAudioDevice device, KandyError error) { heard.add("route " + (device == null ? null : device.getType().name()) + " " + error); }
        });
        Result r = new Result();
        IKandyOutgoingCall call = calls.createPSTNCall(new KandyRecord(ALICE), "+15550101", KandyOutgoingPSTNCallOptions.NONE);
        call.establish(r);
        until(() -> call.getCallState() == KandyCallState.TALKING);
        List<IKandyAudioDevice> available = audio.getAvailableAudioDevices();
        assertTrue(available.stream().anyMatch(d -> d.getType() == KandyAudioDeviceType.SPEAKER));
        audio.setAudioDevice(KandyAudioDeviceType.SPEAKER);
        // Checks the last entry because changes to the available routes may also have been
        // recorded.
        until(() -> !heard.isEmpty());
        assertEquals("route SPEAKER null", heard.get(heard.size() - 1));
        assertEquals(KandyAudioDeviceType.SPEAKER, audio.getActiveAudioDevice().getType());
        assertTrue(audio.getActiveAudioDevice().isActive());
        call.hangup(r);
        until(() -> call.getCallState() == KandyCallState.TERMINATED);
    }

    @Test
    public void incomingCallAcceptedInTheListenerIsNotPutBackToRinging() throws Exception {
        Peer hana = new Peer("hana@stub.test");
        AtomicReference<String> id = new AtomicReference<>();
        AtomicReference<Call> accepted = new AtomicReference<>();
        KandyCallServiceNotificationListener app = new KandyCallServiceNotificationListener() {
            // Accepts inside onIncomingCall and stays there, parking in 5 ms steps for up to 5 s,
            // until the internal call reaches ANSWERING. The test then checks that the SDK did not
            // put the call back to RINGING once the listener returned.
            public void onIncomingCall(IKandyIncomingCall incomingCall) { // the app accepts here and is still here while the answer starts
                incomingCall.accept(false, new Result());
                // Looks up the SDK's internal call by the server session id that hana's call
                // request returned.
                Call call = CallService.getInstance().getCall(id.get());
                for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                        && call.getCallState().getType() != CallState.Type.ANSWERING; ) LockSupport.parkNanos(5_000_000);
                accepted.set(call);
            }
            public void onMissedCall(KandyMissedCallMessage m) { }
            public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage m) { }
            public void onCallStateChanged(KandyCallState state, IKandyCall call) { }
            public void onVideoStateChanged(IKandyCall call, boolean sending, boolean receiving) { }
            public void onMediaStateChanged(IKandyCall call, KandyMediaState state) { }
            public void onGSMCallIncoming(IKandyCall call, String number) { }
            public void onGSMCallConnected(IKandyCall call, String number) { }
            public void onGSMCallDisconnected(IKandyCall call, String number) { }
        };
        calls.registerNotificationListener(app);
        id.set(hana.call(ALICE));
        until(() -> accepted.get() != null);
        calls.unregisterNotificationListener(app);
        assertFalse(accepted.get().getCallState().getType() == CallState.Type.RINGING);
        // The setUp listener also heard this call, so it is the first entry in incoming.
        until(() -> incoming.get(0).getCallState() == KandyCallState.TALKING);
        hana.end(id.get());
        until(() -> incoming.get(0).getCallState() == KandyCallState.TERMINATED);
    }

    /**
     * Asks the billing service for the user's credit and polls until the success callback has
     * stored it.
     */
    private IKandyCredit credit() throws Exception {
        AtomicReference<IKandyCredit> got = new AtomicReference<>();
        Kandy.getServices().getBillingService().getUserCredit(new KandyUserCreditResponseListener() {
            public void onRequestSuccess(IKandyCredit credit) { got.set(credit); }
            public void onRequestFailed(int code, String text) { throw new AssertionError(code + " " + text); }
        });
        until(() -> got.get() != null);
        return got.get();
    }

    /** Waits for TALKING, then lets the answer being applied finish (the SDK reports TALKING before that). */
    private static void talking(IKandyCall call) throws InterruptedException {
        until(() -> call.getCallState() == KandyCallState.TALKING);
        // Waits a further 500 ms after TALKING is reported.
        long settled = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > settled);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Each round runs the tasks queued on the main looper, then sleeps 10 ms so the SDK's
        // other threads and the server can progress; the timeout is checked only after the first
        // round.
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            assertTrue("timed out waiting for the SDK", System.currentTimeMillis() < end);
        }
    }

    /**
     * done is volatile because callbacks set it and the polling loop reads it. failure is never
     * reset, so once a request has failed, every later await on the same Result fails.
     */
    private static class Result implements KandyCallResponseListener {
        final AtomicReference<String> failure = new AtomicReference<>();
        volatile boolean done;

        void await() throws InterruptedException {
            until(() -> done);
            done = false;
            assertNull(failure.get());
        }
        public void onRequestSucceeded(IKandyCall call) { done = true; }
        public void onRequestFailed(IKandyCall call, int code, String text) { failure.set(code + " " + text); done = true; }
    }

    /**
     * count counts successful requests only; a failure leaves count as it was and keeps the last
     * "code text".
     */
    private static class Done extends KandyResponseListener {
        final AtomicReference<String> failure = new AtomicReference<>();
        volatile int count;
        public void onRequestSucceded() { count++; }
        public void onRequestFailed(int code, String text) { failure.set(code + " " + text); }
    }

    /** A user without the SDK, talking to the stand-in call server over its REST and notification channel. */
    private class Peer {
        final String user;
        /**
         * REST base path for this user on the stub server; every request path is appended to it.
         */
        final String base;
        final HttpClient http = HttpClient.newHttpClient();
        final LinkedBlockingQueue<JsonObject> notes = new LinkedBlockingQueue<>();

        Peer(String user) throws Exception {
            this.user = user;
            this.base = server.getUrl() + "/rest/version/1/user/" + user;
            // Subscribes this user to the call service for 3600 seconds; the reply gives the
            // notification channel path, which is joined to the server's WebSocket port.
            JsonObject sub = send("POST", "/subscription", "{\"subscribeRequest\":{\"expires\":3600,\"service\":[\"call\"]}}");
            String channel = sub.getAsJsonObject("subscribeResponse").getAsJsonObject("subscriptionParams").get("notificationChannel").getAsString();
            // Gathers the frames of one message until the last one arrives, then parses the whole
            // text and starts again empty.
            StringBuilder text = new StringBuilder();
            http.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + server.getWebSocketPort() + channel), new WebSocket.Listener() {
                public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                    text.append(data);
                    if (last) {
                        JsonObject n = JsonParser.parseString(text.toString()).getAsJsonObject().getAsJsonObject("notificationMessage");
                        text.setLength(0);
                        // Updates are answered before they are queued, so the SDK's hold and video
                        // requests complete without the test asking for them.
                        if (n.get("eventType").getAsString().equals("startCallUpdate")) respond(n);
                        notes.add(n);
                    }
                    // The JDK WebSocket hands over the next message only after request(1), so
                    // leaving it out would stop all later notifications.
                    ws.request(1);
                    // Returning null lets the WebSocket reuse data at once, which is why the text
                    // is copied into the builder first.
                    return null;
                }
            }).get(10, TimeUnit.SECONDS);
        }

        /** The next notification of that type (others are skipped), running the SDK meanwhile. */
        JsonObject next(String type) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                // Notes of other types are taken off the queue and dropped, so a later call of
                // next cannot see them.
                JsonObject n = notes.poll(10, TimeUnit.MILLISECONDS);
                if (n != null && type.equals(n.get("eventType").getAsString())) return n;
            }
            throw new AssertionError(user + " got no " + type);
        }

        /** Answers an update with the mirrored SDP at once (what a real far end does). */
        void respond(JsonObject n) {
            JsonObject sp = n.getAsJsonObject("sessionParams");
            // Swaps the two directions through a placeholder: "a=sendonly" becomes "a=x" and then
            // "a=recvonly", while "a=recvonly" becomes "a=sendonly". Without the placeholder, a
            // sendonly line would turn into recvonly and then back into sendonly.
            String sdp = sp.get("sdp").getAsString().replace("a=sendonly", "a=x").replace("a=recvonly", "a=sendonly").replace("a=x", "a=recvonly");
            // Runs on a 300 ms delayed executor, so the PUT goes out only after that delay.
            java.util.concurrent.CompletableFuture.runAsync(() -> http.sendAsync(request("PUT", "/callControl/callSessions/" + sp.get("sessionData").getAsString(),
                    control("respondCallUpdate", sdp)), HttpResponse.BodyHandlers.ofString()), // after the caller has its own request's reply
                    java.util.concurrent.CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS));
        }

        /** Rings once the caller has its call id, then answers when it hears the ringing (as a person would). */
        void answer(JsonObject callNote, IKandyCall caller) throws Exception {
            JsonObject sp = callNote.getAsJsonObject("sessionParams");
            // Rings only after the caller shows DIALING and a further 300 ms have passed.
            until(() -> caller.getCallState() == KandyCallState.DIALING);
            long now = System.currentTimeMillis();
            until(() -> System.currentTimeMillis() > now + 300);
            put(sp.get("sessionData").getAsString(), "ringing", null);
            until(() -> caller.getCallState() == KandyCallState.RINGING);
            // Answers with the offer's own SDP sent back unchanged.
            put(sp.get("sessionData").getAsString(), "callAnswer", sp.get("sdp").getAsString());
        }

        String call(String to) throws Exception {
            return call(to, OFFER);
        }

        /**
         * Prefixes both users with "sip:" and returns the server's session id, which later PUT and
         * DELETE requests put in their path.
         */
        String call(String to, String sdp) throws Exception {
            JsonObject req = new JsonObject();
            JsonObject q = new JsonObject();
            q.addProperty("from", "sip:" + user);
            q.addProperty("to", "sip:" + to);
            q.addProperty("sdp", sdp);
            req.add("callControlRequest", q);
            return send("POST", "/callControl", req.toString()).getAsJsonObject("callControlResponse").get("sessionData").getAsString();
        }

        /**
         * Returns the whole reply as text, so callers can look for fields such as the status code
         * in it.
         */
        String end(String id) throws Exception {
            return send("DELETE", "/callControl/callSessions/" + id, null).toString();
        }

        void put(String id, String type, String sdp) throws Exception {
            send("PUT", "/callControl/callSessions/" + id, control(type, sdp));
        }

        String control(String type, String sdp) {
            JsonObject q = new JsonObject();
            q.addProperty("type", type);
            q.addProperty("sdp", sdp);
            JsonObject req = new JsonObject();
            req.add("callControlRequest", q);
            return req.toString();
        }

        HttpRequest request(String method, String path, String body) {
            // "(" and ")" in the path are sent as %28 and %29; a null body sends no body at all.
            return HttpRequest.newBuilder(URI.create(base + path.replace("(", "%28").replace(")", "%29")))
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                    .header("Content-Type", "application/json").build();
        }

        JsonObject send(String method, String path, String body) throws Exception {
            // Blocks for the reply and parses its body as a JSON object, so a reply that is not a
            // JSON object makes this throw.
            return JsonParser.parseString(http.send(request(method, path, body), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
        }
    }
}
