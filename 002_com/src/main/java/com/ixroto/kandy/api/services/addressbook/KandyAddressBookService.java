/*
 * Exposes the address book operations as a lazily created singleton that holds no state of its
 * own. Each method looks up the address book module through KandyCore at call time and hands its
 * arguments and listener on unchanged. Registered listeners, contact data and any asynchronous
 * work therefore live in that module, not here.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.List;

/**
 * This class provides implementation of IKandyAddressBookService.<br>
 *
 */
public class KandyAddressBookService implements IKandyAddressBookService {

    private static final String TAG = "KandyAddressBookService";
    /**
     * Created on the first getInstance call and never reset by this class.
     */
    private static KandyAddressBookService sInstance = null;

    private KandyAddressBookService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Constructs an instance of KandyAddressBookService
     * <p>
     * This is a SINGLETON, use this method to get instance of KandyAddressBookService.
     * 
     * @return an instance of KandyAddressBookService
     */
    public static synchronized KandyAddressBookService getInstance() {
        // getInstance is synchronized, so concurrent first calls still create only one instance.
        if(sInstance == null) {
            sInstance = new KandyAddressBookService();
        }
        return sInstance;
    }

    @Override
    public void getDeviceContacts(KandyDeviceContactsFilter[] filters, KandyContactsListener listener) {
    	// The module is fetched on every call instead of being cached, so the request goes to
    	// whatever module KandyCore holds at that moment.
    	KandyCore.getInstance().getModules().getAddressBookModule().getDeviceContacts(filters, listener);
    }

    @Override
    public void getDomainDirectoryContacts(KandyContactsListener listener) {
    	KandyCore.getInstance().getModules().getAddressBookModule().getDomainContacts(listener);
    }

    @Override
    public void getFilteredDomainDirectoryContacts(KandyDomainContactFilter filter, boolean additionalFilter,
                                                   String keyword, KandyContactsListener listener) {
		// The boolean sits in the same position as the interface's getServiceUsers flag, so it
		// chooses service users over domain users. A null filter is passed through as is; the
		// interface describes null as filtering by neither DID nor email.
		KandyCore.getInstance().getModules().getAddressBookModule()
            .getDomainDirectory(filter, additionalFilter, keyword, listener);
    }

    @Override
    public void registerNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        // How duplicate or unknown listeners are handled on add and remove is left to the module.
        KandyCore.getInstance().getModules().getAddressBookModule().addListener(listener);
    }

    @Override
    public void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        KandyCore.getInstance().getModules().getAddressBookModule().removeListener(listener);
    }

    /******************************** START - PERSONAL ADDRESS BOOK *************************************************/

    @Override
    public void getPersonalAddressBook(KandySyncedContactsListener listener) {
    	KandyCore.getInstance().getModules().getAddressBookModule().getPersonalAddressBook(listener);
    }

    @Override
    public void addContactToPersonalAddressBook(KandyContactParams contactParams, KandyContactListener listener) {
        KandyCore.getInstance().getModules().getAddressBookModule().addContact(contactParams, listener);
    }

    @Override
    public void removePersonalAddressBookContact(String synchedId, KandyResponseListener listener) {
        // The id is the one given back when the contact was created; it is forwarded to the
        // module's deleteContact.
        KandyCore.getInstance().getModules().getAddressBookModule().deleteContact(synchedId, listener);
    }

    /******************************** END - PERSONAL ADDRESS BOOK *************************************************/

    @Override
    public void blockContact(List<KandyRecord> contacts, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getAddressBookModule().blockContacts(contacts, listener);
    }

    @Override
    public void unblockContact(List<KandyRecord> userIds, KandyUnBlockActionListener listener) {
        // The list is forwarded as is; the listener type reports unblocked and failed records as
        // two separate lists.
        KandyCore.getInstance().getModules().getAddressBookModule().unblockContacts(userIds, listener);
    }

    @Override
    public void getBlockContactList(KandyGetBlockContactListListener listener) {
        KandyCore.getInstance().getModules().getAddressBookModule().getBlockContactList(listener);
    }
    

}
