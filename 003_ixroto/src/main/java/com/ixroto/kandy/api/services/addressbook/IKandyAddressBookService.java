package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * This interface provide the API to access phone's contact list and the user's
 * directory list.
 */
public interface IKandyAddressBookService {

    /**
     * Register notification listener.
     *
     * @param notifictionListener - callback listener.
     */
    void registerNotificationListener(KandyAddressBookServiceNotificationListener notifictionListener);

    /**
     * Remove notification listener.
     *
     * @param notifictionListener - callback listener.
     */
    void unregisterNotificationListener(KandyAddressBookServiceNotificationListener notifictionListener);

    /**
     * Gets the device contacts by a specified filter.
     * You will get the device contacts in a list object via the
     * KandyContactsListener asynchronized.
     * A user cannot call this API until the user's login is successful.
     *
     * @param contacts_filter - filters to apply
     * @param listner         - callback listener.
     */
    void getDeviceContacts(KandyDeviceContactsFilter[] contacts_filter, KandyContactsListener listner);

    /**
     * Gets the domain directory contacts.
     * You will get the domain contacts in a list object via the
     * KandyContactsListener asynchronized.
     * A user cannot call this API until the user's login is successful.
     *
     * @param listener - callback listener.
     */
    void getDomainDirectoryContacts(KandyContactsListener listener);

    /**
     * Gets the filtered domain directory contacts.
     * You will get the domain contacts in a list object via the
     * KandyContactsListener asynchronized.
     * A user cannot call this API until the user's login is successful.
     *
     * @param filter          - search by.
     * @param isCaseSensitive - true if the search is case sensitive, otherwise false
     * @param search_string   - search string
     * @param listener        - callback listener.
     */
    void getFilteredDomainDirectoryContacts(KandyDomainContactFilter filter,
                                            boolean isCaseSensitive,
                                            String search_string,
                                            KandyContactsListener listener);

    /**
     * Gets the personal address book.
     * You will get the contacts in a list object via the
     * KandyContactsListener asynchronized.
     * A user cannot call this API until the user's login is successful.
     *
     * @param listener - callback listener
     */
    void getPersonalAddressBook(KandyContactsListener listener);

    /**
     * Add new contact to your personal address book.
     *
     * @param pab_contact - new contact parameters
     * @param listener - callback listener
     */
    void addContactToPersonalAddressBook(KandyContactParams pab_contact, KandyContactListener listener);

    /**
     * Remove contact from your personal address book.
     *
     * @param pab_contact - contact id
     * @param listener    - callback listener
     */
    void removePersonalAddressBookContact(String pab_contact, KandyResponseListener listener);
}
