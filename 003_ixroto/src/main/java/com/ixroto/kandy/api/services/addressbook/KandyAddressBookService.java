/*
 * Gives callers address book operations through one lazily created shared instance. Each method
 * forwards its arguments unchanged to the address book module that KandyCore's module locator
 * returns at call time, and the class keeps no state besides that instance. Because the module is
 * looked up on every call rather than cached, the next call uses whatever module the locator
 * returns at that moment.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * Provides the API to access phone's contact list and the user's directory
 * list.There is no need to create instance of this class directly from outside,
 * to get instance of the class you need <br>
 * to use
 * {@link com.ixroto.kandy.api.services.IKandyServices#getAddressBookService()}
 */
public class KandyAddressBookService implements IKandyAddressBookService {

    /**
     * Log tag; used only by the constructor's log line.
     */
    private static final String TAG = KandyAddressBookService.class.getSimpleName();
    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static KandyAddressBookService sInstance = null;

    /**
     * Instantiates a new kandy address book service.
     */
    private KandyAddressBookService() {
        // Runs only when getInstance creates the instance, so the message appears once for the
        // shared instance.
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * @return Singleton for accessing Kandy services.
     */
    public static synchronized KandyAddressBookService getInstance() {
        // The method is synchronized, so the null check and the creation run as one step and two
        // threads cannot each create an instance.
        if (sInstance == null) {
            sInstance = new KandyAddressBookService();
        }
        return sInstance;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService#getDeviceContacts(com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter[], com.ixroto.kandy.api.services.addressbook.KandyContactsListener)
     */
    public void getDeviceContacts(KandyDeviceContactsFilter[] filters,
                                  KandyContactsListener listner) {
        // The filters array goes through as given, so how null or empty filters behave is decided
        // by the module.
        KandyCore.getInstance().getModuleLocator().getAddressBookModule().getDeviceContacts(filters, listner);
    }

    @Override
    public void getDomainDirectoryContacts(KandyContactsListener listener) {
        KandyCore.getInstance().getModuleLocator().getAddressBookModule().getDomainDirectoryContacts(listener);
    }

    @Override
    public void getFilteredDomainDirectoryContacts(KandyDomainContactFilter filter, boolean isCaseSensitive, String search_string, KandyContactsListener listener) {
        // All four arguments are passed through in the same order, with the case flag untouched.
        KandyCore.getInstance().getModuleLocator().getAddressBookModule().getFilteredDomainDirectoryContacts(filter, isCaseSensitive, search_string, listener);
    }

    @Override
    public void registerNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        // Registration and removal both go to the same module, so a listener added here can be
        // removed through unregisterNotificationListener.
        KandyCore.getInstance().getModuleLocator().getAddressBookModule().registerNotificationListener(listener);
    }

    @Override
    public void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        KandyCore.getInstance().getModuleLocator().getAddressBookModule().unregisterNotificationListener(listener);
    }

    @Override
    public void getPersonalAddressBook(KandyContactsListener listener) {
        KandyCore.getInstance().getModuleLocator().getAddressBookModule().getPersonalAddressBook(listener);
    }

    @Override
    public void addContactToPersonalAddressBook(KandyContactParams contactParams, KandyContactListener listener) {
        KandyCore.getInstance().getModuleLocator().getAddressBookModule().addContactToPersonalAddressBook(contactParams, listener);
    }

    @Override
    public void removePersonalAddressBookContact(String contactId, KandyResponseListener listener) {
        KandyCore.getInstance().getModuleLocator().getAddressBookModule().removePersonalAddressBookContact(contactId, listener);
    }
}
