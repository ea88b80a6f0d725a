package com.ixroto.kandy.service;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.KandyServices;
import com.ixroto.kandy.call.contract.CallServiceBridge;
import com.ixroto.kandy.core.services.chats.contract.ChatService;
import com.ixroto.kandy.core.services.conference.contract.ConferenceService;
import com.ixroto.kandy.core.services.contacts.contract.ContactService;
import com.ixroto.kandy.core.services.groupchat.contract.GroupChatService;
import com.ixroto.kandy.groups.service.GroupService;
import com.ixroto.kandy.location.api.LocationServiceApi;
import com.ixroto.kandy.core.services.locationservice.contract.LocationService;
import com.ixroto.kandy.core.services.notifications.contract.NotificationService;
import com.ixroto.kandy.core.services.presence.contract.PresenceService2;
import com.ixroto.kandy.core.services.registration.contract.CallService2;
import com.ixroto.kandy.core.services.settings.contract.SettingsService;
import com.ixroto.kandy.core.services.storage.StorageService;
import com.ixroto.kandy.call.impl.CallManager;
import com.ixroto.kandy.service.presence.PresenceListener;
import com.ixroto.kandy.service.registration.RegistrationManager;

/**
 * Service locator that gives references to the SDK's services.
 * Services without an implementation throw {@link UnsupportedOperationException}.
 */
public class KandyServiceLocator implements KandyServices {

    /**
     * A TAG for logging.
     */
    private static final String TAG = KandyServiceLocator.class.getSimpleName();


    /**
     * Instance.
     */
    private static KandyServiceLocator instance = null;

    /**
     * A private constructor.
     */
    private KandyServiceLocator() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Gets instance of KandyServiceLocator class
     *
     * @return instance of KandyServiceLocator class
     */
    public static synchronized KandyServiceLocator getInstance() {
        // Lazily creates the single instance; the method is synchronized so concurrent first calls
        // cannot create two locators.
        if (instance == null) {
            instance = new KandyServiceLocator();
        }
        return instance;
    }

    /**
     * Call service implementation
     * {@inheritDoc}
     */

    @Override
    public CallService2 getCallService() {
        // The call service is served by the registration manager's singleton, not by a separate
        // call object.
        return RegistrationManager.getInstance();
    }

    /**
     * Messaging service implementation
     * {@inheritDoc}
     */
    @Override
    public ContactService getMessagingService() {
        // Every getter that throws here has no implementation in this locator, so callers must not
        // depend on it.
        throw new UnsupportedOperationException();
    }

    /**
     * Chat service implementation
     * {@inheritDoc}
     */
    @Override
    public CallServiceBridge getChatService() {
        // Chat requests are answered by the call manager's singleton.
        return CallManager.getInstance();
    }

    /**
     * Conference service implementation
     * {@inheritDoc}
     */
    @Override
    public ChatService getConferenceService() {
        throw new UnsupportedOperationException();
    }

    /**
     * Presence service implementation
     * {@inheritDoc}
     */
    @Override
    public PresenceService2 getPresenceService() {

        // Presence is served by the presence listener's singleton.
        return PresenceListener.getInstance();
    }

    /**
     * File service implementation
     * {@inheritDoc}
     */
    @Override
    public ConferenceService getFileService() {
        throw new UnsupportedOperationException();
    }

    /**
     * Group service implementation
     * {@inheritDoc}
     */
    @Override
    public GroupChatService getGroupService() {
        throw new UnsupportedOperationException();
    }

    /**
     * Contact service implementation
     * {@inheritDoc}
     */
    @Override
    public LocationServiceApi getContactService() {
        throw new UnsupportedOperationException();
    }

    /**
     * Account service implementation
     * {@inheritDoc}
     */
    @Override
    public SettingsService getAccountService() {
        throw new UnsupportedOperationException();
    }

    /**
     * Provisioning service implementation
     * {@inheritDoc}
     */
    @Override
    public GroupService getProvisioningService() {
        throw new UnsupportedOperationException();
    }

    /**
     * Notification service implementation
     * {@inheritDoc}
     */
    @Override
    public LocationService getNotificationService() {
        throw new UnsupportedOperationException();
    }

    /**
     * AddressBook service implementation
     * {@inheritDoc}
     */
    @Override
    public NotificationService getAddressBookService() {
        throw new UnsupportedOperationException();
    }

    /**
     * Settings service implementation
     * {@inheritDoc}
     */
    @Override
    public StorageService getSettingsService() {
        throw new UnsupportedOperationException();
    }
}
