/*
 * Serves address-book requests from two sources: the device's own contacts, read through
 * ContactsQuery cursors on a background thread, and the Kandy server's directory, personal address
 * book and block list, reached through HttpRequestHelper. Each server call looks up an access
 * token from RequestUtils and fails the listener with 10510 if it is missing. Otherwise it builds
 * QueryParams from the token and passes a response handler built with the listener to a GET, POST,
 * PUT or DELETE call, so results arrive through that handler rather than as return values. The
 * single instance is shared through getInstance. Adding a listener also starts watching the device
 * contacts URI, removing the last one stops it, and each change is forwarded to the inherited
 * onDeviceAddressBookChanged.
 */
package com.ixroto.kandy.core.services;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactParams;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter;
import com.ixroto.kandy.api.services.addressbook.KandyEmailContactRecord;
import com.ixroto.kandy.api.services.addressbook.KandyGetBlockContactListListener;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.addressbook.KandySyncedContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyUnBlockActionListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.device.ContactsQuery;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.core.impl.KandyContact;
import com.ixroto.kandy.services.addressbook.AddressBookNotifier;
import com.ixroto.kandy.services.addressbook.handlers.ContactResponseHandler;
import com.ixroto.kandy.services.addressbook.handlers.DomainAddressBookResponseHandler;
import com.ixroto.kandy.services.addressbook.handlers.GetBlockContactListResponseHandler;
import com.ixroto.kandy.services.addressbook.handlers.PersonalAddressBookResponseHandler;
import com.ixroto.kandy.services.addressbook.handlers.UnblockActionResponseHandler;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.response.handler.UrlPathBuilder;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************
 * Implement the kandy address book service.
 ********************/
public final class AddressBookCoreService extends AddressBookNotifier {

    /** The relative path to addressbooks service */
    private static final String ADDRESSBOOKS_PATH    = Settings.VERSION + "/devices/addressbooks";
    private static final String HINTS_PATH           = Settings.VERSION + "/devices/addressbooks/hints";
    /**
     * getDomainContacts picks this directory when a non-empty domain token exists, and the user
     * directory on the next line otherwise.
     */
    private static final String DOMAIN_DIRECTORY_PATH = Settings.VERSION + "/domains/directories/native";
    private static final String USER_DIRECTORY_PATH = Settings.VERSION + "/users/directories/native";
    /**
     * This path and the next three search paths are chosen by the filter passed to
     * getDomainDirectory, one endpoint per filter value.
     */
    private static final String DOMAIN_SEARCH_PATH = Settings.VERSION + "/domains/directories/native/search";
    private static final String PHONE_SEARCH_PATH = Settings.VERSION + "/domains/directories/native/searches/phone_number";
    private static final String NAME_SEARCH_PATH = Settings.VERSION + "/domains/directories/native/searches/name";
    private static final String USER_ID_SEARCH_PATH = Settings.VERSION + "/domains/directories/native/searches/user_id";

    /**
     * Returns path of Kandy Address Book service
     *
     * @return {@link String} represents the path of Kandy Address Book service
     */
    private static String getAddressBookUrl() {
        // Chains the base, users, address-books and personal segments; getPersonalAddressBook,
        // addContact and deleteContact all target this one path and differ only in HTTP method.
        final UrlPathBuilder builder = new UrlPathBuilder();
        builder.appendBase().appendUsers().appendAddressBooks().appendPersonal();
        return builder.build();
    }

    /**
     * Returns path of the blocked contacts service
     */
    private static String getBlockListUrl() {
        // Shared by blockContacts (PUT), unblockContacts (DELETE) and getBlockContactList (GET),
        // so the HTTP method alone selects the action on the block list.
        final UrlPathBuilder builder = new UrlPathBuilder();
        builder.appendBase().appendUsers().appendContacts().appendBlocked();
        return builder.build();
    }


    /** The logger tag */
    private static final String TAG = "KandyAddressBookCoreService";

    /**
     * Created lazily on the first getInstance call; the synchronized accessor keeps two threads
     * from each building their own instance.
     */
    private static AddressBookCoreService instance = null;

    /**
     * Return the singleton instance
     *
     * @return AddressBookCoreService The singleton instance
     */
    public static synchronized AddressBookCoreService getInstance() {

        /** If the instance has not yet created, create and initialize it */
        if (instance == null) {

            instance = new AddressBookCoreService();
        }

        return instance;
    }

    private AddressBookCoreService() {

        KandyLog.d(TAG, "initialize KandyAddressBookCoreService");
    }


