/*
 * Serves as the ServiceRegistry that maps each service interface to its core-service
 * implementation, so callers reach every feature through one lazily created, synchronized
 * singleton. Each getter forwards to the matching core service's getInstance and stores nothing
 * itself; the class keeps no state besides its own instance. The integer provider-type constants
 * are not read anywhere in this class.
 */
package com.ixroto.kandy.provider;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.AddressBookCoreService;
import com.ixroto.kandy.core.services.BillingCoreService;
import com.ixroto.kandy.core.services.CallCoreService;
import com.ixroto.kandy.core.services.ChatCoreService;
import com.ixroto.kandy.core.services.EventsCoreService;
import com.ixroto.kandy.core.services.GroupCoreService;
import com.ixroto.kandy.core.services.LocationCoreService;
import com.ixroto.kandy.core.services.MultiPartyConferenceCoreService;
import com.ixroto.kandy.core.services.PresenceCoreService;
import com.ixroto.kandy.core.services.ProfileCoreService;
import com.ixroto.kandy.core.services.PushCoreService;
import com.ixroto.kandy.core.services.RegistrationCoreService;
import com.ixroto.kandy.core.services.SignupCoreService;
import com.ixroto.kandy.services.ServiceRegistry;
import com.ixroto.kandy.services.addressbook.api.AddressBookOperations;
import com.ixroto.kandy.calls.api.CallManager;
import com.ixroto.kandy.chat.notification.api.ChatService;
import com.ixroto.kandy.location.service.LocationService;
import com.ixroto.kandy.connect.service.ConnectService;
import com.ixroto.kandy.events.api.EventsService;
import com.ixroto.kandy.groups.service.GroupService;
import com.ixroto.kandy.mpv.conference.api.MultiPartyConferenceApi;
import com.ixroto.kandy.billing.callback.CreditResponseHandler;
import com.ixroto.kandy.presence.listener.PresenceFetcher;
import com.ixroto.kandy.profile.listener.ProfileService;
import com.ixroto.kandy.provisioning.listeners.ProvisioningCallbacks;
import com.ixroto.kandy.push.transport.PushTransport;
import com.ixroto.kandy.cloud.storage.CloudStorage;
import com.ixroto.kandy.cloud.storage.CloudStorageService;

/**
 * This class provides all kandy service references
 */
public class KandyProvider implements ServiceRegistry {
	/** Provider types that KandyCore.getModule(int) takes. */
	public static final int KANDY = 0;
	/**
	 * Plain ints rather than an enum, so nothing here stops a caller passing a value outside 0 to
	 * 3.
	 */
	public static final int ROUTE = 1;
	public static final int SPIDR = 2;
	public static final int UNSUPPORTED = 3;

	/**
	 * Set on the first getInstance call and kept after that; the synchronized getter stops two
	 * threads from each building one.
	 */
	private static KandyProvider instance = null;

	/**
	 * Only logs; no service is looked up here, each is fetched when its getter is called.
	 */
	private KandyProvider() {
		KandyLog.d("KandyProvider", "initialize KandyProvider");
	}

	public static synchronized KandyProvider getInstance() {

		if (instance == null) {
			instance = new KandyProvider();
		}
		return instance;
	}

	/**
	 * The registration core service is handed out as the ConnectService.
	 */
	@Override
	public final ConnectService getAccessService() {
		return RegistrationCoreService.getInstance();
	}

	/**
	 * Provisioning is served by the signup core service, so provisioning callers get the signup
	 * implementation.
	 */
	@Override
	public final ProvisioningCallbacks getProvisioningService() {
		return SignupCoreService.getInstance();
	}

	/**
	 * No getter caches its result: each call asks the core service again, so whatever that service
	 * returns at call time is what callers get.
	 */
	@Override
	public final AddressBookOperations getAddressBook() {
		return AddressBookCoreService.getInstance();
	}

	@Override
	public final PresenceFetcher getPresenceService() {
		return PresenceCoreService.getInstance();
	}

	@Override
	public final ChatService getChatService() {
		return ChatCoreService.getInstance();
	}

	@Override
	public final EventsService getEventsService() {
		return EventsCoreService.getInstance();
	}


	/**
	 * Callers see only the CallManager contract, while calls are carried out by CallCoreService.
	 */
	@Override
	public final CallManager getCallService() {
		return CallCoreService.getInstance();
	}

	@Override
	public final LocationService getLocationService() {
		// Yields the location core service as the LocationService.
		return LocationCoreService.getInstance();
	}

    /**
     * Push delivery is reached through the PushTransport interface, backed by the push core
     * service.
     */
    @Override
    public final PushTransport getPushService() {
        return PushCoreService.getInstance();
    }

	@Override
	public final GroupService getGroupService() {
		return GroupCoreService.getInstance();
	}

    @Override
    public final ProfileService getProfileService() {
        return ProfileCoreService.getInstance();
    }

	@Override
	public final CreditResponseHandler getBillingService() {

		// Yields the billing core service as the CreditResponseHandler.
		return BillingCoreService.getInstance();
	}

	/**
	 * Storage is the only service here whose implementation comes from outside the core services
	 * package, beside its CloudStorage interface.
	 */
	@Override
	public final CloudStorage getStorageService() {
		return CloudStorageService.getInstance();
	}

	/**
	 * Conferences resolve to the multi-party conference core service, apart from the one-to-one
	 * CallCoreService above.
	 */
	@Override
	public final MultiPartyConferenceApi getConferenceService() {
		return MultiPartyConferenceCoreService.getInstance();
	}
}
