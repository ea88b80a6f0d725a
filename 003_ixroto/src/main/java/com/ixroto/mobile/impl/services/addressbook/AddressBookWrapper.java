/*
 * Turns a JSON response body into a list of Contact objects. The body may hold an address book
 * listing or a directory search result. The constructor picks the section, checks its statusCode
 * and builds the list from the entries array. A null list signals that nothing usable was found,
 * and AddressBookService treats that as a failure. For directory results it also keeps the
 * server-reported item count.
 */
package com.ixroto.mobile.impl.services.addressbook;

import android.util.Log;

import com.ixroto.mobile.api.services.addressbook.ContactInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressBookWrapper {

    /**
     * Stays null unless a section with status 0 and an entries array is found and every element is
     * an object.
     */
    private List<ContactInterface> contactList = null;

    // Key Strings For contacts.
    private static final String entryId = "entryId";
    private static final String nickname = "nickname";
    private static final String primaryContact = "primaryContact";
    private static final String firstName = "firstName";
    private static final String lastName = "lastName";
    private static final String friendStatus = "friendStatus";
    private static final String photoUrl = "photoUrl";
    private static final String emailAddress = "emailAddress";
    private static final String homePhone = "homePhone";
    private static final String mobilePhone = "mobilePhone";
    private static final String businessPhone = "businessPhone";
    private static final String fax = "fax";
    private static final String pager = "pager";
    
    // Key strings for contact group.
    private static final String addressBookResponse = "addressBookResponse";
    private static final String directory = "directory";
    private static final String statusCode = "statusCode";
    private static final String addressBookEntries = "addressBookEntries";
    private static final String returnedDirectoryCount = "returnedDirectoryCount";
    private static final String directoryItems = "directoryItems";
    
    /**
     * Remains 0 for address book responses and when the directory object lacks
     * returnedDirectoryCount.
     */
    private int directoryCount = 0;

    /**
     * If both keys are present, only addressBookResponse is used. If neither is present, nothing
     * is parsed and the list stays null.
     */
    public AddressBookWrapper(JSONObject jsonResponse) {
        JSONObject jAddressBook;
        if ((jAddressBook = jsonResponse.optJSONObject(addressBookResponse)) != null) {
            wrapAddressBookResponse(jAddressBook);
        } else {
            JSONObject jDir;
            if ((jDir = jsonResponse.optJSONObject(directory)) != null) {
                wrapDirectoryResponse(jDir);
            }
        }
    }

    public List<ContactInterface> getContacts() {
        return contactList;
    }

    private void wrapAddressBookResponse(JSONObject jAddressBook) {
        int status;

        // A missing statusCode reads as -1 and, like any non-zero value, leaves the list null.
        status = jAddressBook.optInt(statusCode, -1);
        if (status == 0) {
            JSONArray entries;
            entries = jAddressBook.optJSONArray(addressBookEntries);
            getContactsFromArray(entries);
        }
    }

    private void wrapDirectoryResponse(JSONObject jDir) {
        int status;

        status = jDir.optInt(statusCode, -1);
        // Read before the status check, so the count is kept even when the status is non-zero and
        // no contacts are built.
        directoryCount = jDir.optInt(returnedDirectoryCount, 0);
        if (status == 0) {
            JSONArray items = jDir.optJSONArray(directoryItems);
            getContactsFromArray(items);
        }
    }

    private void getContactsFromArray(JSONArray entries) {
        if (entries != null) {
            contactList = new ArrayList<ContactInterface>();
            for (int i = 0; i < entries.length(); i++) {
                // A single non-object element discards everything parsed so far. For example,
                // [{...}, 5] ends with a null list rather than one contact.
                JSONObject jsonContact = entries.optJSONObject(i);
                if (jsonContact != null) {
                    Contact tContact = new Contact();
                    // Missing fields take the org.json opt defaults instead of raising errors, so
                    // a partial entry still becomes a Contact.
                    tContact.setEntryId(jsonContact.optInt(entryId));
                    tContact.setNickName(jsonContact.optString(nickname));
                    tContact.setPrimaryContact(jsonContact.optString(primaryContact));
                    tContact.setFirstName(jsonContact.optString(firstName));
                    Log.i("firstname : ", jsonContact.optString(firstName));
                    tContact.setLastName(jsonContact.optString(lastName));
                    tContact.setFriend(jsonContact.optBoolean(friendStatus));
                    tContact.setPhotoUrl(jsonContact.optString(photoUrl));
                    tContact.setEmailAddress(jsonContact.optString(emailAddress));
                    tContact.setHomePhone(jsonContact.optString(homePhone));
                    tContact.setMobilePhone(jsonContact.optString(mobilePhone));
                    tContact.setWorkPhone(jsonContact.optString(businessPhone));
                    tContact.setFax(jsonContact.optString(fax));
                    tContact.setPager(jsonContact.optString(pager));
                    contactList.add(tContact);
                } else {
                    contactList = null;
                    break;
                }
            }
        }
    }

    /**
     * Taken from the server response; it can differ from the size of getContacts().
     */
    public int getDirectoryCount() {
        return directoryCount;
    }
}
