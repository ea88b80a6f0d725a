/*
 * Implements the service registry by delegation: each getter calls KandyCore.getInstance(), which
 * creates the core singleton on first use, passes one provider code from Settings to the static
 * getModule, and forwards to the same-named getter on the ServiceRegistry it gets back. getModule
 * maps KANDY, ROUTE and SPIDR to their provider singletons, throws UnsupportedOperationException
 * for UNSUPPORTED and returns null for any other code. Every Settings entry read here must
 * therefore hold one of those three values. The *Module methods are aliases over these getters,
 * and only getAudioModule goes outside the registry.
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.services.ServiceRegistry;
import com.ixroto.kandy.connect.service.ConnectService;
import com.ixroto.kandy.provisioning.listeners.ProvisioningCallbacks;
import com.ixroto.kandy.calls.api.CallManager;
import com.ixroto.kandy.services.addressbook.api.AddressBookOperations;
import com.ixroto.kandy.presence.listener.PresenceFetcher;
import com.ixroto.kandy.chat.notification.api.ChatService;
import com.ixroto.kandy.events.api.EventsService;
import com.ixroto.kandy.location.service.LocationService;
import com.ixroto.kandy.push.transport.PushTransport;
import com.ixroto.kandy.groups.service.GroupService;
import com.ixroto.kandy.profile.listener.ProfileService;
import com.ixroto.kandy.billing.callback.CreditResponseHandler;
import com.ixroto.kandy.cloud.storage.CloudStorage;
import com.ixroto.kandy.mpv.conference.api.MultiPartyConferenceApi;
import com.ixroto.kandy.account.AudioService;
import com.ixroto.kandy.request.audio.api.AudioServiceApi;

/**
 * Provide access to module implementation
 */
public final class KandyModules implements ServiceRegistry {

    @Override
    public final ConnectService getAccessService() {
        // Reads MESSAGE_SERVICE_PROVIDER, which is ROUTE, so the access service comes from
        // RouteProvider.getInstance().
        return KandyCore.getInstance().getModule(Settings.MESSAGE_SERVICE_PROVIDER).getAccessService();
    }

    @Override
    public final ProvisioningCallbacks getProvisioningService() {
        // Resolved through CALL_SERVICE_PROVIDER, which is KANDY, so KandyProvider supplies
        // provisioning.
        return KandyCore.getInstance().getModule(Settings.CALL_SERVICE_PROVIDER).getProvisioningService();
    }

    @Override
    public final CallManager getCallService() {
        // Reads PROFILE_SERVICE_PROVIDER: with the value ROUTE, getModule returns
        // RouteProvider.getInstance() and its getCallService result is returned, so changing the
        // profile setting also moves where calls come from.
        return KandyCore.getInstance().getModule(Settings.PROFILE_SERVICE_PROVIDER).getCallService();
    }

    @Override
    public final AddressBookOperations getAddressBook() {
        return KandyCore.getInstance().getModule(Settings.ADDRESS_BOOK_PROVIDER).getAddressBook();
    }

    @Override
    public final PresenceFetcher getPresenceService() {
        return KandyCore.getInstance().getModule(Settings.PRESENCE_SERVICE_PROVIDER).getPresenceService();
    }

    @Override
    public final ChatService getChatService() {
        // Chat and group both read GROUP_SERVICE_PROVIDER, so changing that one entry moves both
        // services together.
        return KandyCore.getInstance().getModule(Settings.GROUP_SERVICE_PROVIDER).getChatService();
    }

    @Override
    public final EventsService getEventsService() {
        // Events follow FILE_SERVICE_PROVIDER, location follows CONFERENCE_SERVICE_PROVIDER and
        // push follows CHAT_SERVICE_PROVIDER, and all three are KANDY.
        return KandyCore.getInstance().getModule(Settings.FILE_SERVICE_PROVIDER).getEventsService();
    }

    @Override
    public final LocationService getLocationService() {
        return KandyCore.getInstance().getModule(Settings.CONFERENCE_SERVICE_PROVIDER).getLocationService();
    }

    @Override
    public final PushTransport getPushService() {
        return KandyCore.getInstance().getModule(Settings.CHAT_SERVICE_PROVIDER).getPushService();
    }

    /**
     * Resolved through GROUP_SERVICE_PROVIDER, the same entry that getChatService uses.
     */
    @Override
    public final GroupService getGroupService() {
        return KandyCore.getInstance().getModule(Settings.GROUP_SERVICE_PROVIDER).getGroupService();
    }

    @Override
    public final ProfileService getProfileService() {
        // The profile service follows NOTIFICATION_SERVICE_PROVIDER, which is KANDY, while
        // PROFILE_SERVICE_PROVIDER drives the call getter above.
        return KandyCore.getInstance().getModule(Settings.NOTIFICATION_SERVICE_PROVIDER).getProfileService();
    }

    @Override
    public final CreditResponseHandler getBillingService() {
        // Billing follows LOG_SERVICE_PROVIDER, which is KANDY.
        return KandyCore.getInstance().getModule(Settings.LOG_SERVICE_PROVIDER).getBillingService();
    }

    @Override
    public final CloudStorage getStorageService() {
        return KandyCore.getInstance().getModule(Settings.STORAGE_SERVICE_PROVIDER).getStorageService();
    }

    @Override
    public final MultiPartyConferenceApi getConferenceService() {
        // The conference service follows DEVICE_SERVICE_PROVIDER, and CONFERENCE_SERVICE_PROVIDER
        // is read by the location getter instead.
        return KandyCore.getInstance().getModule(Settings.DEVICE_SERVICE_PROVIDER).getConferenceService();
    }

    // Module getters under the names the facades call; each is the registry getter of its type.
    public final ConnectService getAccessModule() { return getAccessService(); }
    public final ProvisioningCallbacks getProvisioningModule() { return getProvisioningService(); }
    public final CallManager getCallModule() { return getCallService(); }
    public final AddressBookOperations getAddressBookModule() { return getAddressBook(); }
    public final PresenceFetcher getPresenceModule() { return getPresenceService(); }
    public final ChatService getChatModule() { return getChatService(); }
    public final EventsService getEventsModule() { return getEventsService(); }
    public final LocationService getLocationModule() { return getLocationService(); }
    public final PushTransport getPushModule() { return getPushService(); }
    public final GroupService getGroupModule() { return getGroupService(); }
    public final ProfileService getProfileModule() { return getProfileService(); }
    public final CreditResponseHandler getBillingModule() { return getBillingService(); }
    public final CloudStorage getStorageModule() { return getStorageService(); }
    /**
     * A second name for the storage getter; getConferenceModule and getMultiPartyConferenceModule
     * likewise both delegate to getConferenceService.
     */
    public final CloudStorage getCloudStorageModule() { return getStorageService(); }
    public final MultiPartyConferenceApi getConferenceModule() { return getConferenceService(); }
    public final MultiPartyConferenceApi getMultiPartyConferenceModule() { return getConferenceService(); }

    /** The registry has no audio entry: audio is served by the one audio service. */
    public final AudioServiceApi getAudioModule() { return AudioService.getInstance(); }
}
