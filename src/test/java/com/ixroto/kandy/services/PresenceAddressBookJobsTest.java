/*
 * Runs presence, device-contact, domain-directory, personal address book, block-list and
 * provisioning jobs against SdkTest's server under Robolectric. Device contacts come from
 * ContactsProvider, an in-memory SQLite provider installed under the contacts authority, whose
 * rows are written only by its contact() helper. The SDK's contact queries reach its tables by the
 * last segment of the query URI. Server jobs go through listener adapters (contacts, personal,
 * blockList) that feed Got holders, and names and ids flatten the results to strings so whole
 * lists can be compared in one assertion.
 */
package com.ixroto.kandy.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ixroto.kandy.Got;
import com.ixroto.kandy.SdkTest;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.provisioning.IKandyHeaderEnhancementProvisionInfo;
import com.ixroto.kandy.api.provisioning.KandyHeaderEnhancementProvisionInfoResponceListener;
import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.IKandySyncedContact;
import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactParams;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter;
import com.ixroto.kandy.api.services.addressbook.KandyGetBlockContactListListener;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.addressbook.KandySyncedContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyUnBlockActionListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.services.addressbook.handlers.DomainAddressBookResponseHandler;
import com.ixroto.stub.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs of presence and the address book, through Kandy.getServices(). */
@RunWith(RobolectricTestRunner.class)
public class PresenceAddressBookJobsTest {

    @Test
    public void lastSeenOfUsers() throws Exception {
        SdkTest.start();
        SdkTest.login("pia@stub.test");
        // Last-seen must fall within the past minute, which leaves room for the time the login and
        // the request take.
        long before = System.currentTimeMillis() - 60_000;
        // The no-presence records are copied before got.ok runs, so the list is complete by the
        // time got.get returns.
        List<KandyRecord> none = new ArrayList<>();
        Got<List<IKandyPresence>> got = new Got<>();
        Kandy.getServices().getPresenceService().retrievePresence(
                new ArrayList<>(Arrays.asList(new KandyRecord("pia@stub.test"), new KandyRecord("nobody@stub.test"))),
                new KandyPresenceResponseListener() {
                    @Override
                    public void onRequestSucceed(ArrayList<IKandyPresence> presences, ArrayList<KandyRecord> noPresence) {
                        none.addAll(noPresence);
                        got.ok(presences);
                    }

                    @Override
                    public void onRequestFailed(int code, String text) {
                        got.fail(code, text);
                    }
                });
        List<IKandyPresence> seen = got.get();
        // The logged-in user has presence; the unknown user appears only in the second list.
        assertEquals(1, seen.size());
        assertEquals("pia@stub.test", seen.get(0).getUser().getUri());
        assertTrue(seen.get(0).getLastSeenDate().getTime() > before);
        assertEquals("nobody@stub.test", none.get(0).getUri());
    }

    /** Rows in the contacts provider: visible or not, starred, phone, email; the filters pick by them. */
    @Test
    public void deviceContactsWithFilters() throws Exception {
        SdkTest.start();
        // Registered under ContactsContract.AUTHORITY so the SDK's content-resolver queries reach
        // this provider.
        ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Arguments are id, name, visible, starred, phone, email. Ann has everything, Bob a phone,
        // Cid an email, and Hid is starred with both but not in a visible group.
        provider.contact(1, "Ann", 1, 1, "555-0101", "ann@mail.test");
        provider.contact(2, "Bob", 1, 0, "555-0102", null);
        provider.contact(3, "Cid", 1, 0, null, "cid@mail.test");
        provider.contact(4, "Hid", 0, 1, "555-0104", "hid@mail.test");
        // With no filter, only visible contacts come back; Hid is left out although it matches
        // every other filter.
        assertEquals("[Ann, Bob, Cid]", names(deviceContacts(null)).toString());
        assertEquals("[Ann, Bob]", names(deviceContacts(KandyDeviceContactsFilter.HAS_PHONE_NUMBER)).toString());
        // Two filters narrow together: Ann is the only visible contact that is both starred and
        // has a phone.
        assertEquals("[Ann]", names(deviceContacts(KandyDeviceContactsFilter.IS_FAVORITE, KandyDeviceContactsFilter.HAS_PHONE_NUMBER)).toString());
        assertEquals("[Ann, Cid]", names(deviceContacts(KandyDeviceContactsFilter.HAS_EMAIL_ADDRESS)).toString());
        // Putting ALL beside IS_FAVORITE gives every visible contact, so ALL wins over the other
        // filter.
        assertEquals("[Ann, Bob, Cid]", names(deviceContacts(KandyDeviceContactsFilter.IS_FAVORITE, KandyDeviceContactsFilter.ALL)).toString());
        IKandyContact ann = deviceContacts(KandyDeviceContactsFilter.IS_FAVORITE).get(0);
        assertEquals("555-0101", ann.getNumbers().get(0).getNumber());
        // The MOBILE type comes from the TYPE_MOBILE code contact() stores in the phone row's
        // data2.
        assertEquals(KandyContactRecordType.MOBILE, ann.getNumbers().get(0).getType());
        assertEquals("ann@mail.test", ann.getEmails().get(0).getAddress());
        // first_name is read from the structured-name row, where contact() puts the name in data2
        // as well as data1.
        assertEquals("Ann", ann.getData("first_name"));
    }

