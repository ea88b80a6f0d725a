/*
 * Provides address-book operations: reading the device's contacts through the Android contacts
 * provider, and calling REST endpoints for domain directory lookups and the user's personal
 * address book. One shared instance comes from getInstance. Device reads run on a new thread in
 * two passes: contact rows build an id-to-DeviceContact map, then data rows add phones, emails,
 * names and organization fields, and the list is sorted by display name. Each REST call gets an
 * access token, builds a query from it and hands a listener adapter to RestClient.
 * registerObserver and unregisterObserver keep a count, so one ContentObserver stays attached
 * while any listener is registered and reports provider changes to onDeviceAddressBookChanged.
 */
package com.ixroto.kandy.registration;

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
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.constants.ApiConstants;
import com.ixroto.kandy.events.DeviceContact;
import com.ixroto.kandy.report.KandyReportSettings;
import com.ixroto.kandy.core.services.addressbook.AddressBookServiceBase;
import com.ixroto.kandy.core.services.addressbook.listeners.ContactListenerAdapter;
import com.ixroto.kandy.core.services.addressbook.listeners.ContactsListenerAdapter;
import com.ixroto.kandy.core.services.addressbook.listeners.PersonalContactsListenerAdapter;
import com.ixroto.kandy.rest.path.AccessTokenProvider;
import com.ixroto.kandy.rest.path.AccessTokenProvider.TokenType;
import com.ixroto.kandy.rest.path.ResponseListenerAdapter;
import com.ixroto.kandy.rest.path.UrlBuilder;
import com.ixroto.kandy.device.contacts.DeviceContactsReader;
import com.ixroto.kandy.device.contacts.DeviceContactsReader.ContactColumns;
import com.ixroto.kandy.device.contacts.DeviceContactsReader.ContactDataReader;
import com.ixroto.kandy.http.QueryBuilder;
import com.ixroto.kandy.http.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AddressBookService2 extends AddressBookServiceBase {

    private static final String TAG = AddressBookService2.class.getSimpleName();

    private static final String DEVICE_ADDRESS_BOOKS_URL = ApiConstants.BASE_PATH + "/devices/addressbooks";
    private static final String DEVICE_ADDRESS_BOOKS_HINTS_URL = ApiConstants.BASE_PATH + "/devices/addressbooks/hints";
    /**
     * getDomainContacts picks between DOMAIN_DIRECTORY_URL and USER_DIRECTORY_URL depending on
     * which token is present. getSearchUrl picks among the four search paths below.
     */
    private static final String DOMAIN_DIRECTORY_URL = ApiConstants.BASE_PATH + "/domains/directories/native";
    private static final String USER_DIRECTORY_URL = ApiConstants.BASE_PATH + "/users/directories/native";
    private static final String DOMAIN_SEARCH_URL = ApiConstants.BASE_PATH + "/domains/directories/native/search";
    private static final String PHONE_SEARCH_URL = ApiConstants.BASE_PATH + "/domains/directories/native/searches/phone_number";
    private static final String NAME_SEARCH_URL = ApiConstants.BASE_PATH + "/domains/directories/native/searches/name";
    private static final String USER_ID_SEARCH_URL = ApiConstants.BASE_PATH + "/domains/directories/native/searches/user_id";


    /**
     * Created lazily inside the class-locked getInstance, so concurrent first calls still yield a
     * single instance.
     */
    private static AddressBookService2 instance = null;
    private ContentObserver contentObserver;
    /**
     * Number of notification listeners currently registered. It is read and changed only inside
     * synchronized (this), and it decides when the shared contentObserver is attached to or
     * detached from the content resolver.
     */
    private int observerCount = 0;

    private AddressBookService2() {
        // With a null Handler, onChange is not posted to any Looper. It runs on whichever thread
        // delivers the provider notification.
        contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Declare that there was a change in the device address book
                AddressBookService2.super.onDeviceAddressBookChanged();
            }
        };

        KandyLog.d(TAG, "initialize " + TAG);
    }


    /**
     * Creates a singleton instance of the Address Book Service
     *
     * @return The instance of the Address Book Service
     */
    public synchronized static AddressBookService2 getInstance() {
        if(instance == null){
            instance = new AddressBookService2();
        }
        return instance;
    }

    @Override
    public void registerObserver(KandyAddressBookServiceNotificationListener observer) {
        super.registerObserver(observer);

        // Get the Contacts database Observable and register the Observer
        // in order to listen for changes.
        Uri contactsDatabaseObservable = ContactColumns.CONTENT_URI;
        // The shared observer instance is registered once, for the first listener. notifyForDescendants
        // is true, so changes to any URI under CONTENT_URI fire onChange.
        synchronized (this) {
            if (observerCount++ == 0) {
                Kandy.getApplicationContext().getContentResolver().registerContentObserver(contactsDatabaseObservable, true, contentObserver);
            }
        }
    }

    @Override
    public void unregisterObserver(KandyAddressBookServiceNotificationListener observer) {
        super.unregisterObserver(observer);

        // Removes the one shared content observer only when no notification listeners
        // remain registered.
        synchronized (this) {
            // The > 0 guard stops an unmatched unregister from pushing the count below zero. A
            // later register then still sees 0 and re-attaches the observer.
            if (observerCount > 0 && --observerCount == 0) {
                Kandy.getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
            }
        }
    }

    /**
     * Requires a listener and throws IllegalArgumentException at once without one. Everything else
     * happens on a new thread named TAG, so onRequestSucceded and onRequestFailed are called from
     * that thread, not from the caller's.
     */
    public void getDeviceContacts(final KandyDeviceContactsFilter[] filters, final KandyContactsListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The listener is mandatory for this API call");
        }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Cursor contactsCursor = null;
                    try {
                        // The filters decide which contact rows are returned. A SQLiteException is
                        // reported to the listener as code 501 with its message, and no contacts
                        // are delivered.
                        contactsCursor = DeviceContactsReader.queryContacts(filters);
                    }
                    catch (SQLiteException e) {
                        KandyLog.e(TAG," "+e.getLocalizedMessage(), e);
                        listener.onRequestFailed(501,e.getLocalizedMessage());
                        return;
                    }

                    // An empty result counts as success: the listener gets an empty list, and the
                    // cursor is closed before the early return.
                    if (contactsCursor.getCount() < 1) {
                        KandyLog.w(TAG, "getDeviceContacts:  no contacts found");
                        listener.onRequestSucceded(new ArrayList<IKandyContact>());
                        contactsCursor.close();
                        return;
                    }

                    // Keyed by contact id. Only contacts in this map receive data rows in the
                    // second pass, so the first query's filters decide who appears.
                    Map<Long, DeviceContact> contacts = new HashMap<Long, DeviceContact>(contactsCursor.getCount());

                    // Get all of the basic information about each contact, and store
                    // it in a map
                    while (contactsCursor.moveToNext()) {
                        long id = ContactColumns.getId(contactsCursor);
                        String displayName = ContactColumns.getDisplayName(contactsCursor);

                        DeviceContact kandyContact = new DeviceContact();
                        kandyContact.setDisplayName(displayName);
                        contacts.put(id, kandyContact);
                    }
                    contactsCursor.close();

                    KandyLog.d(TAG, "contacts count: " + contacts.size());

                    // The ALL filter is the default and does not require change of the
                    // sort order and can be combined with other options.
                    // So we only change the sort order if the filters does not
                    // contain ALL.
                    Cursor dataCursor;
                    // 0 means return every mapped contact and 1 means return only contacts with an
                    // email. The first ALL or HAS_EMAIL_ADDRESS in the array wins:
                    // {HAS_EMAIL_ADDRESS, ALL} gives 1 and {ALL, HAS_EMAIL_ADDRESS} gives 0. A
                    // null array, or one holding neither filter, keeps 0.
                    int order = 0;
                    if (filters != null) {
                        for (KandyDeviceContactsFilter filter : filters) {
                            if (KandyDeviceContactsFilter.ALL.equals(filter)) {
                                order = 0;
                                break;
                            } else if (KandyDeviceContactsFilter.HAS_EMAIL_ADDRESS.equals(filter)) {
                                order = 1;
                                break;
                            }
                        }
                    }

                    // This query takes no filters, so it can return data rows for contacts outside
                    // the map. The null check below drops those rows.
                    dataCursor = DeviceContactsReader.queryContactData();

                    // Filled only when order is 1. It holds each contact with at least one
                    // non-null email, in the order its first email row is read.
                    ArrayList<IKandyContact> listContactsSorted = new ArrayList<IKandyContact>();

                    // Read every data row, and add it to the corresponding contact
                    while (dataCursor.moveToNext()) {
                        String mimeType;
                        long id;
                        String magicDataValue;
                        KandyContactRecordType magicId;
                        DeviceContact kandyContact;

                        id = ContactDataReader.getContactId(dataCursor);

                        kandyContact = contacts.get(id);

                        // Ignore rows of nonexistent contact (it might have been deleted)
                        if (kandyContact == null) {
                            continue;
                        }

                        mimeType = ContactDataReader.getMimeType(dataCursor);
                        // Mime types are checked in this order:
                        // first phone, then email, then the names, then organization.
                        if (ContactDataReader.isPhone(mimeType)) {
                            String number = ContactDataReader.getPhoneNumber(dataCursor);
                            magicId = ContactDataReader.getPhoneType(dataCursor);
                            // A row with a null number is skipped, so the contact gets no record
                            // for it, even though its type was already read.
                            if (number != null) {
                                magicDataValue = number;
                                KandyPhoneContactRecord addressPhone = new KandyPhoneContactRecord(magicDataValue, magicId);
                                kandyContact.addNumber(addressPhone);
                            }
                        } else if (ContactDataReader.isEmail(mimeType)) {
                            String email = ContactDataReader.getEmailAddress(dataCursor);
                            magicId = ContactDataReader.getEmailType(dataCursor);
                            if (email != null) {
                                magicDataValue = email;
                                KandyEmailContactRecord addressEmail = new KandyEmailContactRecord(magicDataValue, magicId);
                                kandyContact.addEmail(addressEmail);
                                // The contains check keeps a contact with several emails from
                                // being listed twice. With order 0 this list stays empty and is
                                // ignored.
                                if (order != 0 && !listContactsSorted.contains(kandyContact)) {
                                    listContactsSorted.add(kandyContact);
                                }
                            }
                        } else if (ContactDataReader.isStructuredName(mimeType)) {
                            // Name parts are stored as keyed data entries; a part is added only
                            // when the provider returned a non-null value. Organization fields
                            // below follow the same rule.
                            magicDataValue = ContactDataReader.getGivenName(dataCursor);
                            if (magicDataValue != null) {
                                kandyContact.addData("first_name", magicDataValue);
                            }
                            magicDataValue = ContactDataReader.getFamilyName(dataCursor);
                            if (magicDataValue != null) {
                                kandyContact.addData("last_name", magicDataValue);
                            }
                            magicDataValue = ContactDataReader.getMiddleName(dataCursor);
                            if (magicDataValue != null) {
                                kandyContact.addData("middle_name", magicDataValue);
                            }
                        } else if (ContactDataReader.isOrganization(mimeType)) {
                            magicDataValue = ContactDataReader.getCompany(dataCursor);
                            if (magicDataValue != null) {
                                kandyContact.addData("organization_company", magicDataValue);
                            }
                            magicDataValue = ContactDataReader.getTitle(dataCursor);
                            if (magicDataValue != null) {
                                kandyContact.addData("organization_title", magicDataValue);
                            }
                            magicDataValue = ContactDataReader.getDepartment(dataCursor);
                            if (magicDataValue != null) {
                                kandyContact.addData("organization_department", magicDataValue);
                            }
                            magicDataValue = ContactDataReader.getJobDescription(dataCursor);
                            if (magicDataValue != null) {
                                kandyContact.addData("organization_job_description", magicDataValue);
                            }
                        }
                    }
                    dataCursor.close();

                    ArrayList<IKandyContact> listContacts;
                    // ContactComparator sorts contacts without a display name before named
                    // ones.
                    if (order != 0){
                        // With order 1 only contacts that have an email are returned. Contacts
                        // found in the first pass without any email are left out.
                        listContacts = listContactsSorted;
                        // sort the contacts by name
                        Collections.sort(listContacts, new ContactComparator());
                    } else {
                        // Sort the contacts by name so we can eventually return to the
                        // client an up-to-date sorted list of contacts.
                        ContactNameComparator contactNameComparator = new ContactNameComparator(contacts);
                        // The TreeMap is keyed by contact id but ordered by the names in contacts.
                        // The map must be fully built before putAll, because the comparator looks
                        // every key up in it.
                        TreeMap<Long, DeviceContact> sortedContacts = new TreeMap<Long, DeviceContact>(contactNameComparator);
                        sortedContacts.putAll(contacts);
                        listContacts = new ArrayList<IKandyContact>(contacts.size());
                        listContacts.addAll(sortedContacts.values());
                    }
                       // Called on the worker thread. In the order 0 branch each contact appears
                       // once, since TreeMap keys are unique ids.
                       listener.onRequestSucceded(listContacts);
                }
            }, TAG).start();
    }

    /**
     * Get domain contacts
     *
     * @param listener - listener
     */
    public void getDomainContacts(KandyContactsListener listener) {
        KandyLog.d(TAG, "getDomainContacts: ");

        String url = null;
        String token = null;

        String domainToken = AccessTokenProvider.getAccessToken(TokenType.DOMAIN);
        String userToken = AccessTokenProvider.getAccessToken(TokenType.USER);

        // The domain token wins whenever it is non-empty. With domain "" and user "u1", the user
        // directory is queried with "u1". With both empty, the listener gets 510 and no request is
        // made.
        if(domainToken != null && !TextUtils.isEmpty(domainToken)){
            url = DOMAIN_DIRECTORY_URL;
            token = domainToken;
        } else if( userToken != null && !TextUtils.isEmpty(userToken)){
            url = USER_DIRECTORY_URL;
            token = userToken;
        } else {
            if(listener != null) listener.onRequestFailed(510, "invalid access token");
            return;
        }

        QueryBuilder query = AccessTokenProvider.buildQuery(token);

        // ContactsListenerAdapter turns the REST response into callbacks on listener. A null
        // listener is passed through unchanged.
        RestClient.doGet(getServerUrl(), url, query, null, new ContactsListenerAdapter(listener));
    }


    /**
     * Reads the host from KandyReportSettings on every call, so a changed host applies to the next
     * request.
     */
    public String getServerUrl(){
        return KandyReportSettings.getInstance().getKandyHostURL();
    }

    /**
     * Get domain directory contacts
     *
     * @param filter - filter
     * @param caseSensitive - case sensitive
     * @param searchString - search string
     * @param resultListener - result listener
     */
    public void getDomainDirectory(KandyDomainContactFilter filter, boolean caseSensitive, String searchString, KandyContactsListener resultListener) {
        KandyLog.d(TAG, "getDomainDirectory: ");

        // A null search string fails with 60000 before the token is checked. An empty string is
        // not rejected here and is sent as is.
        if (searchString == null) {
            if(resultListener != null){
                resultListener.onRequestFailed(60000, "Search string is null");
            }
            return;
        }

        String accessToken = AccessTokenProvider.getAccessToken(TokenType.DOMAIN);
        // Only the domain token is used here, with no fallback to the user token as in
        // getDomainContacts.
        if(accessToken == null) {
            KandyLog.e(TAG,"getDomainContacts:  invalid accessToken");
            if(resultListener != null) resultListener.onRequestFailed(510, "invalid access token");
            return;
        }

        QueryBuilder query = AccessTokenProvider.buildQuery(accessToken);
        query.addParameter("search_string", searchString);
        // caseSensitive travels as "1" or "0", not as true or false.
        query.addParameter("case_sensitive", caseSensitive ? "1" : "0");


        String url = getSearchUrl(filter);
        RestClient.doGet(getServerUrl(), url, query, null, new ContactsListenerAdapter(resultListener));

    }

    /**
     * ALL uses the general search path, FIRST_AND_LAST_NAME the name path, PHONE the phone path
     * and USER_ID the user-id path. Any other constant falls back to the general search path.
     */
    private static String getSearchUrl(KandyDomainContactFilter filter) {
        switch (filter){
            case ALL:
                return DOMAIN_SEARCH_URL;
            case FIRST_AND_LAST_NAME:
                return NAME_SEARCH_URL;
            case PHONE:
                return PHONE_SEARCH_URL;
            case USER_ID:
                return USER_ID_SEARCH_URL;
        }
        return DOMAIN_SEARCH_URL;
    }

    /**
     * Get a user's personal address book contacts
     * @param listener listener
     */
    public void getPersonalAddressBook(KandyContactsListener listener) {

        // Personal address book calls, here and in addContact and deleteContact, need the user
        // token. Without one the listener gets 510 and nothing is sent.
        String accessToken = AccessTokenProvider.getAccessToken(TokenType.USER);

        if(accessToken == null){
            KandyLog.e(TAG,"getPersonalAddressBook:  invalid accessToken");
            if(listener !=null) listener.onRequestFailed(510, "invalid access token");
            return;
        }

        QueryBuilder query = AccessTokenProvider.buildQuery(accessToken);

        RestClient.doGet(getServerUrl(), getPersonalAddressBookUrl(), query, null,
                new PersonalContactsListenerAdapter(listener));
    }

    /**
     * Add contact to user's personal address book
     * @param params new contact parameters
     * @param listener listener
     */
    public void addContact(KandyContactParams params, KandyContactListener listener){
        String accessToken = AccessTokenProvider.getAccessToken(TokenType.USER);

        if(accessToken == null){
            KandyLog.e(TAG,"getPersonalAddressBook:  invalid accessToken");
            if(listener !=null) listener.onRequestFailed(510, "invalid access token");
            return;
        }

        QueryBuilder query = AccessTokenProvider.buildQuery(accessToken);
        // The new contact goes as the JSON body from params.toJson(), so params must not be null.
        // The token travels in the query string.
        RestClient.doPost(getServerUrl(), getPersonalAddressBookUrl(), query, params.toJson(),
                new ContactListenerAdapter(listener));
    }

    /**
     * Delete contact by ID from user's personal address book
     * @param contactId ID of contact to be deleted
     * @param listener listener
     */
    public void deleteContact(String contactId, KandyResponseListener listener){
        String accessToken = AccessTokenProvider.getAccessToken(TokenType.USER);

        if(accessToken == null){
            KandyLog.e(TAG,"getPersonalAddressBook:  invalid accessToken");
            if(listener !=null) listener.onRequestFailed(510, "invalid access token");
            return;
        }

        QueryBuilder query = AccessTokenProvider.buildQuery(accessToken);
        // The contact to delete is named by the contact_id query parameter on the same personal
        // address book URL, not by a path segment.
        query.addParameter("contact_id", contactId);
        RestClient.doDelete(getServerUrl(), getPersonalAddressBookUrl(), query, null,
                new ResponseListenerAdapter(listener));
    }

    /**
     * Resolves to Settings.VERSION + "/users/addressbooks/personal". It is built fresh on each
     * call because UrlBuilder appends segments.
     */
    private String getPersonalAddressBookUrl() {
        return new UrlBuilder().base().users().addressbooks().personal().build();
    }

    /**
     * Orders contact ids by the display names found in contacts, so it only works for keys present
     * in that map. Example: ids 9 (null name), 3 ("Ann") and 5 ("Bob") sort as 9, 3, 5.
     */
    private class ContactNameComparator implements Comparator {
        private Map<Long, DeviceContact> contacts;

        public ContactNameComparator(Map<Long, DeviceContact> contacts) {
            this.contacts = contacts;
        }

        /**
         * Returns 0 when both sides have no name, a negative value when key1 has no name, and a
         * positive value when key2 has none. Otherwise the names are compared case-sensitively
         * with String.compareTo.
         */
        public int compareNames(Long key1, Long key2) {
            if(key2 == null && key1 == null){
                return 0;
            }
            if(contacts.get(key2) == null && contacts.get(key1) == null) {
                return 0;
            }
            if (contacts.get(key2).getDisplayName() == null && contacts.get(key1).getDisplayName() == null) {
                return 0;
            }
            if (key1 == null) {
                return -1;
            }
            if(contacts.get(key1) == null){
                return -1;
            }
            if (contacts.get(key1).getDisplayName() == null) {
                return -1;
            }
            if (key2 == null) {
                return 1;
            }
            if (contacts.get(key2) == null) {
                return 1;
            }
            if (contacts.get(key2).getDisplayName() == null) {
                return 1;
            }
            return contacts.get(key1).getDisplayName().compareTo(contacts.get(key2).getDisplayName());
        }

        @Override
        public int compare(Object o, Object o2) {
            int result = compareNames((Long)o, (Long)o2);
            // Contacts with equal names must stay separate entries in the sorted map
            if (result == 0 && o != null && o2 != null) {
                // Example: ids 4 and 7 both named "Ann" give compareNames 0, then 4 compareTo 7
                // gives -1. Both are kept, with 4 first.
                result = ((Long) o).compareTo((Long) o2);
            }
            return result;
        }
    }

    /**
     * Compares display names case-sensitively with String.compareTo. A null name sorts before
     * named contacts.
     */
    private class ContactComparator implements Comparator {
        /**
         * In this class it orders only the email-filtered list, which holds DeviceContact objects
         * rather than ids.
         */
        public int compareContacts(IKandyContact contact1, IKandyContact contact2) {
            String name1 = contact1.getDisplayName();
            String name2 = contact2.getDisplayName();
            if (name1 == null) {
                return name2 == null ? 0 : -1;
            }
            if (name2 == null) {
                return 1;
            }
            return name1.compareTo(name2);
        }

        @Override
        public int compare(Object o, Object o2) {
            return compareContacts((IKandyContact)o, (IKandyContact)o2);
        }
    }
}
