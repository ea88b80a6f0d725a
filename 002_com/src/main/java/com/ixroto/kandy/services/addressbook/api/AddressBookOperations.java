/*
 * Declares the address book operations: listener registration, personal and domain contact lookup,
 * adding and deleting contacts, reading device contacts, and blocking. Each request method takes a
 * listener object that receives its result.
 */
package com.ixroto.kandy.services.addressbook.api;

import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactParams;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter;
import com.ixroto.kandy.api.services.addressbook.KandyGetBlockContactListListener;
import com.ixroto.kandy.api.services.addressbook.KandySyncedContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyUnBlockActionListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.List;

public interface AddressBookOperations {
	
	void addListener(KandyAddressBookServiceNotificationListener listener);
	
	void removeListener(KandyAddressBookServiceNotificationListener listener);
	
	/**
	 * KandySyncedContactsListener is the type that PersonalAddressBookResponseHandler reports its
	 * SyncedContact list to.
	 */
	void getPersonalAddressBook(KandySyncedContactsListener listener);
	
	/**
	 * KandyContactListener is the type that ContactResponseHandler reports a single SyncedContact,
	 * or null, to.
	 */
	void addContact(KandyContactParams condition, KandyContactListener listener);
	
	void deleteContact(String Id,KandyResponseListener listener);
	
	void getDeviceContacts(KandyDeviceContactsFilter[] deviceContactsFilters, KandyContactsListener listener);
	
	void getDomainContacts(KandyContactsListener listener);
	
	/**
	 * Filtered form of getDomainContacts. Its results arrive on the same KandyContactsListener
	 * type.
	 */
	void getDomainDirectory(KandyDomainContactFilter domainContactFilter, boolean includeProfile, String domaiNname, KandyContactsListener listener);

	void blockContacts(List<KandyRecord> contactRecordsToBlock, KandyResponseListener blockContactResponseListener);
	
	/**
	 * KandyUnBlockActionListener is the type that UnblockActionResponseHandler reports to, with
	 * the records under success and those under not_found.
	 */
	void unblockContacts(List<KandyRecord> contactRecordsToUnBlock, KandyUnBlockActionListener unblockContactResponseListener);

	/**
	 * GetBlockContactListResponseHandler reports to this listener type with one KandyRecord per
	 * readable blocked contact.
	 */
	void getBlockContactList(KandyGetBlockContactListListener blockContactListResponseListener);

}
