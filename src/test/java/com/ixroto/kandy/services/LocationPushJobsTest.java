/*
 * Runs the SDK's location and push jobs under Robolectric against the StubServer that
 * SdkTest.start returns. Each test starts the SDK, usually logs a user in, calls one service with
 * a listener that feeds a Got holder, then checks the holder's value or the server's stored state.
 * The push tests build chat JSON with chat() and deliver it three ways: as a Map, as an Intent, or
 * as a broadcast through the GCM receiver and service that gcm() drives by hand. ChatListener
 * leaves every chat callback empty, so a test overrides only onChatReceived.
 */
package com.ixroto.kandy.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.ixroto.kandy.Got;
import com.ixroto.kandy.SdkTest;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.chats.KandyReadMessage;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.location.IKandyAreaCode;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.api.services.location.KandyLocationStatus;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.api.services.push.KandyGCMPushReceiver;
import com.ixroto.kandy.api.services.push.KandyGCMPushService;
import com.ixroto.stub.server.StubServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs of location and push, through Kandy.getServices(). */
@RunWith(RobolectricTestRunner.class)
public class LocationPushJobsTest {

    @Test
    public void reportMyLocationAndCountryInfo() throws Exception {
        // Every test calls start first and login second, before any service call.
        SdkTest.start();
        SdkTest.login("lou@stub.test");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        here.setAccuracy(12);
        // Before any report, country info fails; the text is matched with its trailing space, so a
        // longer code such as 90210 would not pass.
        assertTrue(countryInfo().error().startsWith("9021 ")); // nothing reported yet
        // The report carries the short and long country names next to the fix. Reading reported
        // before asking again makes the report's answer arrive first.
        Got<Boolean> reported = new Got<>();
        Kandy.getServices().getLocationService().reportLocation(
                new KandyLocationParams(here, KandyLocationStatus.ACTIVE, "IL", "Israel"), Got.done(reported));
        reported.get();
        // The second lookup returns the names from the report, so the server keeps them for this
        // user between the two calls.
        IKandyAreaCode area = countryInfo().get();
        assertEquals("IL", area.getCountryNameShort());
        assertEquals("Israel", area.getCountryNameLong());
    }

    /**
     * Adapts getCountryInfo to a Got: success stores the area code and failure stores code and
     * text. The same test calls it twice, reading error() when a failure is expected and get()
     * when a value is.
     */
    private static Got<IKandyAreaCode> countryInfo() {
        Got<IKandyAreaCode> area = new Got<>();
        Kandy.getServices().getLocationService().getCountryInfo(new KandyCountryInfoResponseListener() {
            @Override
            public void onRequestSuccess(IKandyAreaCode code) {
                area.ok(code);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                area.fail(code, text);
            }
        });
        return area;
    }

    @Test
    public void currentLocationFromTheLocationService() throws Exception {
        // No login here; only the SDK is started before the location request.
        SdkTest.start();
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted on the application's shadow before getCurrentLocation is
        // called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Got<Location> got = new Got<>();
        Kandy.getServices().getLocationService().getCurrentLocation(new KandyCurrentLocationListener() {
            @Override
            public void onCurrentLocationReceived(Location location) {
                got.ok(location);
            }

            @Override
            public void onCurrentLocationFailed(int code, String text) {
                got.fail(code, text);
            }
        });
        // The fix is simulated only after getCurrentLocation has been called, so the request's
        // listener is already in place when the shadow delivers it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        shadowOf(lm).simulateLocation(fix);
        // The 1e-6 tolerance absorbs rounding in the double latitude.
        assertEquals(51.5, got.get().getLatitude(), 1e-6);
    }

    @Test
    public void enableAndDisablePushNotifications() throws Exception {
        // The server handle is kept to read the push token it stored for the user.
        StubServer server = SdkTest.start();
        SdkTest.login("pam@stub.test");
        IKandyPushService push = Kandy.getServices().getPushService();
        Got<Boolean> enabled = new Got<>();
        // The arguments are the token, a second identifying string and the service name "FCM",
        // which disable repeats.
        push.enablePushNotification("fcm-token-1", "pam-push", "FCM", Got.done(enabled));
        enabled.get();
        assertEquals("fcm-token-1", server.getPushToken("pam@stub.test"));
        Got<Boolean> disabled = new Got<>();
        push.disablePushNotification("FCM", Got.done(disabled));
        disabled.get();
        // After disable, the stored token is the empty string, not null.
        assertEquals("", server.getPushToken("pam@stub.test"));
    }

    /** A chat pushed as a Map and as an Intent reaches the chat listener as the websocket's chat does. */
    @Test
    public void pushPayloadBecomesAChatEvent() throws Exception {
        SdkTest.start();
        SdkTest.login("lia@stub.test");
        Got<IKandyMessage> viaMap = new Got<>();
        Got<IKandyMessage> viaIntent = new Got<>();
        Kandy.getServices().getChatService().registerNotificationListener(new ChatListener() {
            @Override
            public void onChatReceived(IKandyMessage message, KandyRecordType type) {
                (message.getMediaItem().getMessage().equals("by map") ? viaMap : viaIntent).ok(message);
            }
        });
        Map<String, String> data = new HashMap<>();
        data.put("message", chat("by map"));
        // Each payload goes with pushType "2", in the map here and as an Intent extra below.
        data.put("pushType", "2");
        Got<Boolean> handled = new Got<>();
        Kandy.getServices().getPushService().handlePushNotification(RuntimeEnvironment.getApplication(), data, Got.done(handled));
        handled.get();
        assertEquals("max@stub.test", viaMap.get().getSender().getUri());
        Intent intent = new Intent().putExtra("message", chat("by intent")).putExtra("pushType", "2");
        // This call's completion is not read; the test waits on viaIntent instead.
        Kandy.getServices().getPushService().handlePushNotification(RuntimeEnvironment.getApplication(), intent, Got.done(new Got<>()));
        assertEquals("max@stub.test", viaIntent.get().getSender().getUri());
    }

