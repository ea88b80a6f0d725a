package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.core.model.AddressBookContact;

/**
 * Parameters of a contact to add to the personal address book.
 */
public class KandyContactParams extends AddressBookContact {

}
