/*
 * Robolectric tests that drive the SDK's events and group services against a stub server started
 * per test, logging in as one user and checking both the listener answers and what the server
 * pushes back over the websocket. Each asynchronous call goes through a small adapter (call,
 * group, transfer, myGroups, history, conversations) that turns the listener's success or failure
 * into one value through Answer, which blocks on a latch. Failures come back as a "code text"
 * string, so tests compare them directly to the expected error. Pushed chat, events and group
 * notifications collect in received and heard, through listeners that start registers before
 * login, and waitFor polls until enough have arrived. A second user is played over plain HTTP
 * through far and farLogin, changing server state from outside the SDK; each test calls start
 * first, and the After hook logs out.
 */
package com.ixroto.kandy.groups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.ixroto.kandy.SdkTest;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.chats.KandyReadMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.services.events.IKandyEventsService;
import com.ixroto.kandy.api.services.events.IKandySumOfConversation;
import com.ixroto.kandy.api.services.events.KandyAllConversationsListener;
import com.ixroto.kandy.api.services.events.KandyAllConverstionWithMessagesListener;
import com.ixroto.kandy.api.services.events.KandyConversationsDeletedEvent;
import com.ixroto.kandy.api.services.events.KandyEventsServiceNotificationListener;
import com.ixroto.kandy.api.services.events.KandyHistoryEventsDeletedEvent;
import com.ixroto.kandy.api.services.events.KandyPullHistoryEventsListner;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupParticipant;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.groups.response.GroupResponseHandler;