    /** A directory contact with only a last name shows that name; device contacts without a name are all kept. */
    @Test
    public void contactsWithoutAFirstNameOrAnyName() throws Exception {
        SdkTest.start();
        Got<List<IKandyContact>> directory = new Got<>();
        // The directory parser is fed a JSON object directly, with no login or server round trip.
        // The one contact has a user id and a last name but no first name.
        new DomainAddressBookResponseHandler(contacts(directory)).parseResponse2(new JSONObject(
                "{\"contacts\":[{\"user_id\":\"lee\",\"user_last_name\":\"Lee\",\"full_user_id\":\"lee@stub.test\"}]}"));
        assertEquals("[Lee]", names(directory.get()).toString());
        ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        provider.contact(1, "Ann", 1, 0, "555-0101", null);
        // Two nameless contacts are inserted to check that rows with a null display_name are kept
        // rather than dropped.
        provider.contact(2, null, 1, 0, "555-0102", null);
        provider.contact(3, null, 1, 0, "555-0103", null);
        // Nulls come before Ann; the provider passes the SDK's sortOrder straight to SQLite, which
        // orders NULL before text in ascending sorts.
        assertEquals("[null, null, Ann]", names(deviceContacts(null)).toString());
    }

    @Test
    public void domainDirectoryAndFilteredSearch() throws Exception {
        SdkTest.start();
        SdkTest.login("dora@stub.test");
        IKandyAddressBookService book = Kandy.getServices().getAddressBookService();
        Got<List<IKandyContact>> all = new Got<>();
        book.getDomainDirectoryContacts(contacts(all));
        assertTrue(ids(all.get()).contains("dora@stub.test"));
        Got<List<IKandyContact>> found = new Got<>();
        // With false, the upper-case "DORA" still finds the lower-case user id; with true below,
        // the same search finds nothing.
        book.getFilteredDomainDirectoryContacts(KandyDomainContactFilter.USER_ID, false, "DORA", contacts(found));
        assertEquals(Arrays.asList("dora@stub.test"), ids(found.get()));
        Got<List<IKandyContact>> exact = new Got<>();
        book.getFilteredDomainDirectoryContacts(KandyDomainContactFilter.USER_ID, true, "DORA", contacts(exact));
        assertTrue(exact.get().isEmpty());
    }

    @Test
    public void personalAddressBookAddGetRemove() throws Exception {
        SdkTest.start();
        SdkTest.login("pat@stub.test");
        IKandyAddressBookService book = Kandy.getServices().getAddressBookService();
        KandyContactParams zoe = new KandyContactParams();
        zoe.setDisplayName("Zoe");
        // One work number is given, so the book entry can be checked for both its name and its
        // number.
        zoe.addNumber(new KandyPhoneContactRecord("555-0199", KandyContactRecordType.WORK));
        Got<IKandySyncedContact> added = new Got<>();
        book.addContactToPersonalAddressBook(zoe, new KandyContactListener() {
            @Override
            public void onRequestSucceded(IKandySyncedContact contact) {
                added.ok(contact);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                added.fail(code, text);
            }
        });
        // The server-assigned id is kept to match the listed entry and to remove it later.
        String id = added.get().getId();
        List<IKandySyncedContact> book1 = personal(book);
        assertEquals(1, book1.size());
        assertEquals("Zoe", book1.get(0).getDisplayName());
        assertEquals("555-0199", book1.get(0).getNumbers().get(0).getNumber());
        assertEquals(id, book1.get(0).getId());
        assertNull(book1.get(0).getData("nickname")); // a contact without data has none of any label
        Got<Boolean> removed = new Got<>();
        book.removePersonalAddressBookContact(id, Got.done(removed));
        removed.get();
        // Removal by that id empties the book, showing the add created exactly one entry.
        assertTrue(personal(book).isEmpty());
    }

