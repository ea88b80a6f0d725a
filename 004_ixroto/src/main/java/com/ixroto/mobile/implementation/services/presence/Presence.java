/*
 * Presence state and contact name of one contact. Its methods pass a one-element list, or the name
 * itself, to PresenceService to retrieve the state or to start or stop watching it.
 */
package com.ixroto.mobile.implementation.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

public class Presence implements PresenceInterface {

	/**
	 * Holds a shared Constants.PresenceStates value, so any note comes from that shared object.
	 */
	private Constants.PresenceStates state;
	private String contactName;

	@Override
	public Constants.PresenceStates getState() {
		return this.state;
	}

	@Override
	public void setState(Constants.PresenceStates state) {
		this.state = state;
	}

	@Override
	public String getContactName() {
		return this.contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void retrieve() {
		getPresenceService().retrievePresence(this.getContactName());
	}

	/**
	 * Watching is done through PresenceService's binder, so nothing happens if that binder is not
	 * set.
	 */
	public void startWatch() {
		List<String> list = new ArrayList<String>();
		list.add(this.getContactName());
		getPresenceService().startWatch(list);
	}

	public void stopWatch() {
		List<String> contactNames = new ArrayList<String>();
		contactNames.add(this.getContactName());
		getPresenceService().stopWatch(contactNames);
	}
	
	/**
	 * Overridable accessor, so a subclass can use another PresenceService.
	 */
	public PresenceService getPresenceService()
	{
		return PresenceService.getInstance();
	}

}