    @Override
    public void addListener(KandyAddressBookServiceNotificationListener listener) {

        super.addListener(listener);

        /** Watch the device contacts for changes */
        Uri uri = ContactsQuery.ContactRow.contentUri;

        // notifyForDescendants is true, so changes to any URI below the contacts content URI also
        // trigger contentObserver; registration happens on every addListener call.
        Kandy.getApplicationContext().getContentResolver().registerContentObserver(uri, true, contentObserver);

    }

    @Override
    public void removeListener(KandyAddressBookServiceNotificationListener listener) {

        // Removing the last listener unregisters the shared contacts observer.
        super.removeListener(listener);

        // A null listener collection is treated the same as an empty one, so the observer is
        // released in both cases.
        if (listeners == null || listeners.isEmpty()) {
            Kandy.getApplicationContext().getContentResolver()
                            .unregisterContentObserver(contentObserver);
        }
    }

    /**
     * Passing a null Handler means onChange is delivered on whatever thread the system uses for
     * the notification, not the main thread.
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
                                                @Override
                                                public void onChange(boolean selfChange) {
                                                    super.onChange(selfChange);
                                                    // The qualified super call reaches the
                                                    // AddressBookNotifier implementation from inside the
                                                    // anonymous class, which has no such method of its
                                                    // own.
                                                    AddressBookCoreService.super
                                                                    .onDeviceAddressBookChanged();
                                                }
                                            };

    @Override
    public void getDeviceContacts(final KandyDeviceContactsFilter[] filters,
                    final KandyContactsListener listener) {

        // Checked before the thread starts, so a null listener throws on the caller's thread
        // instead of failing inside the background work.
        if (listener == null) {
            throw new IllegalArgumentException("The listener is mandatory for this API call");
        }

        // All cursor work runs on a new thread named with TAG, so every listener callback below is
        // made from that thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<IKandyContact> contacts;
                Cursor contactsCursor;
                try {
                    // Only this first query is guarded; a SQLiteException here reports 10501 with
                    // the exception's message and ends the thread without a success callback.
                    contactsCursor = ContactsQuery.queryAllContacts(filters);
                } catch (SQLiteException e) {
                    KandyLog.e(TAG, " " + e.getLocalizedMessage(), e);
                    listener.onRequestFailed(10501, e.getLocalizedMessage());
                    return;
                }

                // An empty result still counts as success, delivered as an empty list, and the
                // cursor is closed before returning.
                if (contactsCursor.getCount() <= 0) {
                    KandyLog.w(TAG, "getDeviceContacts:  no contacts found");
                    listener.onRequestSucceded(new ArrayList<IKandyContact>());
                    contactsCursor.close();
                    return;
                }

                Map<Long, KandyContact> tempContacts;
                // Keyed by contact id so the second pass over data rows can find each contact; a
                // repeated id would replace the earlier entry. Sizing to the row count avoids
                // rehashing while filling.
                tempContacts = new HashMap<Long, KandyContact>(contactsCursor.getCount());

                while (contactsCursor.moveToNext()) {
                    long cursorIdLong = ContactsQuery.ContactRow.getId(contactsCursor);
                    String displayName = ContactsQuery.ContactRow.getDisplayName(contactsCursor);

                    KandyContact newContact = new KandyContact();
                    newContact.setDisplayName(displayName);

                    tempContacts.put(cursorIdLong, newContact);
                }

                contactsCursor.close();

                KandyLog.d(TAG, "contacts count: " + tempContacts.size());

                // Second pass: one row per data item (phone, email, name, organization) across all
                // contacts, matched back to the map by contact id.
                Cursor cursor = ContactsQuery.queryAllContactData();

                // Filters only affect selection and ordering here: the first ALL or
                // HAS_EMAIL_ADDRESS in the array decides and other values are passed over, while a
                // null array leaves this false. Example: [HAS_EMAIL_ADDRESS, ALL] gives true,
                // [ALL, HAS_EMAIL_ADDRESS] gives false.
                boolean sortByEmail = false;

                if (filters != null) {

                    final int filtersLength = filters.length;

                    for (int i = 0; i < filtersLength; i++) {
                        final KandyDeviceContactsFilter filter = filters[i];

                        if (KandyDeviceContactsFilter.ALL.equals(filter)) {
                            sortByEmail = false;
                            break;
                        }
                        if (KandyDeviceContactsFilter.HAS_EMAIL_ADDRESS.equals(filter)) {
                            sortByEmail = true;
                            break;
                        }
                    }
                }

                ArrayList<IKandyContact> emailList = new ArrayList<IKandyContact>();
                while (cursor.moveToNext()) {

                    long contactId = ContactsQuery.ContactDataRow.getContactId(cursor);

                    KandyContact contact = tempContacts.get(contactId);

                    // Data rows whose contact was not returned by the filtered first query are
                    // ignored.
                    if (contact == null) {
                        continue;
                    }

                    String mimeType = ContactsQuery.ContactDataRow.getMimeType(cursor);
                    if (ContactsQuery.ContactDataRow.isPhoneMimeType(mimeType)) {
                        String number = ContactsQuery.ContactDataRow.getPhoneNumber(cursor);
                        KandyContactRecordType type = ContactsQuery.ContactDataRow.getPhoneType(cursor);

                        // Null numbers are dropped; a contact gathers one number per phone row, so
                        // several numbers are possible.
                        if (number != null) {
                            contact.addNumber(new KandyPhoneContactRecord(number, type));
                        }

                    } else if (ContactsQuery.ContactDataRow.isEmailMimeType(mimeType)) {
                        String email = ContactsQuery.ContactDataRow.getEmailAddress(cursor);
                        KandyContactRecordType type = ContactsQuery.ContactDataRow.getEmailType(cursor);

                        if (email != null) {
                            contact.addEmail(new KandyEmailContactRecord(email, type));

                            // A contact with two emails would otherwise be added twice;
                            // List.contains decides duplicates through KandyContact's equals.
                            if (sortByEmail && !emailList.contains(contact)) {
                                emailList.add(contact);
                            }
                        }

                    } else if (ContactsQuery.ContactDataRow.isNameMimeType(mimeType)) {
                        // Structured-name rows map their data2, data3 and data5 columns to first,
                        // last and middle name; each non-null part is stored under its own key.
                        String value = ContactsQuery.ContactDataRow.getData2(cursor);
                        if (value != null) {
                            contact.addData("first_name", value);
                        }

                        value = ContactsQuery.ContactDataRow.getData3(cursor);
                        if (value != null) {
                            contact.addData("last_name", value);
                        }

                        value = ContactsQuery.ContactDataRow.getData5(cursor);
                        if (value != null) {
                            contact.addData("middle_name", value);
                        }
                    } else if (ContactsQuery.ContactDataRow.isOrganizationMimeType(mimeType)) {

                        // Organization rows map data1, data4, data5 and data6 to the company,
                        // title, department and job description keys.
                        String value = ContactsQuery.ContactDataRow.getData1(cursor);
                        if (value != null) {
                            contact.addData("organization_company", value);
                        }

                        value = ContactsQuery.ContactDataRow.getData4(cursor);
                        if (value != null) {
                            contact.addData("organization_title", value);
                        }

                        value = ContactsQuery.ContactDataRow.getData5Text(cursor);
                        if (value != null) {
                            contact.addData("organization_department", value);
                        }

                        value = ContactsQuery.ContactDataRow.getData6(cursor);
                        if (value != null) {
                            contact.addData("organization_job_description", value);
                        }
                    }
                }

                cursor.close();
                // In email mode only contacts with at least one non-null email are returned; every
                // other contact collected above is left out.
                if (sortByEmail) {
                    /**
                     * Sort the contacts having an email by display name
                     */
                    Collections.sort(emailList, new ContactComparator());
                    contacts = emailList;

                } else {
                    /**
                     * Sort array by display name
                     */

                    // Create a TreeMap with our custom comparator, sorted
                    // by Display name
                    Map<Long, KandyContact> sortedMap;
                    // The TreeMap orders the id keys by looking up each contact's display name.
                    // Example: ids 5 "Bob", 3 "Ann" and 9 with no name give the order 9, 3, 5,
                    // since a null name sorts first.
                    Comparator comparatorForSorter = new DisplayNameComparator(tempContacts);
                    sortedMap = new TreeMap<Long, KandyContact>(comparatorForSorter);
                    sortedMap.putAll(tempContacts);

                    contacts = new ArrayList<IKandyContact>(tempContacts.size());
                    contacts.addAll(sortedMap.values());
                }

                // Delivers the sorted list from the background thread.
                listener.onRequestSucceded(contacts);
            }
        }, TAG).start();

    }

    /**
     * Orders contacts for the email list: a null display name sorts before any non-null one, two
     * nulls are equal, and other names use String.compareTo, which is case-sensitive, so "Zoe"
     * comes before "adam".
     */
    private final class ContactComparator implements Comparator<IKandyContact> {

        @Override
        public int compare(IKandyContact lhs, IKandyContact rhs) {
            /**
             * Sort array by display name
             */
            String lhsName = lhs.getDisplayName();
            String rhsName = rhs.getDisplayName();
            if (lhsName == null) {
                return rhsName == null ? 0 : -1;
            }
            if (rhsName == null) {
                return 1;
            }
            return lhsName.compareTo(rhsName);
        }

    }

    /**
     * Compares ids by looking them up in the map given to the constructor; in getDeviceContacts
     * every key comes from tempContacts with a non-null contact, so the branches for missing
     * entries are not reached there.
     */
    private final class DisplayNameComparator implements Comparator<Long> {

        private Map<Long, KandyContact> contacts;

        public DisplayNameComparator(Map<Long, KandyContact> _contacts) {
            contacts = _contacts;
        }

        @Override
        public int compare(Long x, Long y) {
            if (y == null && x == null) {
                return 0;
            }

            if (contacts.get(y) == null && contacts.get(x) == null) {
                return 0;
            }

            // Two unnamed contacts compare by id, which also keeps both as separate TreeMap keys;
            // for example ids 4 and 8 give 4 before 8.
            if (contacts.get(y).getDisplayName() == null &&
                            contacts.get(x).getDisplayName() == null) {
                return x.compareTo(y);
            }

            if (x == null) {
                return -1;
            }

            if (contacts.get(x) == null) {
                return -1;
            }

            // A missing name on x sorts it ahead of any named y.
            if (contacts.get(x).getDisplayName() == null) {
                return -1;
            }

            if (y == null) {
                return 1;
            }

            if (contacts.get(y) == null) {
                return 1;
            }

            if (contacts.get(y).getDisplayName() == null) {
                return 1;
            }

            int result = contacts.get(x).getDisplayName().compareTo(
                            contacts.get(y).getDisplayName());
            // Contacts with the same display name are ordered by id so none is lost
            return result != 0 ? result : x.compareTo(y);
        }

    }

    @Override
    public void getDomainContacts(KandyContactsListener listener) {
        KandyLog.d(TAG, "getDomainContacts: " );

        String accessToken = null;
        String serviceURL = null;
        String domainToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.DOMAIN);
        String userToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        QueryParams params;
        // The domain token wins whenever it is non-empty; only without it do the user token and
        // user directory apply. If both are missing or empty, the call fails with 10510.
        if (domainToken != null && !TextUtils.isEmpty(domainToken)) {
            serviceURL = DOMAIN_DIRECTORY_PATH;
            accessToken = domainToken;
        } else if (userToken != null && !TextUtils.isEmpty(userToken)) {
            serviceURL = USER_DIRECTORY_PATH;
            accessToken = userToken;
        } else {
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // The chosen token becomes the request's query parameters;
        // DomainAddressBookResponseHandler receives the reply together with the listener.
        params = RequestUtils.createParams(accessToken);
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), serviceURL, params,
                new DomainAddressBookResponseHandler(listener));
    }

    @Override
    public void getDomainDirectory(KandyDomainContactFilter searchType, boolean caseSensitive,
                                          String searchString, KandyContactsListener listener) {
        KandyLog.d(TAG, "getDomainDirectory: " );

        // A null search string fails with 60000 before any token lookup; an empty string is not
        // rejected here.
        if (searchString == null) {
            // Error
            if(listener != null) {
                listener.onRequestFailed(60000,
                        "Search string is null");
            }
            return;
        }

        String serviceURL = null;
        String accessToken = null;

        QueryParams params;
        // Only the domain token is accepted here, with no user-token fallback as in
        // getDomainContacts, and only null is rejected, so an empty token is still sent.
        accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.DOMAIN);
        if (accessToken == null) {
            KandyLog.e(TAG, "getDomainContacts:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        params = RequestUtils.createParams(accessToken);
        params.add("search_string", searchString);
        // Sent as the string "1" or "0" rather than as a boolean.
        params.add("case_sensitive", caseSensitive ? "1" : "0");

        // Each filter selects its own search endpoint. Any value not listed (null too) falls back
        // to the general search path.
        switch (searchType == null ? KandyDomainContactFilter.ALL : searchType) {
            case ALL:
                serviceURL = DOMAIN_SEARCH_PATH;
                break;
            case PHONE:
                serviceURL = PHONE_SEARCH_PATH;
                break;
            case FIRST_AND_LAST_NAME:
                serviceURL = NAME_SEARCH_PATH;
                break;
            case USER_ID:
                serviceURL = USER_ID_SEARCH_PATH;
                break;
            default:
                serviceURL = DOMAIN_SEARCH_PATH;
                break;
        }

        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), serviceURL, params,
                new DomainAddressBookResponseHandler(listener));
    }

    @Override
    public void getPersonalAddressBook(KandySyncedContactsListener listener) {
        QueryParams params = null;
        // Personal address book operations all require the user token, not the domain token.
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        params = RequestUtils.createParams(accessToken);

        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getAddressBookUrl(), params,
                              new PersonalAddressBookResponseHandler(listener));
    }

    @Override
    public void addContact(KandyContactParams contactParams, KandyContactListener listener) {

        QueryParams params = null;
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        params = RequestUtils.createParams(accessToken);

        // contactParams is dereferenced without a null check, so a null value throws
        // NullPointerException on the caller's thread; its JSON becomes the POST body.
        HttpRequestHelper.post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getAddressBookUrl(), params, contactParams.toJson(),
                               new ContactResponseHandler(listener));

    }

    @Override
    public void deleteContact(String contactId, KandyResponseListener listener) {

        QueryParams params = null;
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        params = RequestUtils.createParams(accessToken);

        // The id travels as a query parameter because this DELETE call takes no body; a null id is
        // passed on as is.
        params.add("contact_id", contactId);

        HttpRequestHelper.delete(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getAddressBookUrl(), params,
                                 new ResponseHandler(listener));

    }

    @Override
    public void blockContacts(List<KandyRecord> contacts,
                    KandyResponseListener listener) {
        // First validate the access tokens
        String accessToken = RequestUtils
                        .getAccessToken(RequestUtils.AccessTokenType.USER);
        // The token is checked before the list, so a missing token reports 10510 even when the
        // list is also empty.
        if (accessToken == null) {
            KandyLog.d(TAG, "blockContact:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510,
                                "invalid access token");
            }
            return;
        }

        // Null and empty lists both fail with 2002.
        if (contacts == null || contacts.isEmpty()) {
            KandyLog.d(TAG, "blockContact:  invalid contacts");
            if (listener != null) {
                listener.onRequestFailed(2002,
                                "invalid contacts");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        JSONObject body = new JSONObject();

        final JSONArray records = KandyRecord.toJSONArray(contacts);
        // A second 2002 check covers a non-empty list whose conversion yields no JSON entries.
        if (records.length() == 0) {
            KandyLog.d(TAG, "blockContact:  invalid contacts");
            if (listener != null) {
                listener.onRequestFailed(2002,
                                "invalid contacts");
            }
            return;
        }
        try {
            // The body takes the form {"contacts": [...]} and is sent with PUT to the block-list
            // path.
            body.put("contacts", records);
        } catch (JSONException e) {
            KandyLog.e(TAG, " " + e.getLocalizedMessage(), e);
            listener.onRequestFailed(10501,
                            e.getLocalizedMessage());
            return;
        }

        HttpRequestHelper.put(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getBlockListUrl(),
                        params, body, new ResponseHandler(listener));
    }

    @Override
    public void unblockContacts(List<KandyRecord> contacts,
                    KandyUnBlockActionListener listener) {
        // First validate the access tokens
        String accessToken = RequestUtils
                        .getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.d(TAG, "unblockContact:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510,
                                "invalid access token");
            }
            return;
        }

        if (contacts == null || contacts.isEmpty()) {
            KandyLog.d(TAG, "unblockContact:  invalid contacts");
            if (listener != null) {
                listener.onRequestFailed(2002,
                                "invalid contacts");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        final JSONArray records = KandyRecord.toJSONArray(contacts);
        if (records.length() == 0) {
            KandyLog.d(TAG, "unblockContact:  invalid contacts");
            if (listener != null) {
                listener.onRequestFailed(2002,
                                "invalid contacts");
            }
            return;
        }
        // Unlike blockContacts, the records go as a JSON string in a query parameter, because the
        // DELETE helper here takes no body argument.
        params.add("contacts", records.toString());

        // UnblockActionResponseHandler reports through the unblock-specific listener type rather
        // than a plain response listener.
        HttpRequestHelper.delete(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getBlockListUrl(),
                        params, new UnblockActionResponseHandler(listener));
    }

    @Override
    public void getBlockContactList(KandyGetBlockContactListListener listener) {
        String accessToken = RequestUtils
                        .getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.d(TAG, "getBlockContactList:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510,
                                "invalid access token");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);
        // Reads the same block-list path with GET; GetBlockContactListResponseHandler receives the
        // reply along with the listener.
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getBlockListUrl(),
                        params, new GetBlockContactListResponseHandler(listener));
    }

}