    @Test
    public void blockUnblockAndBlockList() throws Exception {
        SdkTest.start();
        SdkTest.login("ben@stub.test");
        IKandyAddressBookService book = Kandy.getServices().getAddressBookService();
        Got<Boolean> blocked = new Got<>();
        // Two users are blocked in one call; the list below returns them in the order they were
        // blocked.
        book.blockContact(Arrays.asList(new KandyRecord("eve@stub.test"), new KandyRecord("fay@stub.test")), Got.done(blocked));
        blocked.get();
        assertEquals("[eve@stub.test, fay@stub.test]", blockList(book).toString());
        List<String> failed = new ArrayList<>();
        Got<List<KandyRecord>> unblocked = new Got<>();
        // One user who is blocked and one who never was: the first is reported done, the second
        // not done.
        book.unblockContact(Arrays.asList(new KandyRecord("eve@stub.test"), new KandyRecord("gus@stub.test")), new KandyUnBlockActionListener() {
            @Override
            public void onRequestSucceded(List<KandyRecord> done, List<KandyRecord> notDone) {
                // The not-done records are copied before unblocked.ok, so failed is filled once
                // unblocked.get returns.
                for (KandyRecord r : notDone) failed.add(r.getUri());
                unblocked.ok(done);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                unblocked.fail(code, text);
            }
        });
        assertEquals("eve@stub.test", unblocked.get().get(0).getUri());
        assertEquals(Arrays.asList("gus@stub.test"), failed);
        // Only the user not named in the unblock stays blocked.
        assertEquals("[fay@stub.test]", blockList(book).toString());
    }

    /** Error paths: a host URL that gives no header-enhancement URL is answered once (10011); a null directory filter searches like ALL. */
    @Test
    public void headerEnhancementWithoutAHostAndDirectorySearchWithoutAFilter() throws Exception {
        StubServer server = SdkTest.start();
        SdkTest.login("hal@stub.test");
        // A CopyOnWriteArrayList, so a callback adding from another thread and the final read need
        // no locking.
        List<Integer> answers = new CopyOnWriteArrayList<>();
        Got<Boolean> answered = new Got<>();
        // The host URL is set to text that is not a URL before the provisioning request is made.
        Kandy.getGlobalSettings().setKandyHostURL("no host");
        Kandy.getProvisioning().getHeaderEnhancementProvisionInfo(new KandyHeaderEnhancementProvisionInfoResponceListener() {
            @Override
            public void onRequestSucceded(IKandyHeaderEnhancementProvisionInfo info) {
                answers.add(0);
                answered.ok(true);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                answers.add(code);
                answered.ok(true);
            }
        });
        answered.get();
        // The real server URL is restored before the directory searches, which would otherwise go
        // to the same bad host.
        Kandy.getGlobalSettings().setKandyHostURL("http://127.0.0.1:" + server.getPort());
        IKandyAddressBookService book = Kandy.getServices().getAddressBookService();
        Got<List<IKandyContact>> all = new Got<>();
        book.getFilteredDomainDirectoryContacts(KandyDomainContactFilter.ALL, false, "hal", contacts(all));
        Got<List<IKandyContact>> none = new Got<>();
        // A null filter gives the same ids as ALL for the same search text.
        book.getFilteredDomainDirectoryContacts(null, false, "hal", contacts(none));
        assertTrue(ids(all.get()).contains("hal@stub.test"));
        assertEquals(ids(all.get()), ids(none.get()));
        // Checked last, after two full search round trips, so a late second answer from
        // provisioning would have had time to show up in the list.
        assertEquals("one answer, even after the searches' round trips", Arrays.asList(10011), answers);
    }

    /**
     * Called with a null literal, the varargs parameter is itself a null array, not an array
     * holding one null.
     */
    private static List<IKandyContact> deviceContacts(KandyDeviceContactsFilter... filters) throws Exception {
        Got<List<IKandyContact>> got = new Got<>();
        Kandy.getServices().getAddressBookService().getDeviceContacts(filters, contacts(got));
        return got.get();
    }

