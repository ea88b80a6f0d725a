package com.ixroto.kandy.spidr;

import com.ixroto.kandy.api.utils.KandyLog;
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
import com.ixroto.kandy.call.spidr.SpidrCallCoreService;
import com.ixroto.kandy.e.c.a.presence.PresenceCoreService;
import com.ixroto.kandy.e.c.a.registration.RegistrationCoreService;

/**
 * Service registry implementation for the SPiDR component.
 * Only the registration, call and presence services are available; all others throw.
 */
public final class SpidrProvider implements ServiceRegistry {
    private static SpidrProvider instance = null;

    /**
     * Lazily creates the single instance. Synchronized so two threads making the first call cannot
     * both construct one, and the constructor's log line appears once.
     */
    public static synchronized SpidrProvider getInstance() {
        if (instance == null) {
            instance = new SpidrProvider();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain a provider.
     */
    private SpidrProvider() {
        KandyLog.d("SpidrProvider", "initialize SpidrProvider");
    }

    @Override
    public final ConnectService getAccessService() {
        // Returns the shared registration core service. This getter and the call and presence
        // getters are the only ones here that return a service.
        return RegistrationCoreService.getInstance();
    }

    /**
     * The unsupported getters throw an unchecked exception rather than return null, so a misuse
     * fails at the call instead of later.
     */
    @Override
    public final ProvisioningCallbacks getProvisioningService() {
        // Do not use within SPiDR
        throw new UnsupportedOperationException();
    }

    @Override
    public final CallManager getCallService() {
        // Returns the SPiDR call core singleton, so every caller shares one call service.
        return SpidrCallCoreService.getInstance();
    }

    @Override
    public final AddressBookOperations getAddressBook() {
        // Do not use within SPiDR
        throw new UnsupportedOperationException();
    }

    @Override
    public final PresenceFetcher getPresenceService() {
        // Returns the shared presence core singleton.
        return PresenceCoreService.getInstance();
    }

    @Override
    public final ChatService getChatService() {
        // Do not use within SPiDR
        throw new UnsupportedOperationException();
    }

    @Override
    public final EventsService getEventsService() {
        // Do not use within SPiDR
        throw new UnsupportedOperationException();
    }

    @Override
    public final LocationService getLocationService() {
        // Do not use within SPiDR
        throw new UnsupportedOperationException();
    }

    @Override
    public final PushTransport getPushService() {
        // Do not use within SPiDR
        throw new UnsupportedOperationException();
    }

    @Override
    public final GroupService getGroupService() {
        // Do not use within SPiDR
        throw new UnsupportedOperationException();
    }

    @Override
    public final ProfileService getProfileService() {
        // Do not use within SPiDR
        throw new UnsupportedOperationException();
    }

    @Override
    public final CreditResponseHandler getBillingService() {
        // Do not use within SPiDR
        throw new UnsupportedOperationException();
    }

    @Override
    public final CloudStorage getStorageService() {
        // Do not use within SPiDR
        throw new UnsupportedOperationException();
    }

    @Override
    public final MultiPartyConferenceApi getConferenceService() {
        // Do not use within SPiDR
        throw new UnsupportedOperationException();
    }


}
