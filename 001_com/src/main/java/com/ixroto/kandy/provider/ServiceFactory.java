/*
 * Singleton that hands out the SDK's service singletons through the ServiceProvider2 interface.
 * Each getter calls getInstance on one service class and returns the result typed as a type from
 * another package. The factory therefore holds no service references of its own, and every call
 * returns whatever that class's getInstance yields at that moment.
 */
package com.ixroto.kandy.provider;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.request.ServiceProvider2;
import com.ixroto.kandy.core.request.addressbook.api.AddressBookService2;
import com.ixroto.kandy.request.audio.api.AudioServiceApi;
import com.ixroto.kandy.billing.callback.CreditResponseHandler;
import com.ixroto.kandy.core.request.call.types.CallService2;
import com.ixroto.kandy.core.request.chat.api.ChatService;
import com.ixroto.kandy.conference.operations.MultiPartyConferenceOperations;
import com.ixroto.kandy.c.c.connection.api.ConnectionApi;
import com.ixroto.kandy.events.api.ChatEventsApi;
import com.ixroto.kandy.core.request.group.listener.GroupService;
import com.ixroto.kandy.location.service.LocationService;
import com.ixroto.kandy.media.transfer.MediaTransferApi;
import com.ixroto.kandy.media.transfer.MediaTransferManager;
import com.ixroto.kandy.c.c.message.api.MessageHandlerApi;
import com.ixroto.kandy.presence.operations.PresenceQueryOperations;
import com.ixroto.kandy.c.c.profile.api.DeviceProfileApi;
import com.ixroto.kandy.provisioning.service.ProvisioningService;
import com.ixroto.kandy.account.AudioService;
import com.ixroto.kandy.account.BillingService;
import com.ixroto.kandy.account.ConferenceService;
import com.ixroto.kandy.account.ConnectionWrapper;
import com.ixroto.kandy.account.DeviceProfileService;
import com.ixroto.kandy.account.EventManager;
import com.ixroto.kandy.account.LocationManager;
import com.ixroto.kandy.account.PresenceService2;
import com.ixroto.kandy.account.ProvisioningWrapper;
import com.ixroto.kandy.account.PushService;

public class ServiceFactory implements ServiceProvider2 {
	
	/** Holds the TAG that helps to identify the log origin */
	private static final String TAG = ServiceFactory.class.getSimpleName();
	
	/** Holds the instance of the class */
	private static ServiceFactory instance = null;

	/** Hides the empty constructor */
	private ServiceFactory() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * Synchronized lazy creation, so concurrent first callers share one factory.
	 */
	public static synchronized ServiceFactory getInstance() {
		if (instance == null)
			instance = new ServiceFactory();

		return instance;
	}

	public ConnectionApi getChatService() {
		return ConnectionWrapper.getInstance();
	}

	public ProvisioningService getCallService() {
		return ProvisioningWrapper.getInstance();
	}

	/**
	 * The imported AddressBookService2 names a different type, so the account implementation has
	 * to be written with its full package name.
	 */
	public AddressBookService2 getAddressBookService() {
		return com.ixroto.kandy.account.AddressBookService2.getInstance();
	}

	public PresenceQueryOperations getConferenceService() {
		return PresenceService2.getInstance();
	}

	/**
	 * The full package name is needed because the imported ChatService is the return type; the
	 * same applies to the CallService2 and GroupService getters below.
	 */
	public ChatService getFileService() {
		return com.ixroto.kandy.impl.provider.account.ChatService.getInstance();
	}

	public ChatEventsApi getGroupService() {
		return EventManager.getInstance();
	}

	public CallService2 getContactService() {
		return com.ixroto.kandy.impl.provider.account.CallService2.getInstance();
	}

	public LocationService getPresenceService() {
		return LocationManager.getInstance();
	}

	public MessageHandlerApi getMessageService() {
		return PushService.getInstance();
	}

	public GroupService getNotificationService() {
		return com.ixroto.kandy.impl.provider.account.GroupService.getInstance();
	}

	public DeviceProfileApi getSubscriptionService() {
		return DeviceProfileService.getInstance();
	}

	/**
	 * Returns the BillingService singleton, which sends the active billing package request.
	 */
	public CreditResponseHandler getMediaService() {
		return BillingService.getInstance();
	}

	/**
	 * MediaTransferManager is the only service here taken from outside the account and impl
	 * packages.
	 */
	public MediaTransferApi getSettingsService() {
		return MediaTransferManager.getInstance();
	}

	public MultiPartyConferenceOperations getPushService() {
		return ConferenceService.getInstance();
	}

	/**
	 * Returns the AudioService singleton, which passes device selection and device queries on to
	 * SpidrCallCoreService.
	 */
	public AudioServiceApi getAccountService() {
		return AudioService.getInstance();
	}



}
