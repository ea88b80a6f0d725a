package com.ixroto.mobile.api.services.addressbook;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * The AddressBookServiceInterface has methods to retrieve the Addressbook 
 * from the server and search for particular contact in Directory.
 */
public interface AddressBookServiceInterface {

	/**
	 * Set the application callback listener.
	 * 
	 * @param addressBookApplicationListener interface implemented by application
	 */
	void setAddressBookApplicationListener(
			AddressBookApplicationListener addressBookApplicationListener);

	/**
	 * This method will retrieve the contacts of the account. 
	 * 
	 * @throws MobileException
	 */

	void retrieve() throws MobileException;

	/**
	 * This method will search the contacts in Directory.
	 * 
	 * @param mobileString the text to search for
	 * @param addressBookSearchType AddressBookSearchType
	 * @throws MobileException
	 */
	void searchDirectory(String mobileString,
			Constants.AddressBookSearchType addressBookSearchType) throws MobileException;

}
