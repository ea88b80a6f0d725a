/*
 * Hands out the route-level services through one lazily created registry. Only getAccessService
 * and getCallService return objects, each the singleton of its Route service, so callers reach
 * registration and call handling through those two alone.
 */
package com.ixroto.kandy.route;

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
import com.ixroto.kandy.route.call.RouteCallCoreService;
import com.ixroto.kandy.route.call.RouteRegistrationCoreService;

/**
 * 
 * The {@code RouteProvider} class is the proxy providing access to the other
 * modules.
 */
public final class RouteProvider implements ServiceRegistry {

    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from each
     * building a separate instance.
     */
    private static RouteProvider instance = null;

    /**
     * Private constructor
     */
    private RouteProvider() {
        KandyLog.d("RouteProvider", "initialize RouteProvider");
    }

    public synchronized static RouteProvider getInstance() {
        if (instance == null) {
            instance = new RouteProvider();
        }
        return instance;
    }

    @Override
    public ConnectService getAccessService() {

        // Returns the shared RouteRegistrationCoreService singleton rather than a new object on
        // each call.
        return RouteRegistrationCoreService.getInstance();
    }

    /**
     * Every getter except getAccessService and getCallService throws
     * UnsupportedOperationException. Callers must only use those two on this registry.
     */
    @Override
    public ProvisioningCallbacks getProvisioningService() {
        // Throws with no message, so callers see only the exception type and cannot tell which
        // service was asked for.
        throw new UnsupportedOperationException();
    }

    @Override
    public AddressBookOperations getAddressBook() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PresenceFetcher getPresenceService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ChatService getChatService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EventsService getEventsService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CallManager getCallService() {

        // Returns the RouteCallCoreService singleton, which splits each call operation and
        // notification between the main and secondary modules.
        return RouteCallCoreService.getInstance();
    }

    @Override
    public LocationService getLocationService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PushTransport getPushService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public GroupService getGroupService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ProfileService getProfileService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CreditResponseHandler getBillingService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CloudStorage getStorageService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MultiPartyConferenceApi getConferenceService() {
        throw new UnsupportedOperationException();
    }
}
