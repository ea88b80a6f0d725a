package com.ixroto.mobile.api;

import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.event.EventServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;

/**
 * Provides access to the services of the Mobile Client.
 */
public interface ServiceProviderInterface {

	/**
	 * Returns reference of Addressbook service.
	 * 
	 * @return AddressBookServiceInterface
	 */
	AddressBookServiceInterface getAddressBookServiceService();

	/**
	 * Returns reference of Presence service.
	 * 
	 * @return PresenceServiceInterface
	 */
	PresenceServiceInterface getPresenceService();

	/**
	 * Returns reference of Registration service.
	 * 
	 * @return RegistrationServiceInterface
	 */
	RegistrationServiceInterface getRegistrationService();

	/**
	 * Returns reference of Call service.
	 * 
	 * @return CallServiceInterface
	 */
	CallServiceInterface getCallService();

	/**
	 * Returns reference of Call log service.
	 * 
	 * @return CallLogServiceInterface
	 */
	CallLogServiceInterface getCallLogService();

	/**
	 * Returns reference of Instant messaging service.
	 * 
	 * @return ImServiceInterface
	 */
	ImServiceInterface getIMService();

	/**
	 * Returns the version of service provider interface.
	 * 
	 * @return Version as string
	 */
	String getVersion();

	/**
	 * Returns the reference of Event service.
	 * 
	 * @return EventServiceInterface
	 */
	EventServiceInterface getEventService();

}
