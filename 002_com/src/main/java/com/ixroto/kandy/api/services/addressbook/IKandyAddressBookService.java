package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.List;

/**
 * Address book operations. Each request reports its result through the listener passed with it. In
 * getFilteredDomainDirectoryContacts the boolean comes before the keyword, so callers pass
 * (filterType, getServiceUsers, keyword, listener) whatever order the doc lists them in. A null
 * filterType means no DID or email filter. Personal contacts are removed by the ID received when
 * they were created. Block and unblock take lists of KandyRecord. Unblock reports successes and
 * failures as two separate lists in one onRequestSucceded call, so a partly failed request still
 * arrives as a success callback.
 */
public interface IKandyAddressBookService {

    /**
     * Registers a notification listener for various AddressBook service events and states
     * @param listener - KandyAddressBookServiceNotificationListener to be registered
     */
    void registerNotificationListener(KandyAddressBookServiceNotificationListener listener);

    /**
     * Unregisters a notification listener for various AddressBook service events and states
     * @param listener - KandyAddressBookServiceNotificationListener to be unregistered
     */
    void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener);

    /**
     * Receives the user's device contacts, filtered by the given filters<br>
     * Upon completion, the KandyContactsListener is invoked<br>
     *
     * @param filters - device contact list filter:all/favorites/etc
     * @param listener - KandyContactsListener
     */
    void getDeviceContacts(KandyDeviceContactsFilter[] filters, KandyContactsListener listener);

    /**
     * Gets the domain directory contacts<br>
     * Upon completion, the KandyContactsListener is invoked<br>
     *
     * @param listener - KandyContactsListener
     */
    void getDomainDirectoryContacts(KandyContactsListener listener);

    /**
     * Gets filtered domain directory contacts.<br>
     * The response may be filtered by specifying the DID/email/keyword, which the KandyContactsListener is invoked with filtered contact id objects
     *
     * @param filterType get contacts using DID, EMAIL or none(null)
     * @param keyword the keyword to search
     * @param getServiceUsers boolean, should get service user or domain users
     * @param listener - KandyContactsListener
     */
    void getFilteredDomainDirectoryContacts(KandyDomainContactFilter filterType,
                                            boolean getServiceUsers, String keyword, KandyContactsListener listener);

    /******************************** START - PERSONAL ADDRESS BOOK *************************************************/

    /**
     * Gets all synced contacts
     * Upon completion, the KandySyncedContactsListener is invoked<br>
     *
     * @param listener - KandySyncedContactsListener
     */
    void getPersonalAddressBook(KandySyncedContactsListener listener);

    /**
     * Add personal contact to PAB
     * Upon completion, the KandyContactListener is invoked<br>
     *
     * @param contactParams - contact parameters that will be embedded in the Contact object
     * @param listener - KandyContactListener
     */
    void addContactToPersonalAddressBook(KandyContactParams contactParams, KandyContactListener listener);

    /**
     * Remove a personal contact from the personal address book
     * Upon completion, the KandyResponseListener is invoked<br>
     *
     * @param contactId - the contact's ID to delete, as was received upon its creation
     * @param listener listener - KandyResponseListener
     */
    void removePersonalAddressBookContact(String contactId, KandyResponseListener listener);

    /******************************** END - PERSONAL ADDRESS BOOK *************************************************/


    /**
     * Block communication with a list of contacts
     *
     * @param contacts to be blocked
     * @param listerner The listener to get the response asynchronously
     */
    void blockContact(List<KandyRecord> contacts, KandyResponseListener listerner);

    /**
     * Unblock communication with a list of contacts
     *
     * @param contacts contacts to be unblocked
     * @param listener The listener to get the response asynchronously
     */
    void unblockContact(List<KandyRecord> contacts, KandyUnBlockActionListener listener);

    /**
     * Get the list of blocked contacts<br>
     *
     * @param listener The listener to get the response asynchronously
     */
    void getBlockContactList(KandyGetBlockContactListListener listener);
}
