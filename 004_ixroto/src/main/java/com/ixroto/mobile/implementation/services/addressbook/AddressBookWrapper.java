/*
 * Turns a parsed REST response body into a list of contacts and, for directory payloads, a
 * returned count. The constructor chooses the payload by key, preferring addressBookResponse over
 * directory. It reads entries only when that payload's statusCode is 0; a missing status counts as
 * -1 and is rejected. Each array element becomes one Contact, and absent fields fall back to the
 * org.json defaults (empty string, 0, false). All parsing happens in the constructor, so the
 * getters only return what it stored.
 */
package com.ixroto.mobile.implementation.services.addressbook;

import android.util.Log;

import com.ixroto.mobile.api.services.addressbook.ContactInterface;
import com.ixroto.mobile.impl.services.addressbook.Contact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wrapper that holds a list of {@link Contact}
 * objects. Helps to populate the List<Contact> using JSON.
 *
 */
public class AddressBookWrapper {

	/**
	 * Stays null unless a status-0 payload has an entries array whose elements are all JSON
	 * objects.
	 */
	private List<ContactInterface> contactList = null;

	private static final String entryId = "entryId"; //$NON-NLS-1$
	private static final String nickname = "nickname"; //$NON-NLS-1$
	private static final String primaryContact = "primaryContact"; //$NON-NLS-1$
	private static final String firstName = "firstName"; //$NON-NLS-1$
	private static final String lastName = "lastName"; //$NON-NLS-1$
	private static final String friendStatus = "friendStatus"; //$NON-NLS-1$
	private static final String photoUrl = "photoUrl"; //$NON-NLS-1$
	private static final String emailAddress = "emailAddress"; //$NON-NLS-1$
	private static final String homePhone = "homePhone"; //$NON-NLS-1$
	private static final String mobilePhone = "mobilePhone"; //$NON-NLS-1$
	private static final String businessPhone = "businessPhone"; //$NON-NLS-1$
	private static final String fax = "fax"; //$NON-NLS-1$
	private static final String pager = "pager"; //$NON-NLS-1$

	private static final String addressBookResponse = "addressBookResponse"; //$NON-NLS-1$
	private static final String directory = "directory"; //$NON-NLS-1$
	private static final String statusCode = "statusCode"; //$NON-NLS-1$
	private static final String addressBookEntries = "addressBookEntries"; //$NON-NLS-1$
	private static final String returnedDirectoryCount = "returnedDirectoryCount"; //$NON-NLS-1$
	private static final String directoryItems = "directoryItems"; //$NON-NLS-1$

	/**
	 * The count reported by a directory payload, not derived from the size of the contact list.
	 */
	private int directoryCount = 0;

	/**
	 * @param jsonResponse
	 */
	public AddressBookWrapper(JSONObject jsonResponse) {

		JSONObject jsonResult = null;

		// If a body has both keys, only addressBookResponse is read. With neither key, the wrapper
		// keeps a null list and a count of 0.
		if ((jsonResult = jsonResponse.optJSONObject(addressBookResponse)) != null) {
			wrapAddressBookResponse(jsonResult);
		} else if ((jsonResult = jsonResponse.optJSONObject(directory)) != null) {
			wrapDirectoryResponse(jsonResult);
		}
	}

	/**
	 * Returns the parsed contacts; null if the response had a non-zero
	 * status code or could not be parsed.
	 * 
	 * @return List<Contact>
	 */
	public java.util.List<ContactInterface> getContacts() {

		return contactList;
	}

	private void wrapAddressBookResponse(JSONObject jsonAddressBook) {

		int nStatusCode = jsonAddressBook.optInt(statusCode, -1);

		if (nStatusCode == 0) {
			JSONArray jsonAddressBookEntries = jsonAddressBook.optJSONArray(addressBookEntries);
			getContactsFromArray(jsonAddressBookEntries);
		}
	}

	private void wrapDirectoryResponse(JSONObject jsonDirectory) {

		int nStatusCode = jsonDirectory.optInt(statusCode, -1);
		// Read before the status check, so {"statusCode":1,"returnedDirectoryCount":5} gives a
		// count of 5 and a null list.
		directoryCount = jsonDirectory.optInt(returnedDirectoryCount, 0);
		if (nStatusCode == 0) {
			JSONArray jsonDirectoryItems = jsonDirectory.optJSONArray(directoryItems);
			getContactsFromArray(jsonDirectoryItems);
		}
	}

	/**
	 * Creates list of {@link Contact} objects from the contact
	 * JSON Array.
	 * 
	 * 
	 * @param contactArray
	 *            A {@link JSONArray} that contains {@link List} of
	 *            Contact objects.
	 */
	private void getContactsFromArray(JSONArray contactArray) {

		// A missing array leaves contactList null, while an empty array gives an empty list.
		if (contactArray != null) {

			contactList = new ArrayList<ContactInterface>();

			for (int jsonArrayIndex = 0; jsonArrayIndex < contactArray.length(); jsonArrayIndex++) {
				JSONObject jsonObjectInArray = contactArray.optJSONObject(jsonArrayIndex);
				// One non-object element discards the contacts already parsed: for an array like
				// [{...}, 5], the list goes back to null instead of keeping the first contact.
				if (jsonObjectInArray == null) {
					contactList = null;
					return;
				}
				Contact contact = new Contact();
				// optInt returns 0 when entryId is absent or not numeric, so all such entries
				// share id 0.
				contact.setEntryId(jsonObjectInArray.optInt(entryId));
				contact.setNickName(jsonObjectInArray.optString(nickname));
				contact.setPrimaryContact(jsonObjectInArray.optString(primaryContact));
				contact.setFirstName(jsonObjectInArray.optString(firstName));
				Log.i("firstname : ", jsonObjectInArray.optString(firstName));
				contact.setLastName(jsonObjectInArray.optString(lastName));
				// An absent or unparseable friendStatus gives false.
				contact.setFriend(jsonObjectInArray.optBoolean(friendStatus));
				contact.setPhotoUrl(jsonObjectInArray.optString(photoUrl));
				contact.setEmailAddress(jsonObjectInArray.optString(emailAddress));
				contact.setHomePhone(jsonObjectInArray.optString(homePhone));
				contact.setMobilePhone(jsonObjectInArray.optString(mobilePhone));
				// The JSON key businessPhone is stored as the contact's work phone.
				contact.setWorkPhone(jsonObjectInArray.optString(businessPhone));
				contact.setFax(jsonObjectInArray.optString(fax));
				contact.setPager(jsonObjectInArray.optString(pager));
				contactList.add(contact);
			}
		}
	}

	public int getDirectoryCount() {
		return directoryCount;
	}
}
