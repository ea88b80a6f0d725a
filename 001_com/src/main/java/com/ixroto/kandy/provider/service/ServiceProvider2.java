/*
 * Singleton ServiceProvider that supplies only two working services. getChatService returns the
 * ConnectionManager singleton and getContactService returns the CallServiceManager singleton.
 * Every other getter throws UnsupportedOperationException on each call, so code that uses this
 * provider may call only those two getters.
 */
package com.ixroto.kandy.provider.service;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.request.ServiceProvider;
import com.ixroto.kandy.core.request.addressbook.api.AddressBookService2;
import com.ixroto.kandy.request.audio.api.AudioServiceApi;
import com.ixroto.kandy.billing.callback.CreditResponseHandler;
import com.ixroto.kandy.core.request.call.types.CallService2;
import com.ixroto.kandy.chat.service.ChatService;
import com.ixroto.kandy.conference.operations.MultiPartyConferenceOperations;
import com.ixroto.kandy.c.c.connection.api.ConnectionApi;
import com.ixroto.kandy.events.api.ChatEventsApi;
import com.ixroto.kandy.c.c.group.listener.GroupService;
import com.ixroto.kandy.location.service.LocationService;
import com.ixroto.kandy.media.transfer.MediaTransferApi;
import com.ixroto.kandy.c.c.message.api.MessageHandlerApi;
import com.ixroto.kandy.presence.operations.PresenceQueryOperations;
import com.ixroto.kandy.c.c.profile.api.DeviceProfileApi;
import com.ixroto.kandy.provisioning.service.ProvisioningService;
import com.ixroto.kandy.connection.service.CallServiceManager;
import com.ixroto.kandy.connection.service.ConnectionManager;

public class ServiceProvider2 implements ServiceProvider {
    private static final String TAG = ServiceProvider2.class.getSimpleName();

	/**
	 * Created lazily in getInstance, which is synchronized, so only one instance is ever created.
	 */
	private static ServiceProvider2 instance = null;

	private ServiceProvider2() {
		 
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * Singleton
	 */
	public static synchronized ServiceProvider2 getInstance() {
		if (instance == null) {
			instance = new ServiceProvider2();
		}

		return instance;
	}

	@Override
	public ConnectionApi getChatService() {
		// Returns the shared ConnectionManager singleton each time; no new object is made per
		// call.
		return ConnectionManager.getInstance();
	}

	@Override
	public ProvisioningService getCallService() {
		// Throws on every call; neither this getter nor any other throwing getter here has a
		// fallback.
		throw new UnsupportedOperationException();
	}

    @Override
    public AddressBookService2 getAddressBookService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PresenceQueryOperations getConferenceService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ChatService getFileService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ChatEventsApi getGroupService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CallService2 getContactService() {
        // Returns the CallServiceManager singleton, which then routes each operation to the KANDY
        // or SPIDER module.
        return CallServiceManager.getInstance();
    }

    @Override
    public LocationService getPresenceService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MessageHandlerApi getMessageService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public GroupService getNotificationService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DeviceProfileApi getSubscriptionService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CreditResponseHandler getMediaService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MediaTransferApi getSettingsService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MultiPartyConferenceOperations getPushService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AudioServiceApi getAccountService() {
        throw new UnsupportedOperationException();
    }
}
