package com.ixroto.mobile.api.services.addressbook;

import java.io.Serializable;

/**
 * A contact returned as response to the application.
 */

public interface ContactInterface extends Serializable {
	/**
	 * Returns first name of contact.
	 * 
	 * @return First Name
	 */
	String getFirstName();
	/**
	 * Returns last name of contact.
	 * 
	 * @return Last Name
	 */

	String getLastName();
	/**
	 * Returns nick name of contact.
	 * 
	 * @return Nick Name
	 */

	String getNickName();
	/**
	 * Returns work phone of contact.
	 * 
	 * @return Work Phone
	 */
	String getWorkPhone();
	/**
	 * Returns home phone of contact.
	 * 
	 * @return Home Phone
	 */
	String getHomePhone();
	/**
	 * Returns mobile phone of contact.
	 * 
	 * @return Mobile Phone
	 */
	String getMobilePhone();
	/**
	 * Returns fax number of contact.
	 * 
	 * @return Fax
	 */
	String getFax();
	/**
	 * Returns pager of contact.
	 * 
	 * @return Pager
	 */
	String getPager();
	/**
	 * Returns email address of contact.
	 * 
	 * @return Email
	 */
	String getEmailAddress();
	/**
	 * Returns photo url of the contact.
	 * 
	 * @return Photo Url
	 */
	String getPhotoUrl();
	/**
	 * Returns contact id.
	 * 
	 * @return Id
	 */
	int getEntryId();
	/**
	 * Returns source of the contact.
	 * 
	 * @return Source
	 */
	String getSources();
	/**
	 * Returns the primary contact of the contact.
	 * 
	 * @return Primary Contact
	 */
	String getPrimaryContact();
	/**
	 * Friend indicates whether the contact is on one's contact list or not.
	 * 
	 * @return Friend
	 */
	Boolean getFriend();

}
