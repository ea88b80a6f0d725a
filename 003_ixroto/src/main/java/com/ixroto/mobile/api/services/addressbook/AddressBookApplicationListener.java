package com.ixroto.mobile.api.services.addressbook;

import com.ixroto.mobile.api.utilities.MobileError;

import java.util.List;

/**
 * Callbacks of the Address book service, called on success or failure of
 * its operations.
 */
public interface AddressBookApplicationListener {

	/**
	 * This method will get called in case of successful retrieval of Addressbook 
	 * from server.
	 * 
	 * @param contacts List of ContactInterface. Each represents one contact.
	 */
	void retrieveSucceed(List<ContactInterface> contacts);

	/**
	 * This method will get called in case of any failure in retrieval of
	 * Addressbook entries from server.
	 * 
	 * @param mobileError Contains the error detailed reason.
	 */
	void retrieveFailure(MobileError mobileError);

	/**
	 * This method will get called in case of successful Directory search.
	 * 
	 * @param totalContacts Count of the contacts found in the search.
	 * @param contatcs List of ContactInterface. Each represents one contact.
	 */

	void searchDirectorySucceed(int totalContacts, List<ContactInterface> contatcs);

	/**
	 * This method will get called in case of any failure in searching 
	 * the Directory.
	 * 
	 * @param mobileError Contains the error detailed reason.
	 */

	void searchDirectoryFailure(MobileError mobileError);

}
