/*
 * Holds one contact's name and presence state, and forwards per-contact actions to the shared
 * PresenceService singleton. retrieve, startWatch and stopWatch each wrap the stored name in a new
 * one-element list, so the service's list-based calls can be reused. Their results come back later
 * through the service's listener, not through this object.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

public class Presence implements PresenceInterface {

	/**
	 * Contact presence state.
	 */
	private Constants.PresenceStates state;

	/**
	 * Contact userName or AOR.
	 */
	private String contactName;

	@Override
	public Constants.PresenceStates getState() {
		return state;
	}

	@Override
	public void setState(Constants.PresenceStates state) {
		this.state = state;
	}

	@Override
	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void retrieve() {
		getPresenceService().retrievePresence(getContactName());
	}

	public void startWatch() {
		List<String> contactList = new ArrayList<String>();

		contactList.add(getContactName());

		getPresenceService().startWatch(contactList);
	}

	public void stopWatch() {
		List<String> contactList = new ArrayList<String>();

		contactList.add(getContactName());

		getPresenceService().stopWatch(contactList);
	}

	public PresenceService getPresenceService() {
		return PresenceService.getInstance();
	}
}