import com.ixroto.stub.server.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Android classes used here, such as Bitmap, Uri and the application's
 * files dir, on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsGroupsJobsTest {

    /** What the chat, events and group listeners heard, in order. */
    private final List<IKandyMessage> received = Collections.synchronizedList(new ArrayList<>());
    /**
     * heard holds one formatted line per events or group push, and it is compared whole against
     * expected lists, so the formats built in start are part of every assertion; both lists are
     * synchronized wrappers, and streaming over received still needs the explicit lock taken in
     * texts.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set by start; every test calls start before using these fields.
     */
    private IKandyEventsService events;
    private IKandyGroupService groups;
    /**
     * Folder under the app's files dir, given to the group settings as the media download path;
     * the image test checks that downloads land inside it.
     */
    private File downloads;
    /**
     * far builds its URLs from this server's address.
     */
    private StubServer server;

    /** A request given the listener for its answer. */
    private interface Request<L> {
        /**
         * Lets each helper take a lambda that calls an SDK method with the adapter listener; the
         * lambda may throw checked exceptions because accept declares Exception.
         */
        void accept(L listener) throws Exception;
    }

    /** The answer of one request: the value on success, "code text" on failure. */
    private static final class Answer {
        /**
         * Counted down once by set; a second set only overwrites value, since counting down a
         * latch already at zero does nothing.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written before countDown and read after await, so the latch makes the writing thread's
         * value visible to the test thread; holds null for a plain success.
         */
        private Object value;

        void set(Object v) { value = v; done.countDown(); }

        /**
         * Waits through SdkTest.await with a bound of 20, whose expiry raises an AssertionError
         * (waitFor relies on this), so a listener that never answers fails the test instead of
         * hanging it.
         */
        Object get() throws Exception { SdkTest.await(done, 20); return value; }
    }

    /**
     * Order matters: the server starts first, settings and listeners are set while logged out, and
     * SdkTest.login comes last, so the listeners are in place before anything is pushed.
     */
    private void start(String user) throws Exception {
        server = SdkTest.start();
        Kandy.getGlobalSettings().setPowerSaverEnable(false); // the websocket opens only with power saver off
        events = Kandy.getServices().getEventsService();
        groups = Kandy.getServices().getGroupService();
        downloads = new File(RuntimeEnvironment.getApplication().getFilesDir(), "groups");
        groups.getSettings().setDownloadMediaPath(downloads); // no external storage here
        // Only onChatReceived records anything; history pulls dispatch their events through this
        // callback, which is how history and texts read them.
        Kandy.getServices().getChatService().registerNotificationListener(new KandyChatServiceNotificationListener() {
            @Override public void onChatReceived(IKandyMessage m, KandyRecordType t) { received.add(m); }
            @Override public void onChatDelivered(List<KandyDeliveryAck> acks) { }
            @Override public void onChatRead(List<KandyReadMessage> reads) { }
            @Override public void onChatMediaAutoDownloadProgress(IKandyMessage m, IKandyTransferProgress p) { }
            @Override public void onChatMediaAutoDownloadFailed(IKandyMessage m, int code, String text) { }
            @Override public void onChatMediaAutoDownloadSucceded(IKandyMessage m, Uri uri) { }
            @Override public void onUserTypingIndicationReceived(KandyTypingIndicationItem item, KandyRecord from, KandyRecord to) { }
        });
        events.registerNotificationListener(new KandyEventsServiceNotificationListener() {
            // The deleted event ids appear as the list's toString, so one id gives "[id]" after
            // the conversation uri.
            @Override public void onHistoryEventsDeleted(KandyHistoryEventsDeletedEvent e) {
                heard.add("history deleted " + e.getConversationId().getUri() + " " + e.getDeletedEvents());
            }
            // Each deleted conversation is mapped to its uri; deleting one gives a one-element
            // list such as "[uri]".
            @Override public void onConversationsDeleted(KandyConversationsDeletedEvent e) {
                heard.add("conversations deleted " + e.getDeletedConversations().stream().map(r -> r.getUri()).collect(Collectors.toList()));
            }
        });
        groups.registerNotificationListener(new KandyGroupServiceNotificationListener() {
            // Member lists in these lines go through uris, so they are sorted and do not depend on
            // the order the server sends.
            @Override public void onGroupDestroyed(IKandyGroupDestroyed e) { heard.add("destroyed " + e.getGroupId().getUri() + " by " + e.getEraser().getUri()); }
            @Override public void onParticipantLeft(IKandyGroupParticipantLeft e) { heard.add("left " + e.getGroupId().getUri() + " " + e.getLeaver().getUri() + " admins " + uris(e.getAdmins())); }
            @Override public void onParticipantKicked(IKandyGroupParticipantKicked e) { heard.add("kicked " + uris(e.getBooted())); }
            @Override public void onParticipantJoined(IKandyGroupParticipantJoined e) { heard.add("joined " + uris(e.getInvitees()) + " by " + e.getInviter().getUri()); }
            @Override public void onGroupUpdated(IKandyGroupUpdated e) {
                // Records only whether the pushed params carry an image, so setting and then
                // removing the image show up as true and then false.
                heard.add("updated " + e.getGroupParams().getGroupName() + " image " + (e.getGroupParams().getGroupImage() != null));
            }
        });
        SdkTest.login(user);
    }

    /**
     * Sorting makes the result order-independent: members pushed as b then a still give "[a, b]".
     */
    private static List<String> uris(List<KandyRecord> records) {
        return records.stream().map(KandyRecord::getUri).sorted().collect(Collectors.toList());
    }

    /**
     * Success sets null and failure sets "code text", so assertNull(call(...)) asserts success and
     * shows the code and text in the message when it fails.
     */
    private static Object call(Request<KandyResponseListener> request) throws Exception {
        Answer a = new Answer();
        request.accept(new KandyResponseListener() {
            @Override public void onRequestSucceded() { a.set(null); }
            @Override public void onRequestFailed(int code, String text) { a.set(code + " " + text); }
        });
        return a.get();
    }

    /**
     * Returns the KandyGroup on success or the failure string; tests expecting a failure compare
     * the result to that string.
     */
    private static Object group(Request<KandyGroupResponseListener> request) throws Exception {
        Answer a = new Answer();
        request.accept(new KandyGroupResponseListener() {
            @Override public void onRequestSucceded(KandyGroup g) { a.set(g); }
            @Override public void onRequestFailed(int code, String text) { a.set(code + " " + text); }
        });
        return a.get();
    }

    /**
     * Fails the test, with the failure text as its message, when the answer is not a group, so
     * later lines can use the group without checks.
     */
    private static KandyGroup ok(Request<KandyGroupResponseListener> request) throws Exception {
        Object g = group(request);
        assertTrue(String.valueOf(g), g instanceof KandyGroup);
        return (KandyGroup) g;
    }

    /** The ids of my groups. */
    private List<String> myGroups() throws Exception {
        // Each group is reduced to its uri, so callers test membership with contains on the
        // returned list.
        Answer a = new Answer();
        groups.getMyGroups(new KandyGroupsResponseListener() {
            @Override public void onRequestSucceded(List<KandyGroup> gs) { a.set(gs.stream().map(g -> g.getGroupId().getUri()).collect(Collectors.toList())); }
            @Override public void onRequestFailed(int code, String text) { a.set(code + " " + text); }
        });
        return (List<String>) a.get();
    }

    /**
     * Progress updates are ignored; success turns the Uri's path into a File that the image test
     * reads or decodes, and a failure yields the "code text" string, as in the removed-image
     * check.
     */
    private static Object transfer(Request<KandyResponseProgressListener> request) throws Exception {
        Answer a = new Answer();
        request.accept(new KandyResponseProgressListener() {
            @Override public void onProgressUpdate(IKandyTransferProgress p) { }
            @Override public void onRequestSucceded(Uri uri) { a.set(new File(uri.getPath())); }
            @Override public void onRequestFailed(int code, String text) { a.set(code + " " + text); }
        });
        return a.get();
    }

    /** The texts of the history events a pull dispatched to the chat listener. */
    private List<String> history(KandyRecord conversation, int count, long timestamp, boolean ascending) throws Exception {
        // Cleared first because the pulled events arrive through the chat listener; the pull
        // listener only reports whether more events exist, and asserting a Boolean answer confirms
        // success before texts reads them.
        received.clear();
        Answer a = new Answer();
        events.pullHistoryEvents(conversation, count, timestamp, ascending, new KandyPullHistoryEventsListner() {
            @Override public void onResponseSucceded(boolean more) { a.set(more); }
            @Override public void onRequestFailed(int code, String text) { a.set(code + " " + text); }
        });
        assertTrue(String.valueOf(a.get()), a.get() instanceof Boolean);
        return texts();
    }

    private List<String> texts() {
        // Iterating a synchronized list needs its lock held, so the check and the stream run
        // inside this block; every entry must be a history event, so a live chat landing here
        // fails the test.
        synchronized (received) {
            for (IKandyMessage m : received) assertTrue(m.isHistoryEvent());
            return received.stream().map(m -> m.getMediaItem().getMessage()).collect(Collectors.toList());
        }
    }

    /** "total groups singles: record type, ..." of all conversations. */
    private String conversations() throws Exception {
        // The answer is flattened into one string, so a test checks the counts and all entries
        // with a single assertEquals.
        Answer a = new Answer();
        events.getAllConversations(new KandyAllConversationsListener() {
            @Override public void onResponseSucceded(IKandySumOfConversation sum, ArrayList<IKandyConversation> list) { a.set(summary(sum, list)); }
            @Override public void onRequestFailed(int code, String text) { a.set(code + " " + text); }
        });
        return (String) a.get();
    }

    private static String summary(IKandySumOfConversation sum, List<IKandyConversation> list) {
        // Counts are total, groups and singles, then sorted "uri type" entries; one group plus one
        // single gives "2 1 1: <group uri> group_chat, <single uri> single_chat", and no
        // conversations gives "0 0 0: " because joining nothing yields an empty string.
        return sum.getTotalNumOfConversations() + " " + sum.getTotalNumOfGroupsConversations() + " " + sum.getTotalNumOfSingleConversations() + ": "
                + list.stream().map(c -> c.getConversationKandyRecord().getUri() + " " + c.getConversationType()).sorted().collect(Collectors.joining(", "));
    }

    /** Runs the main looper until the condition holds or the seconds are up. */
    private static void waitFor(int seconds, BooleanSupplier condition) throws Exception {
        // The latch is never counted down, so each zero-time SdkTest.await ends in an
        // AssertionError, which is caught and followed by a 20 ms sleep; the loop exits when the
        // condition holds or the deadline passes without failing, so the caller's next assertion
        // reports a timeout.
        CountDownLatch never = new CountDownLatch(1);
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            try { SdkTest.await(never, 0); } catch (AssertionError timeout) { Thread.sleep(20); }
        }
    }

    private void send(KandyRecord to, String text) throws Exception {
        // A failed send returns the "code text" string, which fails assertNull.
        assertNull(call(l -> Kandy.getServices().getChatService().sendChat(new KandyChatMessage(to, text), l)));
        Thread.sleep(5); // distinct server timestamps
    }

    /**
     * Only the name is set; the other KandyGroupParams fields keep their defaults.
     */
    private static KandyGroupParams params(String name) {
        KandyGroupParams p = new KandyGroupParams();
        p.setGroupName(name);
        return p;
    }

    /** Each test ends logged out, so that the next login opens its own websocket. */
    @After
    public void logout() throws Exception {
        // A failed logout fails the test through assertNull, with the code and text in the
        // message.
        Answer out = new Answer();
        Kandy.getAccess().logout(new KandyLogoutResponseListener() {
            @Override public void onLogoutSucceeded() { out.set(null); }
            @Override public void onRequestFailed(int code, String text) { out.set(code + " " + text); }
        });
        assertNull(out.get());
    }

    @Test
    public void historyConversationsAndTheirDeletion() throws Exception {
        // Three single messages and one group message give two conversations; send's pause keeps
        // their timestamps apart, so their order is fixed.
        start("ivy@stub.test");
        KandyRecord jack = new KandyRecord("jack@stub.test");
        send(jack, "m1");
        send(jack, "m2");
        send(jack, "m3");
        // Creating the group and adding the other user causes the "joined" push that heads the
        // heard list checked later.
        KandyRecord club = ok(l -> groups.createGroup(params("club"), l)).getGroupId();
        ok(l -> groups.addParticipants(club, Collections.singletonList(jack), l));
        send(club, "g1");
        String clubId = club.getUri();
        // The counts read 2 conversations, 1 group and 1 single.
        assertEquals("2 1 1: " + clubId + " group_chat, jack@stub.test single_chat", conversations());

        // count, timestamp and direction: newest first unless ascending; the client hands them over oldest first
        assertEquals(Arrays.asList("m2", "m3"), history(jack, 2, 0, false));
        // Count 2, newest first, selects m2 and m3, which arrive oldest first, so index 1 is m3;
        // its timestamp is the cutoff used two lines down.
        IKandyMessage m3 = received.get(1);
        assertEquals(Arrays.asList("m1", "m2"), history(jack, 2, 0, true));
        // Ascending from 0 selects the oldest two, so index 0 is m1, whose UUID is deleted later.
        IKandyMessage m1 = received.get(0);
        // With m3's timestamp and newest first, only older events come back: m1 and m2, although
        // count 10 would allow more.
        assertEquals(Arrays.asList("m1", "m2"), history(jack, 10, m3.getTimestamp(), false));
        // A count of 0 still returns the group's only message, g1.
        assertEquals(Collections.singletonList("g1"), history(club, 0, 0, false));

        // Cleared here because this pull also dispatches its messages through the chat listener,
        // which texts then reads.
        received.clear();
        Answer all = new Answer();
        // Count 2 per conversation, timestamp 0, newest first.
        events.pullAllConversationsWithMessages(2, 0, false, new KandyAllConverstionWithMessagesListener() {
            @Override public void onResponseSucceded(boolean more, IKandySumOfConversation sum, ArrayList<IKandyConversation> list) { all.set(summary(sum, list)); }
            @Override public void onRequestFailed(int code, String text) { all.set(code + " " + text); }
        });
        assertEquals("2 1 1: " + clubId + " group_chat, jack@stub.test single_chat", all.get());
        // Compared as sets because this call does not fix the order across conversations.
        assertEquals(new TreeSet<>(Arrays.asList("m2", "m3", "g1")), new TreeSet<>(texts())); // the newest two of each conversation

        // deletions: the server drops them and tells this user's devices, whose listener hears it
        String m1Id = m1.getUUID().toString();
        // Deleting m1 by its UUID leaves m2 and m3, which a count-0 pull then returns.
        assertNull(call(l -> events.deleteHistoryEvents(Collections.singletonList(m1Id), jack, l)));
        assertEquals(Arrays.asList("m2", "m3"), history(jack, 0, 0, false));
        // Deleting the single conversation leaves only the group (totals 1 1 0);
        // deleteAllConversations then clears the rest (0 0 0).
        assertNull(call(l -> events.deleteConversations(Collections.singletonList(jack), l)));
        assertEquals("1 1 0: " + clubId + " group_chat", conversations());
        assertNull(call(l -> events.deleteAllConversations(l)));
        assertEquals("0 0 0: ", conversations());
        // Four pushes are expected: the join and the three deletions; deleteAllConversations
        // reports only the group, because the single conversation was already gone.
        waitFor(10, () -> heard.size() >= 4); // after the group's "joined"
        assertEquals(Arrays.asList("joined [jack@stub.test] by ivy@stub.test", "history deleted jack@stub.test [" + m1Id + "]", "conversations deleted [jack@stub.test]",
                "conversations deleted [" + clubId + "]"), heard);

        // checked before any request
        assertEquals("2002 invalid destinations", call(l -> events.deleteConversations(new ArrayList<>(), l)));
        // Both empty-list calls answer through the listener with 2002 and a message naming what
        // was empty.
        assertEquals("2002 invalid events Id", call(l -> events.deleteHistoryEvents(new ArrayList<>(), jack, l)));
    }

    @Test
    public void groupLifecycleWithImageMutesAndNotifications() throws Exception {
        start("kim@stub.test");
        KandyRecord lou = new KandyRecord("lou@stub.test"), max = new KandyRecord("max@stub.test");
        // A new group has the creator as its only participant, marked admin.
        KandyGroup g = ok(l -> groups.createGroup(params("crew"), l));
        KandyRecord id = g.getGroupId();
        assertEquals("crew", g.getGroupName());
        assertTrue(g.getSelfParticipant().isAdmin());
        assertEquals(1, g.getGroupParticipants().size());

        // addParticipants answers with the whole updated group, so the list includes the creator;
        // uris sorts it for the comparison.
        g = ok(l -> groups.addParticipants(id, Arrays.asList(lou, max), l));
        assertEquals(Arrays.asList("kim@stub.test", "lou@stub.test", "max@stub.test"),
                uris(g.getGroupParticipants().stream().map(KandyGroupParticipant::getParticipant).collect(Collectors.toList())));
        // Both the name-only update and the params update produce "updated" pushes, recorded with
        // image false.
        assertEquals("crew2", ok(l -> groups.updateGroupName(id, "crew2", l)).getGroupName());
        assertEquals("crew3", ok(l -> groups.updateGroup(id, params("crew3"), l)).getGroupName());

        // the image: set, download full size and thumbnail into the group settings' path, remove
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crew.png");
        // A blank 300x150 PNG made with Robolectric's Bitmap is the upload source and the
        // byte-for-byte reference for the full-size download.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(ok(l -> groups.updateGroupImage(id, Uri.fromFile(png), l)).getImage() != null);
        // transfer returns the downloaded File, expected under the downloads folder set in start.
        File image = (File) transfer(l -> groups.downloadGroupImage(id, l));
        assertTrue(image.getPath(), image.getPath().startsWith(downloads.getPath()));
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(image.toPath()));
        Object thumbnail = transfer(l -> groups.downloadGroupImageThumbnail(id, KandyThumbnailSize.MEDIUM, l));
        // 300x150 has a 2:1 ratio, so with a width of 128 the height is 150 * 128 / 300 = 64.
        BufferedImage scaled = ImageIO.read((File) thumbnail);
        assertEquals("128x64", scaled.getWidth() + "x" + scaled.getHeight()); // the image scaled into the medium size
        assertNull(ok(l -> groups.removeGroupImage(id, l)).getImage());
        // With no image left, the download fails with 80003, which transfer returns as a string.
        assertEquals("80003 No Image to download", transfer(l -> groups.downloadGroupImage(id, l)));

        // Group muting shows in the returned group; the HTTP read below uses another member's
        // token, so it sees that member's record.
        assertTrue(ok(l -> groups.muteGroup(id, l)).isGroupMuted());
        assertFalse(far("GET", "users/chatgroups/chatgroup", "key=" + farLogin("lou@stub.test") + "&group_id=" + id.getUserName()).getBoolean("muted")); // muted for kim only
        assertFalse(ok(l -> groups.unmuteGroup(id, l)).isGroupMuted());
        // Participant muting is per member: muting one leaves the other unmuted.
        g = ok(l -> groups.muteParticipants(id, Collections.singletonList(lou), l));
        assertTrue(g.isParticipantMuted(lou));
        assertFalse(g.isParticipantMuted(max));
        assertFalse(ok(l -> groups.unmuteParticipants(id, Collections.singletonList(lou), l)).isParticipantMuted(lou));

        // Removing one of three members leaves two, and the removal is pushed as "kicked".
        g = ok(l -> groups.removeParticipants(id, Collections.singletonList(max), l));
        assertEquals(2, g.getGroupParticipants().size());
        // A fresh fetch confirms the name and membership held on the server, not only those in
        // earlier replies.
        g = ok(l -> groups.getGroupById(id, l));
        assertEquals("crew3", g.getGroupName());
        assertEquals(Arrays.asList("kim@stub.test", "lou@stub.test"),
                uris(g.getGroupParticipants().stream().map(KandyGroupParticipant::getParticipant).collect(Collectors.toList())));
        assertTrue(myGroups().contains(id.getUri()));
        // Destroying the group drops it from getMyGroups, so myGroups no longer contains its uri.
        assertNull(call(l -> groups.destroyGroup(id, l)));
        assertFalse(myGroups().contains(id.getUri()));

        // what the server pushed over the websocket to this member
        waitFor(10, () -> heard.size() >= 7);
        // Seven pushes in order: the join, two renames, the image set and removed, the removal and
        // the destroy; the mutes add no line.
        assertEquals(Arrays.asList("joined [lou@stub.test, max@stub.test] by kim@stub.test", "updated crew2 image false",
                "updated crew3 image false", "updated crew3 image true", "updated crew3 image false", "kicked [max@stub.test]",
                "destroyed " + id.getUri() + " by kim@stub.test"), heard);

        // A null group id fails with 2002 through the group listener.
        assertEquals("2002 invalid group id", group(l -> groups.getGroupById(null, l)));
    }

    /** A group list reply that cannot be read reaches the list listener as a failure. */
    @Test
    public void unreadableGroupListFailsToTheListListener() throws Exception {
        // Logs in like the other tests, then feeds the handler a reply directly, with no request
        // made.
        start("uma@stub.test");
        Answer a = new Answer();
        // The only group lacks an id, and the handler reports this through onRequestFailed with
        // 80000 instead of onRequestSucceded.
        new GroupResponseHandler(new KandyGroupsResponseListener() {
            @Override public void onRequestSucceded(List<KandyGroup> gs) { a.set(gs); }
            @Override public void onRequestFailed(int code, String text) { a.set(code + " " + text); }
        }).parseResponse2(new JSONObject("{\"groups\":[{\"group_name\":\"no id\"}]}"));
        assertEquals("80000 Invalid response from server", a.get());
    }

    @Test
    public void leavingAGroupByMeAndByAnother() throws Exception {
        start("nia@stub.test");
        KandyRecord id = ok(l -> groups.createGroup(params("walk"), l)).getGroupId();
        ok(l -> groups.addParticipants(id, Arrays.asList(new KandyRecord("oli@stub.test"), new KandyRecord("pat@stub.test")), l));
        // Query suffix shared by both HTTP calls below.
        String group = "&group_id=" + id.getUserName();
        // Another member leaves over HTTP with its own token; the push to the creator names the
        // leaver and the admins who remain.
        far("DELETE", "users/chatgroups/chatgroup/members/membership", "key=" + farLogin("oli@stub.test") + group);
        String left = "left " + id.getUri() + " oli@stub.test admins [nia@stub.test]";
        // Waits and then asserts separately, because waitFor never fails on its own.
        waitFor(10, () -> heard.contains(left));
        assertTrue(heard.toString(), heard.contains(left));

        // The creator, the only admin, now leaves through the SDK.
        assertNull(call(l -> groups.leaveGroup(id, l)));
        assertFalse(myGroups().contains(id.getUri()));
        // The remaining member's view: only itself as member and no owners, since the only owner
        // left; both arrays are compared as JSON text.
        JSONObject stored = far("GET", "users/chatgroups/chatgroup", "key=" + farLogin("pat@stub.test") + group);
        assertEquals("[{\"full_user_id\":\"pat@stub.test\",\"muted\":false}] []", stored.getJSONArray("members") + " " + stored.getJSONArray("owners"));
    }

    /** The far user: a plain HTTP client of the stand-in server; returns the reply's result. */
    private JSONObject far(String method, String path, String query) throws Exception {
        // Builds "<server url>/v1.3/<path>?<query>", sends it with the given method and asserts
        // status 0 before returning the result object, or null when there is none.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/v1.3/" + path + "?" + query).openConnection();
        c.setRequestMethod(method);
        // getInputStream throws on an HTTP error status, so such a reply fails before its JSON is
        // read.
        try (InputStream in = c.getInputStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(reply.toString(), 0, reply.getInt("status"));
            return reply.optJSONObject("result");
        }
    }

    private String farLogin(String user) throws Exception {
        // The user id is URL-encoded because it contains "@"; the returned access token is what
        // the other far calls pass as key.
        return far("GET", "api_wrappers/login/user", "key=k&user_password=pw&full_user_id=" + URLEncoder.encode(user, "UTF-8")).getString("user_access_token");
    }
}
