/*
 * Mutable record of one address book or directory entry, filled through setters and read through
 * the ContactInterface getters. Fields stay null, and entryId stays 0, until set; no setter
 * validates its value.
 */
package com.ixroto.mobile.impl.services.addressbook;

import com.ixroto.mobile.api.services.addressbook.ContactInterface;

/**
 * One entry of the directory or of the personal address book, as the server returned it.
 */
public class Contact implements ContactInterface {

	private static final long serialVersionUID = 1L;

	private String firstName;
	private String lastName;
	private String nickName;
	private String workPhone;
	private String homePhone;
	private String mobilePhone;
	private String fax;
	private String pager;
	private String emailAddress;
	private String photoUrl;
	/**
	 * A primitive, so a contact whose id was never set reads as 0 rather than null.
	 */
	private int entryId;
	private String sources;
	private String primaryContact;
	/**
	 * Boxed, so an unset value reads as null, distinct from false. setFriend takes a primitive, so
	 * once it is set the value can never return to null.
	 */
	private Boolean friend;

	@Override
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@Override
	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	@Override
	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	@Override
	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	@Override
	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	@Override
	public String getPager() {
		return pager;
	}

	public void setPager(String pager) {
		this.pager = pager;
	}

	@Override
	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	@Override
	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	@Override
	public int getEntryId() {
		return entryId;
	}

	public void setEntryId(int entryId) {
		this.entryId = entryId;
	}

	@Override
	public String getSources() {
		return sources;
	}

	@Override
	public String getPrimaryContact() {
		return primaryContact;
	}

	public void setPrimaryContact(String primaryContact) {
		this.primaryContact = primaryContact;
	}

	@Override
	public Boolean getFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}
}
