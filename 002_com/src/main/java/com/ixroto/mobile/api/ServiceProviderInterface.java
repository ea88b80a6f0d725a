/*
 * Declares one access point that hands out the registration, address book, call, event, instant
 * messaging, call log and presence services, plus a version string, so that callers reach every
 * service through a single provider object rather than building each service themselves.
 */
package com.ixroto.mobile.api;

import com.ixroto.mobile.EventService;
import com.ixroto.mobile.RegistrationService;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;

public interface ServiceProviderInterface {
    public RegistrationService getRegistrationService();

    public AddressBookServiceInterface getAddressBookServiceService();

    public CallServiceInterface getCallService();

    public EventService getEventService();
    
    public ImServiceInterface getIMService();

    public CallLogServiceInterface getCallLogService();

    public PresenceServiceInterface getPresenceService();
    
    public String getVersion();
}
