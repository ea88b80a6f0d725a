/*
 * Robolectric tests drive the SDK's chat and cloud storage services against a stub server. Each
 * test calls start() to boot the SDK and register one listener, then logs a user in. The listener
 * appends received chats, delivery acks, read marks and typing indications to shared synchronized
 * lists, which the tests poll with waitFor. The helpers call, transfer and cancel turn callback
 * requests into blocking calls: each waits on a latch and returns null or the result on success,
 * or "code text" on failure. Since one SDK holds one user, a flow between two users either
 * switches users with a logout and restart, or posts as the other user through the server's REST
 * paths. After each test the user is logged out and automatic event acknowledgement is turned back
 * on.
 */
package com.ixroto.kandy.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.net.Uri;

import com.ixroto.kandy.SdkTest;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.chats.IKandyCustomItem;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyLocationItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.chats.KandyMessageBuilder;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.services.chats.KandyReadMessage;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;
import com.ixroto.kandy.api.services.events.KandyUserTypingIndicationState;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;
import com.ixroto.stub.server.StubServer;

import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner supplies the Android types used here, such as Uri, Location and the
 * application's files directory.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** What the chat listener heard, in order. */
    private final List<IKandyMessage> received = Collections.synchronizedList(new ArrayList<>());
    /**
     * Hold the UUIDs from delivery acks and read notifications, flattened from each callback's
     * list. The test thread polls them while listener callbacks add to them.
     */
    private final List<UUID> delivered = Collections.synchronizedList(new ArrayList<>()), read = Collections.synchronizedList(new ArrayList<>());
    private final List<String> typing = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set by start(), so every test must call start() before touching it.
     */
    private IKandyChatService chat;

    /** A request given the listener for its answer. */
    private interface Request<L> {
        /**
         * Each helper builds its own listener and hands it in through this method. It is allowed
         * to throw, so a lambda can create files or do other checked work inline.
         */
        void accept(L listener) throws Exception;
    }

    /**
     * Boots the SDK, gets the chat service, points media downloads at a "media" folder under the
     * app's files dir, and registers the recording listener. It returns the server so tests can
     * query what the server stored, e.g. the SMS log.
     */
    private StubServer start() throws Exception {
        StubServer server = SdkTest.start();
        Kandy.getGlobalSettings().setPowerSaverEnable(false); // the websocket opens only with power saver off
        chat = Kandy.getServices().getChatService();
        chat.getSettings().setDownloadMediaPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "media"));
        chat.registerNotificationListener(new KandyChatServiceNotificationListener() {
            // The record type is ignored: every received message goes into one list, in arrival
            // order.
            @Override public void onChatReceived(IKandyMessage m, KandyRecordType t) { received.add(m); }
            @Override public void onChatDelivered(List<KandyDeliveryAck> acks) { for (KandyDeliveryAck a : acks) delivered.add(a.getUUID()); }
            @Override public void onChatRead(List<KandyReadMessage> reads) { for (KandyReadMessage r : reads) read.add(r.getUUID()); }
            // Media auto-download events are ignored; the tests download media explicitly through
            // transfer().
            @Override public void onChatMediaAutoDownloadProgress(IKandyMessage m, IKandyTransferProgress p) { }
            @Override public void onChatMediaAutoDownloadFailed(IKandyMessage m, int code, String text) { }
            @Override public void onChatMediaAutoDownloadSucceded(IKandyMessage m, Uri uri) { }
            @Override public void onUserTypingIndicationReceived(KandyTypingIndicationItem item, KandyRecord from, KandyRecord to) {
                typing.add(item.getState().name() + " " + from.getUri());
            }
        });
        return server;
    }

    @After
    public void logoutAfterTest() throws Exception {
        logout(); // a websocket left open would stay with this user into the next test's login
        // This global setting is switched off by receivedAndReadMarksReachTheSender, so it is
        // restored here for the tests that follow.
        Kandy.getGlobalSettings().setEnableEventsAutomaticAck(true);
    }

    /** Runs a request and returns null on success, else "code text". */
    private static String call(Request<KandyResponseListener> request) throws Exception {
        // The latch counts down once, on either callback. A one-element array carries the failure
        // text out of the anonymous class, because a captured local can't be reassigned.
        CountDownLatch done = new CountDownLatch(1);
        String[] failure = {null};
        request.accept(new KandyResponseListener() {
            @Override public void onRequestSucceded() { done.countDown(); }
            // A failure of (2002, "Invalid recipient") comes back as "2002 Invalid recipient".
            @Override public void onRequestFailed(int code, String text) { failure[0] = code + " " + text; done.countDown(); }
        });
        SdkTest.await(done, 20);
        return failure[0];
    }

    /** Runs a transfer and returns the file it gave, or "code text" on failure. */
    private static Object transfer(Request<KandyResponseProgressListener> request) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Object[] out = {null};
        request.accept(new KandyResponseProgressListener() {
            @Override public void onProgressUpdate(IKandyTransferProgress p) { }
            // On success the result is a File built from the URI's path, on failure a String.
            // Callers cast to File, so a failed transfer surfaces as a ClassCastException instead
            // of an assertion.
            @Override public void onRequestSucceded(Uri uri) { out[0] = new File(uri.getPath()); done.countDown(); }
            @Override public void onRequestFailed(int code, String text) { out[0] = code + " " + text; done.countDown(); }
        });
        SdkTest.await(done, 20);
        return out[0];
    }

    /**
     * Same pattern for cancel requests: null once the cancel succeeds, else "code text".
     */
    private static String cancel(Request<KandyResponseCancelListener> request) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        String[] failure = {null};
        request.accept(new KandyResponseCancelListener() {
            @Override public void onCancelSucceded() { done.countDown(); }
            @Override public void onRequestFailed(int code, String text) { failure[0] = code + " " + text; done.countDown(); }
        });
        SdkTest.await(done, 20);
        return failure[0];
    }

    private static void logout() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Kandy.getAccess().logout(new KandyLogoutResponseListener() {
            @Override public void onLogoutSucceeded() { done.countDown(); }
            // Failure counts down too, so a logout that fails never blocks the test or the @After
            // step.
            @Override public void onRequestFailed(int code, String text) { done.countDown(); }
        });
        SdkTest.await(done, 20);
    }

    /**
     * Logs out and starts the SDK again for the other user: a later login reuses the session's cached
     * configuration, whose websocket would still carry the previous user's token.
     */
    private static void switchTo(String user) throws Exception {
        logout();
        SdkTest.start();
        SdkTest.login(user);
    }

    /** The other user, logged in and sending a text through the server's REST paths (one SDK holds one user). */
    private static void peerSends(StubServer server, String from, String to, String text) throws Exception {
        String base = server.getUrl() + "/v1.3/";
        // Logs the sending user in through the connection endpoint with the fixed test key and
        // password, then reads result.user_access_token from the JSON reply.
        String token = JsonParser.parseString(SdkTest.http("GET", base + "api_wrappers/connection/user?key=test-key&user_password=pw&user_id=" + from, null))
                .getAsJsonObject().getAsJsonObject("result").get("user_access_token").getAsString();
        // Posts a text CHAT message with a fresh random UUID to the destination. The text is
        // spliced into the JSON unescaped, so it must not contain quotes or backslashes.
        SdkTest.http("POST", base + "devices/messages?key=" + token, "{\"message\":{\"UUID\":\"" + UUID.randomUUID() + "\",\"messageType\":\"CHAT\",\"destination\":\""
                + to + "\",\"contentType\":\"text\",\"message\":{\"mimeType\":\"text/plain\",\"text\":\"" + text + "\"}}}");
    }

    /** Runs the main looper until the condition holds or the seconds are up. */
    private static void waitFor(int seconds, BooleanSupplier condition) throws Exception {
        CountDownLatch never = new CountDownLatch(1);
        // The condition is checked before each pass, so a condition already true returns at once.
        // At the deadline the loop just ends without failing, and callers assert afterwards.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // The latch never counts down, so await with zero seconds always throws
            // AssertionError. Catching it and sleeping 20 ms paces the polling.
            try { SdkTest.await(never, 0); } catch (AssertionError timeout) { Thread.sleep(20); }
        }
    }

    private static File file(String name, String text) throws Exception {
        // Writes the text as UTF-8 into the app's files dir, overwriting any file with the same
        // name.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void chatItemsReachTheReceiverByPullingPendingEvents() throws Exception {
        start();
        SdkTest.login("alice@stub.test");
        KandyRecord bob = new KandyRecord("bob@stub.test");
        Location here = new Location("gps");
        here.setLatitude(1.5);
        here.setLongitude(2.5);
        File vcard = file("ann.vcf", "BEGIN:VCARD\nVERSION:3.0\nFN:Ann\nEND:VCARD\n");
        // Alice sends five items of different kinds to Bob: text, file, location, contact and
        // custom data. Each send must succeed before the next one starts.
        assertNull(call(l -> chat.sendChat(new KandyChatMessage(bob, "hello bob"), l)));
        assertNull(call(l -> chat.sendChat(new KandyChatMessage(bob, KandyMessageBuilder.createFile("doc", Uri.fromFile(file("a.txt", "file body")))), l)));
        assertNull(call(l -> chat.sendChat(new KandyChatMessage(bob, KandyMessageBuilder.createLocation("here", here)), l)));
        assertNull(call(l -> chat.sendChat(new KandyChatMessage(bob, KandyMessageBuilder.createContact("Ann", Uri.fromFile(vcard))), l)));
        assertNull(call(l -> chat.sendChat(new KandyChatMessage(bob, KandyMessageBuilder.createCustom(Collections.singletonMap("k", "v"), "custom", "push")), l)));
        // Bob logs in on a fresh SDK and collects what is pending for him by pulling, not over the
        // websocket.
        switchTo("bob@stub.test");
        assertNull(call(l -> chat.pullEvents(l)));
        waitFor(10, () -> received.size() >= 5);
        // Exactly five arrive, and the index checks below rely on them arriving in send order.
        assertEquals(5, received.size());
        assertEquals("alice@stub.test", received.get(0).getSender().getUri());
        assertEquals("hello bob", received.get(0).getMediaItem().getMessage());
        assertEquals(KandyMessageMediaItemType.FILE, received.get(1).getMediaItem().getMediaItemType());
        assertEquals("doc", received.get(1).getMediaItem().getMessage());
        // A delta of 0 demands the exact longitude that was sent, 2.5.
        assertEquals(2.5, ((IKandyLocationItem) received.get(2).getMediaItem()).getLocation().getLongitude(), 0);
        assertEquals(KandyMessageMediaItemType.CONTACT, received.get(3).getMediaItem().getMediaItemType());
        assertEquals("Ann", received.get(3).getMediaItem().getMessage());
        Map<String, String> custom = ((IKandyCustomItem) received.get(4).getMediaItem()).getCustomData();
        assertEquals("v", custom.get("k"));

        // the file arrives as content on the server: download it and its thumbnail
        IKandyMessage fileMessage = received.get(1);
        Object media = transfer(l -> chat.downloadMedia(fileMessage, l));
        assertEquals("file body", new String(Files.readAllBytes(((File) media).toPath()), StandardCharsets.UTF_8));
        Object thumbnail = transfer(l -> chat.downloadMediaThumbnail(fileMessage, KandyThumbnailSize.SMALL, l));
        // The file body is text, yet the SMALL thumbnail is still an image, 64 pixels wide.
        assertEquals(64, ImageIO.read((File) thumbnail).getWidth()); // a file's thumbnail: an image of the small size
    }

    @Test
    public void receivedAndReadMarksReachTheSender() throws Exception {
        start();
        SdkTest.login("carol@stub.test");
        assertNull(call(l -> chat.sendChat(new KandyChatMessage(new KandyRecord("dave@stub.test"), "read me"), l)));
        switchTo("dave@stub.test");
        // Set after the login so that pulling does not acknowledge the message by itself.
        Kandy.getGlobalSettings().setEnableEventsAutomaticAck(false); // only the explicit mark acknowledges
        assertNull(call(l -> chat.pullEvents(l)));
        waitFor(10, () -> received.size() >= 1);
        IKandyMessage m = received.get(0);
        // The method is handed a mutable list holding the single UUID.
        assertNull(call(l -> chat.markMessagesAsRead(new ArrayList<>(Collections.singletonList(m.getUUID())), l)));
        assertNull(call(l -> chat.markAsReceived(m, l)));
        received.clear();
        assertNull(call(l -> chat.pullEvents(l))); // acknowledged: no longer pending
        // Waits one second so that a chat delivered again would have time to show up before the
        // list is checked for emptiness.
        waitFor(1, () -> !received.isEmpty());
        assertTrue(received.isEmpty());
        switchTo("carol@stub.test");
        assertNull(call(l -> chat.pullEvents(l)));
        // Back as Carol, a pull must bring one read mark and one delivery ack, both for the UUID
        // Dave acknowledged.
        waitFor(10, () -> !delivered.isEmpty() && !read.isEmpty());
        assertEquals(Collections.singletonList(m.getUUID()), read);
        assertEquals(Collections.singletonList(m.getUUID()), delivered);
    }

    @Test
    public void chatAndTypingArriveOverTheWebsocket() throws Exception {
        StubServer server = start();
        SdkTest.login("erin@stub.test");
        // Zoe's message is posted through REST while Erin is logged in, so it has to arrive over
        // Erin's open websocket without any pull.
        peerSends(server, "zoe@stub.test", "erin@stub.test", "hi erin");
        waitFor(10, () -> !received.isEmpty());
        assertEquals("zoe@stub.test", received.get(0).getSender().getUri());
        assertEquals("hi erin", received.get(0).getMediaItem().getMessage());
        KandyRecord erin = new KandyRecord("erin@stub.test"); // typing to herself comes back over her websocket
        assertNull(call(l -> chat.sendUserTypingIndication(new KandyTypingIndicationItem(KandyUserTypingIndicationState.TYPING), erin, l)));
        waitFor(10, () -> !typing.isEmpty());
        assertEquals(Collections.singletonList("TYPING erin@stub.test"), typing);
    }

    @Test
    public void smsAndSmsInvite() throws Exception {
        StubServer server = start();
        SdkTest.login("frank@stub.test");
        assertNull(call(l -> chat.sendSMS(new KandySMSMessage("+15550001", "frank", "sms text"), l)));
        assertNull(call(l -> chat.sendInvite(new KandySMSMessage("+15550002", "frank", "join me"), l)));
        // The server logs each SMS as "path sender number text": a plain SMS goes to devices/smss,
        // an invite to devices/smss/invite.
        assertEquals(List.of("devices/smss frank@stub.test +15550001 sms text", "devices/smss/invite frank@stub.test +15550002 join me"), server.getSms());
    }

    @Test
    public void cloudUploadDownloadAndCancel() throws Exception {
        start();
        SdkTest.login("gina@stub.test");
        IKandyCloudStorageService cloud = Kandy.getServices().geCloudStorageService();
        // "cloud body" is 10 characters, so 800,000 repeats make 8,000,000 bytes.
        String body = "cloud body".repeat(800_000); // 8 MB: a download runs long enough to be cancelled
        File f = file("up.txt", body);
        IKandyFileItem item = KandyMessageBuilder.createFile("up", Uri.fromFile(f));
        CountDownLatch done = new CountDownLatch(1);
        String[] failure = {null};
        cloud.uploadMedia(item, new KandyUploadProgressListener() {
            @Override public void onProgressUpdate(IKandyTransferProgress p) { }
            @Override public void onRequestSucceded() { done.countDown(); }
            @Override public void onRequestFailed(int code, String text) { failure[0] = code + " " + text; done.countDown(); }
        });
        SdkTest.await(done, 20);
        assertNull(failure[0]);
        // With the local copy deleted, the byte comparison below can only pass if the content came
        // back from the server.
        assertTrue(f.delete());
        Thread.sleep(200); // the transfer task stays registered a moment after its listener is told
        Object back = transfer(l -> cloud.downloadMedia(item, l));
        assertArrayEquals(body.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(((File) back).toPath()));
        // Same pause, so the finished download's task is gone before the cancel checks below.
        Thread.sleep(200);

        // nothing runs now: the cancel fails; a running download can be cancelled
        assertEquals("70000 Task already canceled or completed", cancel(l -> cloud.cancelMediaTransfer(item, l)));
        // Starts a download with no listener and cancels it right away, while it is still running
        // over the 8 MB body.
        cloud.downloadMedia(item, null);
        assertNull(cancel(l -> cloud.cancelMediaTransfer(item, l)));
    }

    @Test
    public void chatWithoutRecipientIsRefused() throws Exception {
        start();
        SdkTest.login("hank@stub.test");
        // A null recipient is refused with code 2002.
        assertEquals("2002 Invalid recipient", call(l -> chat.sendChat(new KandyChatMessage(null, "x"), l)));
        // An empty UUID list is refused too, with code 2003.
        assertEquals("2003 message UUIDs or conversation", call(l -> chat.markMessagesAsRead(new ArrayList<>(), l)));
    }

    @Test
    public void locationWithoutCoordinatesIsSent() throws Exception {
        start();
        SdkTest.login("rex@stub.test");
        // A location item built with a null Location is still accepted and sent without error.
        assertNull(call(l -> chat.sendChat(new KandyChatMessage(new KandyRecord("ned@stub.test"), KandyMessageBuilder.createLocation("here", null)), l)));
    }
}
