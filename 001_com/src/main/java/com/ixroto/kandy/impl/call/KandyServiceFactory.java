/*
 * Acts as a lazily created, process-wide ServiceProvider2 whose getters either hand back another
 * manager's singleton or throw UnsupportedOperationException. Only three getters return an object:
 * RegistrationManager as ConnectionApi, CallManager as CallService2 and PresenceManager as
 * PresenceQueryOperations. Callers reach the factory through getInstance. It holds no references
 * to the services it returns, so each getter call asks the manager's getInstance again.
 */
package com.ixroto.kandy.impl.call;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.request.ServiceProvider2;
import com.ixroto.kandy.core.services.addressbook.api.AddressBookService2;
import com.ixroto.kandy.request.audio.api.AudioServiceApi;
import com.ixroto.kandy.call.types.CallService2;
import com.ixroto.kandy.chat.service.ChatService;
import com.ixroto.kandy.conference.operations.MultiPartyConferenceOperations;
import com.ixroto.kandy.c.c.connection.api.ConnectionApi;
import com.ixroto.kandy.billing.callback.CreditResponseHandler;
import com.ixroto.kandy.c.c.profile.api.DeviceProfileApi;
import com.ixroto.kandy.events.api.ChatEventsApi;
import com.ixroto.kandy.c.c.group.listener.GroupService;
import com.ixroto.kandy.location.service.LocationService;
import com.ixroto.kandy.media.transfer.MediaTransferApi;
import com.ixroto.kandy.c.c.message.api.MessageHandlerApi;
import com.ixroto.kandy.presence.operations.PresenceQueryOperations;
import com.ixroto.kandy.provisioning.service.ProvisioningService;
import com.ixroto.kandy.call.spidr.CallManager;
import com.ixroto.kandy.presence2.PresenceManager;
import com.ixroto.kandy.registration.RegistrationManager;

/**
 * Service provider singleton that hands out the supported service
 * implementations; unsupported services throw
 * {@link UnsupportedOperationException}.
 * 
 */
public class KandyServiceFactory implements ServiceProvider2 {

	/**
	 * Log tag for KandyLog, also written into the constructor's log message.
	 */
	private static final String TAG = KandyServiceFactory.class.getSimpleName();

	/**
	 * Singltone instance
	 */
	private static KandyServiceFactory instance = null;

	/**
	 * Returns the RegistrationManager singleton through its ConnectionApi type, whatever the
	 * getter's name suggests.
	 */
	public ConnectionApi getChatService() {
		return RegistrationManager.getInstance();
	}

	/**
	 * Throws on every call; no caller can obtain a ProvisioningService here, and the same holds
	 * for every other getter that throws.
	 */
	public ProvisioningService getCallService() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the CallManager singleton through its CallService2 type.
	 */
	public CallService2 getContactService() {
		return CallManager.getInstance();
	}

	public AddressBookService2 getAddressBookService() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the PresenceManager singleton through its PresenceQueryOperations type.
	 */
	public PresenceQueryOperations getConferenceService() {
		return PresenceManager.getInstance();
	}

	public ChatService getFileService() {
		throw new UnsupportedOperationException();
	}

	public ChatEventsApi getGroupService() {
		throw new UnsupportedOperationException();
	}

	public LocationService getPresenceService() {
		throw new UnsupportedOperationException();
	}

	public MessageHandlerApi getMessageService() {
		throw new UnsupportedOperationException();
	}

	public GroupService getNotificationService() {
		throw new UnsupportedOperationException();
	}

	public DeviceProfileApi getSubscriptionService() {
		throw new UnsupportedOperationException();
	}

	public CreditResponseHandler getMediaService() {
		throw new UnsupportedOperationException();
	}

	public MediaTransferApi getSettingsService() {
		throw new UnsupportedOperationException();
	}

	public MultiPartyConferenceOperations getPushService() {
		throw new UnsupportedOperationException();
	}

	public AudioServiceApi getAccountService() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Private constructor in order to prevent from creating instance
	 * 
	 */
	private KandyServiceFactory() {
		// Runs only when getInstance first builds the factory, so this log appears once per loaded
		// class.
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * This is getter of singltone instance
	 * 
	 * @return this {@link KandyServiceFactory} instance
	 */
	public static synchronized KandyServiceFactory getInstance() {
		// The null check runs under the class lock because the method is static synchronized, so
		// concurrent first calls cannot create two factories.
		if (instance == null) {
			instance = new KandyServiceFactory();
		}
		return instance;
	}

}
