package com.ixroto.kandy.account;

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
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.eventhandling.ContactRecord;
import com.ixroto.kandy.core.request.addressbook.AbstractAddressBookService;
import com.ixroto.kandy.request.contacts.ContactListLenientParser;
import com.ixroto.kandy.request.contacts.ContactListParser;
import com.ixroto.kandy.request.contacts.SingleContactRequest;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.RequestUtils.AccessTokenType;
import com.ixroto.kandy.base.SimpleResponseHandler;
import com.ixroto.kandy.base.UrlBuilder;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.device.ContactsProvider;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.QueryParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class is the communication peer for address book operations
 */
public class AddressBookService2 extends AbstractAddressBookService {
	/** Holds the TAG that helps to identify the log origin */
	private static final String TAG = AddressBookService2.class.getSimpleName();

	/** holds base relative url paths */
	private static final String addressBookUrl = KandyConfig.version + "/devices/addressbooks";
	private static final String addressBookHintsUrl = KandyConfig.version + "/devices/addressbooks/hints";
	
	private static final String domainDirectoryUrl = KandyConfig.version + "/domains/directories/native";
	private static final String userDirectoryUrl = KandyConfig.version + "/users/directories/native";
	
	/**
	 * getDomainSearchUrl picks one of these search paths from the filter. ALL and any unlisted
	 * filter use the general search path.
	 */
	private static final String domainSearchUrl = KandyConfig.version + "/domains/directories/native/search";
	private static final String phoneNumberSearchUrl = KandyConfig.version + "/domains/directories/native/searches/phone_number";
	private static final String nameSearchUrl = KandyConfig.version + "/domains/directories/native/searches/name";
	private static final String userIdSearchUrl = KandyConfig.version + "/domains/directories/native/searches/user_id";
	

	public static synchronized AddressBookService2 getInstance() {
		if (instance == null)
			instance = new AddressBookService2();

		return instance;
	}

	/** Holds the instance of the class */
	private static AddressBookService2 instance = null;

	/** The notification listeners the contacts observer is registered for */
	private final Set<KandyAddressBookServiceNotificationListener> observerListeners = new HashSet<KandyAddressBookServiceNotificationListener>();

