package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the presence state of a contact and lets it be retrieved and watched
 * through the PresenceService.
 * 
 * 
 */
public class Presence implements PresenceInterface {

    /**
     * Only setState changes this. retrieve and the watch methods do not update it.
     */
    private Constants.PresenceStates state;
    private String contactName;

    /**
     * Returns the {@link Constants.PresenceStates}
     */
    @Override
    public Constants.PresenceStates getState() {
        return state;
    }

    /**
     * Sets the {@link Constants.PresenceStates}
     */
    @Override
    public void setState(Constants.PresenceStates state) {
        this.state = state;
    }

    /**
     * Returns the Contact Name as String
     */
    @Override
    public String getContactName() {
        return contactName;
    }

    /**
     * Sets the Contact Name
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * This can be called to retrieve the current presence state of the contact
     */
    public void retrieve() {
        // Results go to the PresenceService listener, not to this object.
        getPresenceService().retrievePresence(getContactName());
    }

    /**
     * This can be called to start the watch over the contact
     */
    public void startWatch() {
        // Wraps this contact in a one-element list because the service works on lists.
        List<String> contactList = new ArrayList<String>();
        contactList.add(getContactName());
        getPresenceService().startWatch(contactList);
    }

    /**
     * Stops the watching of presence state of a contact
     */
    public void stopWatch() {
        // Same one-element wrapping as startWatch.
        List<String> contactList = new ArrayList<String>();
        contactList.add(getContactName());
        getPresenceService().stopWatch(contactList);
    }

    /**
     * Returns the {@link PresenceService}
     * 
     * @return PresenceService instance
     */
    public PresenceService getPresenceService() {
        return PresenceService.getInstance();
    }
}