    /** Payloads that are not the server's are refused: no message or an empty one (2002), not JSON (2002), no UUID (1005). */
    @Test
    public void foreignPushPayloadsAreRefused() throws Exception {
        SdkTest.start();
        SdkTest.login("lev@stub.test");
        // A map with no "message" key at all.
        assertTrue(refusal(new HashMap<>()).startsWith("2002 "));
        Map<String, String> empty = new HashMap<>();
        // A HashMap is used because Map.of rejects null values; this checks a present key with a
        // null value.
        empty.put("message", null);
        assertTrue(refusal(empty).startsWith("2002 "));
        assertTrue(refusal(Map.of("message", "not json")).startsWith("2002 "));
        // Valid JSON with a messageType but no UUID is refused with a different code than
        // malformed input.
        assertTrue(refusal(Map.of("message", "{\"messageType\":\"chat\"}")).startsWith("1005 "));
    }

    /** The app's GCM receiver and service: a pushed chat reaches the chat listener, a new registration id goes to the server. */
    @Test
    public void gcmReceiverDeliversThePushAndRegistersTheToken() throws Exception {
        StubServer server = SdkTest.start();
        SdkTest.login("gil@stub.test");
        Got<IKandyMessage> got = new Got<>();
        Kandy.getServices().getChatService().registerNotificationListener(new ChatListener() {
            @Override
            public void onChatReceived(IKandyMessage message, KandyRecordType type) {
                got.ok(message);
            }
        });
        // A RECEIVE intent with a chat extra takes the same route to the chat listener as the
        // other pushes.
        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", chat("by gcm")));
        assertEquals("by gcm", got.get().getMediaItem().getMessage());
        // A REGISTRATION intent carries the new id under registration_id.
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-token-1"));
        // Storing the token finishes on its own time, so the loop polls every 10 ms for up to 20
        // s, and the inner assertion fails with a message once the deadline passes. The loop
        // depends on getPushToken returning null while nothing has been stored.
        long end = System.currentTimeMillis() + 20000;
        while (server.getPushToken("gil@stub.test") == null) {
            assertTrue("push credentials not stored", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        assertEquals("gcm-token-1", server.getPushToken("gil@stub.test"));
        // The session's user object holds the same registration id as the server.
        assertEquals("gcm-token-1", Kandy.getSession().getKandyUser().getPushGCMRegistrationId());
    }

    /** Broadcasts the intent to the GCM receiver as the system would, then runs the intent service it starts. */
    private static void gcm(Intent intent) {
        // Each call registers a fresh receiver filtered on this intent's action; RECEIVER_EXPORTED
        // is one of the export flags that newer API levels require for such a registration.
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new KandyGCMPushReceiver(), new IntentFilter(intent.getAction()), Context.RECEIVER_EXPORTED);
        // The broadcast is only queued; idling the main looper delivers it, and the receiver then
        // starts the push service.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the Intent the receiver started, and buildIntentService runs
        // its handler directly on the test thread, so the push work is done when gcm returns.
        Robolectric.buildIntentService(KandyGCMPushService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
    }

    /**
     * Hands the map to handlePushNotification and returns the failure text; the callers test only
     * its code prefix.
     */
    private static String refusal(Map<String, String> data) throws Exception {
        Got<Boolean> got = new Got<>();
        Kandy.getServices().getPushService().handlePushNotification(RuntimeEnvironment.getApplication(), data, Got.done(got));
        return got.error();
    }

    /**
     * Each chat gets a new random UUID and the current time. The text is spliced in raw, so it
     * must not hold quotes or backslashes or the JSON breaks.
     */
    private static String chat(String text) {
        return "{\"UUID\":\"" + UUID.randomUUID() + "\",\"messageType\":\"chat\",\"timestamp\":" + System.currentTimeMillis()
                + ",\"sender\":{\"user_id\":\"max\",\"domain_name\":\"stub.test\",\"full_user_id\":\"max@stub.test\"},"
                + "\"destination\":\"lia@stub.test\",\"contentType\":\"text\",\"message\":{\"mimeType\":\"text/plain\",\"text\":\"" + text + "\"}}";
    }

    /**
     * Empty bodies for every chat callback but onChatReceived, which stays abstract so each test
     * has to supply it.
     */
    private abstract static class ChatListener implements KandyChatServiceNotificationListener {
        @Override
        public void onChatDelivered(List<KandyDeliveryAck> acks) {
        }

        @Override
        public void onChatRead(List<KandyReadMessage> reads) {
        }

        @Override
        public void onChatMediaAutoDownloadProgress(IKandyMessage message, IKandyTransferProgress progress) {
        }

        @Override
        public void onChatMediaAutoDownloadFailed(IKandyMessage message, int code, String text) {
        }

        @Override
        public void onChatMediaAutoDownloadSucceded(IKandyMessage message, Uri uri) {
        }

        @Override
        public void onUserTypingIndicationReceived(KandyTypingIndicationItem item, KandyRecord sender, KandyRecord receiver) {
        }
    }
}