	/** Hides the empty constructor */
	private AddressBookService2() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * Listener used for monitoring device address book changes.
	 */
	private ContentObserver contactObserver = new ContentObserver(null) {

		// The observer was built with a null Handler, so this runs on the thread that delivers the
		// change, not the main thread. Listeners are notified from that thread.
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// notify listeners that there is a change on the device address
			// book.
			AddressBookService2.super.onDeviceAddressBookChanged();
		}
	};

	/**
	 * Register a listener that gets notified on all address book events. On
	 * device address book change, suggest address book hints change, etc.
	 * 
	 * @param listener
	 *            The listener that gets notified on all address book events.
	 */
	@Override
	public void registerNotificationListener(KandyAddressBookServiceNotificationListener listener) {
		super.registerNotificationListener(listener);
		observerListeners.add(listener);
		Uri addressBookUri = ContactsProvider.ContactRow.contentUri;
		// Changes to URIs under the contacts URI also trigger the observer, not only the exact
		// URI.
		boolean notifyDescendants = true;
		Kandy.getApplicationContext().getContentResolver()
		.registerContentObserver(addressBookUri, notifyDescendants, contactObserver);
	}

	/**
	 * Un-register a listener that gets notified on all address book events.
	 * 
	 * @param listener
	 *            The listener that gets notified on all address book events.
	 */
	@Override
	public void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener) {
		super.unregisterNotificationListener(listener);
		// The observer is removed with the last notification listener.
		observerListeners.remove(listener);
		if (observerListeners.isEmpty()) {
			Kandy.getApplicationContext().getContentResolver().unregisterContentObserver(contactObserver);
		}
	}

	/**
	 * Acquires all device address book Kandy Contacts asynchronously and
	 * notifies the provided listener upon completion.
	 * 
	 * @param filters
	 *            The filters that should be set in order to filter out unwanted
	 *            contacts from the returned list.
	 * @param listener
	 *            The listener that should be invoked upon address book
	 *            acquirement. Cannot be null.
	 */
	public void getDeviceContacts(final KandyDeviceContactsFilter[] filters, final KandyContactsListener listener) {
		// Checked before the worker starts, so a missing listener fails the caller synchronously.
		if (listener == null) {
			throw new IllegalArgumentException("The listener is mandatory for this API call");
		}
		
		// The queries run on a new thread named by TAG, and the listener is called from that
		// thread, not the caller's.
		new Thread(new Runnable() {
			
			public void run() {
				Cursor cursor = null;
				try {
					// An SQLiteException reports error code 501 and ends the request with no
					// contacts delivered.
					cursor = ContactsProvider.queryDeviceContacts(filters);
				} catch (SQLiteException e) {
					KandyLog.e(TAG, " " + e.getLocalizedMessage(), e);
					listener.onRequestFailed(501, e.getLocalizedMessage());
					return;
				}

				// No matching contacts is a success with an empty list, not a failure.
				if (cursor.getCount() < 1) {
					KandyLog.w(TAG, "getDeviceContacts: " + " no contacts found");
					listener.onRequestSucceded(new ArrayList<IKandyContact>());
					if (cursor != null){
						cursor.close();
					}
					return;
				}
				// Keyed by contact id so the data rows read below can be joined to their contact.
				Map<Long, ContactRecord> allContacts = new HashMap<Long, ContactRecord>(cursor.getCount());
				
				while (cursor.moveToNext()) {
					long id = ContactsProvider.ContactRow.getId(cursor);
					String contactDisplayName = ContactsProvider.ContactRow.getDisplayName(cursor);
					ContactRecord contactRecord = new ContactRecord();
					contactRecord.setDisplayName(contactDisplayName);
					allContacts.put(id, contactRecord);
				}
				cursor.close();
				KandyLog.d(TAG, "contacts count: " + allContacts.size());
				
				// All data rows are read in one pass and matched by contact id. Rows for contacts
				// missing from the first query are skipped.
				Cursor dataCursor = ContactsProvider.queryAllData();
				
				//apply filters
				boolean emailOnly = false;
				// The first ALL or HAS_EMAIL_ADDRESS entry decides the mode, e.g.
				// {HAS_EMAIL_ADDRESS, ALL} means email only. A null array or no such entry keeps
				// every contact.
				if (filters != null) {
					for (KandyDeviceContactsFilter filter : filters) {
						if (KandyDeviceContactsFilter.ALL.equals(filter)) {
							emailOnly = false;
							break;
						} else if (KandyDeviceContactsFilter.HAS_EMAIL_ADDRESS.equals(filter)) {
							emailOnly = true;
							break;
						}
					}
				}
				
				ArrayList<IKandyContact> contacts = new ArrayList<IKandyContact>();

				while (dataCursor.moveToNext()) {
					ContactRecord contact = allContacts.get(ContactsProvider.DataRow.getContactId(dataCursor));
					if (contact == null) {
						continue;
					}

					String mimetype = ContactsProvider.DataRow.getMimeType(dataCursor);
					if (ContactsProvider.DataRow.isPhoneMimeType(mimetype)) {
						String contactPhoneNumber = ContactsProvider.DataRow.getPhoneNumber(dataCursor);
						KandyContactRecordType phoneType = ContactsProvider.DataRow.getPhoneType(dataCursor);
						if (contactPhoneNumber != null)
							contact.addNumber(new KandyPhoneContactRecord(contactPhoneNumber, phoneType));
					} else if (ContactsProvider.DataRow.isEmailMimeType(mimetype)) {
						String contactEmail = ContactsProvider.DataRow.getEmailAddress(dataCursor);
						KandyContactRecordType type = ContactsProvider.DataRow.getEmailType(dataCursor);
						if (contactEmail != null) {
							contact.addEmail(new KandyEmailContactRecord(contactEmail, type));
							// In email-only mode a contact joins the result on its first email.
							// The contains check stops a second entry when it has several emails.
							if (emailOnly) {
								//do not duplicate
								if (!contacts.contains(contact)) {
									contacts.add(contact);
								}
							}
						}
					} else if(ContactsProvider.DataRow.isNameMimeType(mimetype)) {
						// The data2, data3 and data5 columns are stored as first, last and middle
						// name. Absent values add no key.
						String firstName = ContactsProvider.DataRow.getData2Value(dataCursor);
						if (firstName != null) {
							contact.addData("first_name", firstName);
						}
						String lastName = ContactsProvider.DataRow.getData3Value(dataCursor);
						if (lastName != null) {
							contact.addData("last_name", lastName);
						}
						String middleName = ContactsProvider.DataRow.getData5Value(dataCursor);
						if (middleName != null) {
							contact.addData("middle_name", middleName);
						}
					} else if(ContactsProvider.DataRow.isOrganizationMimeType(mimetype)) {
						String company = ContactsProvider.DataRow.getName(dataCursor);
						if (company != null) {
							contact.addData("organization_company", company);
						}
						String title = ContactsProvider.DataRow.getData4Value(dataCursor);
						if (title != null) {
							contact.addData("organization_title", title);
						}
						String department = ContactsProvider.DataRow.getData5Text(dataCursor);
						if (department != null) {
							contact.addData("organization_department", department);
						}
						String jobDescription = ContactsProvider.DataRow.getData6Value(dataCursor);
						if (jobDescription != null) {
							contact.addData("organization_job_description", jobDescription);
						}
					}

				}

				dataCursor.close();

				//add all the values to the result list
				if (emailOnly) {
					// Email-only results are sorted by display name with ContactComparator.
					Collections.sort(contacts, new ContactComparator());
				} else {
					// Otherwise every contact found in the first query is returned, with or
					// without phone or email. A TreeMap keyed by id sorts them with the
					// display-name comparator.
					Comparator<Long> comp = new DisplayNameIdComparator(allContacts);
					Map<Long, IKandyContact> map = new TreeMap<Long, IKandyContact>(comp);
					map.putAll(allContacts);
					// The list is rebuilt from the map values so it follows the comparator order.
					contacts = new ArrayList<IKandyContact>(allContacts.size()); 
					contacts.addAll(map.values());
				}
				listener.onRequestSucceded(contacts);
				
			}
		}, TAG).start();
	}

	/**
	 * Acquires all domain Kandy Contacts asynchronously and notifies the
	 * provided listener upon completion.
	 * 
	 * @param listener
	 *            The listener that should be invoked upon domain address book
	 *            acquirement.
	 */
	public void getDomainContacts(KandyContactsListener listener) {
		KandyLog.d(TAG, "getDomainContacts: ");
		String path = null;
		String accessToken = null;
		String domainAccessToken = RequestUtils.getAccessToken(AccessTokenType.DOMAIN);
		String userAccessToken = RequestUtils.getAccessToken(AccessTokenType.USER);
		// The domain token takes precedence. The user token and the user directory path are used
		// only when no domain token is present.
		if (domainAccessToken != null && !TextUtils.isEmpty(domainAccessToken)) {
			path = domainDirectoryUrl;
			accessToken = domainAccessToken;
		} else if (userAccessToken != null && !TextUtils.isEmpty(userAccessToken)) {
			path = userDirectoryUrl;
			accessToken = userAccessToken;
		} else if (listener != null) {
			listener.onRequestFailed(510, "invalid access token");
			return;
		}

		QueryParams params = RequestUtils.createParams(accessToken);
		HttpRequests.get(getBaseUrl(), path, params, null, new ContactListParser(listener));
	}

	public String getBaseUrl() {
		return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
	}
	
	/**
	 * Acquires all domain Kandy Contacts (relevant with the provided filter)
	 * asynchronously and notifies the provided listener upon completion.
	 * 
	 * @param filter
	 *            The filter that should be applied upon the search. See more in
	 *            the coresponding object's docs. Cannot be null.
	 * @param isCaseSensitive
	 *            The flag that indicates if the search is going to take into
	 *            consideration cases of the letters on the provided search
	 *            string.
	 * @param searchString
	 *            The string that should be used for querying the domain
	 *            address book.
	 * @param listener
	 *            The listener that should be invoked upon domain address book
	 *            acquirement.
	 */
	public void searchDomainDirectory(KandyDomainContactFilter filter, boolean isCaseSensitive, String searchString, final KandyContactsListener listener) {
		KandyLog.d(TAG, "getDomainDirectory: ");
		// A null search string fails with 60000 before any token check. An empty string is still
		// sent.
		if (searchString == null) {
			if (listener != null) {
				listener.onRequestFailed(60000, "Search string is null");			
			}
			return;			
		}
		// Search always uses the domain token, with no fallback to the user token.
		String accessToken = RequestUtils.getAccessToken(AccessTokenType.DOMAIN);
		if (accessToken == null) {
			KandyLog.e(TAG, "getDomainContacts:  invalid accessToken");
			if (listener != null) {
				listener.onRequestFailed(510, "invalid access token");			
			}
			return;
		}

		QueryParams params = RequestUtils.createParams(accessToken);
		params.add("search_string", searchString);
		// The case-sensitivity flag is sent as "1" or "0".
		params.add("case_sensitive", isCaseSensitive ? "1" : "0");
		
		String url = getDomainSearchUrl(filter);
		HttpRequests.get(getBaseUrl(), url, params, null, new ContactListParser(listener));
	}

	private static String getDomainSearchUrl(KandyDomainContactFilter filter) {
		// The filter must not be null, since switching on a null enum throws NullPointerException.
		switch(filter) {
			case ALL: return domainSearchUrl;
			case PHONE: return phoneNumberSearchUrl;
			case FIRST_AND_LAST_NAME: return nameSearchUrl;
			case USER_ID: return userIdSearchUrl;
		}
		
		return domainSearchUrl;
	}

	/**
	 * Acquires all personal Kandy Contacts asynchronously and notifies the
	 * provided listener upon completion.
	 * 
	 * @param listener
	 *            The listener that should be invoked upon personal address book
	 *            acquirement.
	 */
	public void getPersonalAddressBook(final KandyContactsListener listener) {
		String accessToken = RequestUtils.getAccessToken(AccessTokenType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
			if (listener != null) {
				listener.onRequestFailed(510, "invalid access token");			
			}
			return;
		}

		QueryParams params = RequestUtils.createParams(accessToken);
		// The personal address book is parsed with the lenient parser, while directory results use
		// ContactListParser.
		HttpRequests.get(getBaseUrl(), getPersonalAddressBookUrl(), params, null, new ContactListLenientParser(listener));
	}
	
	/**
	 * Creates a new Kandy Contact in the personal address book and notifies the
	 * provided listener upon completion.
	 * 
	 * @param newContact
	 *            This object contains the information about the new Kandy
	 *            Contact that must be created. Cannot be null.
	 * @param listener
	 *            The listener that is going to be invoked upon Kandy Contact
	 *            creation.
	 */
	public void addPersonalContact(final KandyContactParams newContact, final KandyContactListener listener) {
		String accessToken = RequestUtils.getAccessToken(AccessTokenType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
			if (listener != null) {
				listener.onRequestFailed(510, "invalid access token");			
			}
			return;
		}
		
        QueryParams params = RequestUtils.createParams(accessToken);
        // newContact must not be null, because its JSON forms the request body.
        HttpRequests.post(getBaseUrl(), getPersonalAddressBookUrl(), params, newContact.toJson(), new SingleContactRequest(listener));		
		
	}

	/**
	 * Deletes a Kandy Contact in the personal address book and notifies the
	 * provided listener upon completion.
	 * 
	 * @param contactId
	 *            This is a String with the Kandy Contacts Id that is going to
	 *            be deleted.
	 * @param listener
	 *            The listener that is going to be invoked upon Kandy Contact
	 *            delete.
	 */
	public void deletePersonalContact(final String contactId, final KandyResponseListener listener) {

		String accessToken = RequestUtils.getAccessToken(AccessTokenType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
			if (listener != null) {
				listener.onRequestFailed(510, "invalid access token");			
			}
			return;
		}
		
        QueryParams params = RequestUtils.createParams(accessToken);
        // The contact id is sent as a query parameter of the DELETE, not in the path or body.
        params.add("contact_id", contactId);
        HttpRequests.delete(getBaseUrl(), getPersonalAddressBookUrl(), params, null, new SimpleResponseHandler(listener));
	}
	
	private String getPersonalAddressBookUrl() {
		UrlBuilder urlBuilder = new UrlBuilder();
		urlBuilder.appendBaseUrl().users().addressBooks().personal();
		return urlBuilder.build();
	}
	
	/**
	 * Orders contact ids by the display names looked up in the map. An id with no name sorts
	 * before a named one.
	 */
	private class DisplayNameIdComparator implements Comparator<Long> {
		
		private Map<Long, ContactRecord> contactsById;
		
		public DisplayNameIdComparator(Map<Long, ContactRecord> contactsById) {
			super();
			this.contactsById = contactsById;
		}


		public int compareDisplayNames(Long id1, Long id2) {
			// Both ids missing, both records missing, or both names null compare as equal.
			if ((id1 == null && id2 == null) || (contactsById.get(id2) == null && contactsById.get(id1) == null) ||
				(contactsById.get(id2).getDisplayName() == null && contactsById.get(id1).getDisplayName() == null)) {
				return 0;
			} else if ((id1 == null) || (contactsById.get(id1) == null) || contactsById.get(id1).getDisplayName() == null) {
				return -1;
			} else if ((id2 == null) || (contactsById.get(id2) == null) || contactsById.get(id2).getDisplayName() == null) {
				return 1;
			} else {
				// String.compareTo is case-sensitive, so "bob" sorts after "Zoe" because lowercase
				// letters follow uppercase ones.
				return contactsById.get(id1).getDisplayName().compareTo(contactsById.get(id2).getDisplayName());
			}
		}


		public int compare(Long id1, Long id2) {
			int result = compareDisplayNames(id1, id2);
			// Equal display names are ordered by id so that distinct contacts are all kept.
			if (result != 0 || id1 == null || id2 == null) {
				return result;
			}
			return id1.compareTo(id2);
		}

	}

	/**
	 * Orders contacts by display name with a case-sensitive compareTo. A null name sorts first.
	 */
	private class ContactComparator implements Comparator<IKandyContact> {
		
		public int compareContacts(IKandyContact one, IKandyContact another) {
			if (one.getDisplayName() == null) {
				return another.getDisplayName() == null ? 0 : -1;
			}
			if (another.getDisplayName() == null) {
				return 1;
			}
			return one.getDisplayName().compareTo(another.getDisplayName());
		}
		
		public int compare(IKandyContact one, IKandyContact another) {
			return compareContacts(one, another);
		}
	}
}