    /**
     * Adapts a contacts listener to a Got: success stores the list, failure stores code and text.
     */
    private static KandyContactsListener contacts(Got<List<IKandyContact>> got) {
        return new KandyContactsListener() {
            @Override
            public void onRequestSucceded(List<IKandyContact> contacts) {
                got.ok(contacts);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                got.fail(code, text);
            }
        };
    }

    /**
     * Display names in result order; a nameless contact adds null, which shows as "null" in the
     * list's toString.
     */
    private static List<String> names(List<IKandyContact> contacts) {
        List<String> names = new ArrayList<>();
        for (IKandyContact c : contacts) names.add(c.getDisplayName());
        return names;
    }

    /**
     * Each contact's server identifier as a URI string, for comparing directory results.
     */
    private static List<String> ids(List<IKandyContact> contacts) {
        List<String> ids = new ArrayList<>();
        for (IKandyContact c : contacts) ids.add(c.getServerIdentifier().getUri());
        return ids;
    }

    /**
     * Reads the personal book through its listener and returns the list from the holder.
     */
    private static List<IKandySyncedContact> personal(IKandyAddressBookService book) throws Exception {
        Got<List<IKandySyncedContact>> got = new Got<>();
        book.getPersonalAddressBook(new KandySyncedContactsListener() {
            @Override
            public void onRequestSucceded(List<IKandySyncedContact> contacts) {
                got.ok(contacts);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                got.fail(code, text);
            }
        });
        return got.get();
    }

    /**
     * Reads the block list and turns each record into its URI, in the order the server gave.
     */
    private static List<String> blockList(IKandyAddressBookService book) throws Exception {
        Got<List<KandyRecord>> got = new Got<>();
        book.getBlockContactList(new KandyGetBlockContactListListener() {
            @Override
            public void onRequestSucceded(List<KandyRecord> blocked) {
                got.ok(blocked);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                got.fail(code, text);
            }
        });
        List<String> ids = new ArrayList<>();
        for (KandyRecord r : got.get()) ids.add(r.getUri());
        return ids;
    }

    /** The device's contacts provider: a contacts and a data table in SQLite, queried as the platform's. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * A fresh in-memory database per provider instance; each setupContentProvider call makes a
         * new one, so tests never share rows.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLiteDatabase.create open an in-memory database.
            db = SQLiteDatabase.create(null);
            // Column names follow ContactsContract's, so the SDK's projections and selections on
            // the contacts table resolve.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, in_visible_group INTEGER,"
                    + " has_phone_number INTEGER, starred INTEGER)");
            // The data table gets data1 to data15, all TEXT, the generic columns the platform's
            // data rows use.
            StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER, mimetype TEXT");
            for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(" TEXT");
            db.execSQL(data.append(")").toString());
            return true;
        }

        /**
         * Writes one contacts row and its data rows. has_phone_number is derived from phone and
         * the lookup key is "k" plus the id. For contact(2, "Bob", 1, 0, "555-0102", null) that is
         * has_phone_number 1, lookup "k2", a name row and a phone row, and no email row.
         */
        void contact(long id, String name, int visible, int starred, String phone, String email) {
            ContentValues c = new ContentValues();
            c.put("_id", id);
            c.put("lookup", "k" + id);
            c.put("display_name", name);
            c.put("in_visible_group", visible);
            c.put("has_phone_number", phone == null ? 0 : 1);
            c.put("starred", starred);
            db.insert("contacts", null, c);
            // The name goes into data1 and data2, which feed both the display name and the
            // first-name lookup.
            data(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, name, null);
            // The phone row keeps the number in data1 and TYPE_MOBILE as text in data2; the email
            // row below uses TYPE_HOME in the same way.
            if (phone != null) data(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone,
                    String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE), null);
            if (email != null) data(id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email,
                    String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_HOME), null);
        }

        /**
         * raw_contact_id is set equal to contact_id, so each contact has exactly one raw contact.
         */
        private void data(long contactId, String mime, String d1, String d2, String d3) {
            ContentValues v = new ContentValues();
            v.put("contact_id", contactId);
            v.put("raw_contact_id", contactId);
            v.put("mimetype", mime);
            v.put("data1", d1);
            v.put("data2", d2);
            v.put("data3", d3);
            db.insert("data", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The table is the URI's last path segment, so the contacts URI reads the contacts
            // table and the data URI reads the data table; a URI ending in anything else fails in
            // SQLite.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // Writes through the resolver change nothing; rows come only from contact().
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
