package com.ixroto.mobile.api.services;

import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;

/**
 * Entry point to each feature service. It repeats getCallService and getVersion from
 * AnonymousServiceProviderInterface without extending it, so an object of one type cannot be
 * passed where the other is expected unless it implements both.
 */
public interface ServiceProviderInterface
{
    /**
     * Returns the address book service.
     * 
     * @return The address book service.
     */
    public AddressBookServiceInterface getAddressBookServiceService();

    /**
     * Returns the presence service.
     * 
     * @return The presence service.
     */
    public PresenceServiceInterface getPresenceService();

    /**
     * Returns the registration service.
     * 
     * @return The registration service.
     */
    public RegistrationServiceInterface getRegistrationService();

    /**
     * Returns the call service.
     * 
     * @return The call service.
     */
    public CallServiceInterface getCallService();

    /**
     * Returns the call log Service.
     * 
     * @return The Call Log Service.
     */
    public CallLogServiceInterface getCallLogService();
        
    /**
     * Returns the Message service.
     * 
     * @return The Message service.
     */
    public ImServiceInterface getIMService();

    /**
     * Returns the release version.
     * 
     * @return The version.
     */
    public String getVersion();

}
