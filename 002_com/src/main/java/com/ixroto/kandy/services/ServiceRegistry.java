package com.ixroto.kandy.services;

import com.ixroto.kandy.services.addressbook.api.AddressBookOperations;
import com.ixroto.kandy.calls.api.CallManager;
import com.ixroto.kandy.chat.notification.api.ChatService;
import com.ixroto.kandy.cloud.storage.CloudStorage;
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

/**
 * Represents registry of all supported services.
 */
public interface ServiceRegistry {

    /**
     * Get access service.
     *
     * @return access service.
     */

    ConnectService getAccessService();

    /**
     * Get provisioning service.
     *
     * @return provisioning service.
     */
    ProvisioningCallbacks getProvisioningService();

    /**
     * Get call service.
     *
     * @return call service.
     */
    CallManager getCallService();

    /**
     * Get address book service.
     *
     * @return address book service.
     */
    AddressBookOperations getAddressBook();

    /**
     * Get presence service.
     *
     * @return presence service.
     */
    PresenceFetcher getPresenceService();

    /**
     * Get chat service.
     *
     * @return chat service.
     */
    ChatService getChatService();

    /**
     * Get events service.
     *
     * @return events service.
     */
    EventsService getEventsService();

    /**
     * Get location service.
     *
     * @return location service.
     */
    LocationService getLocationService();

    /**
     * Get push service.
     *
     * @return push service.
     */
    PushTransport getPushService();

    /**
     * Get group service.
     *
     * @return group service.
     */
    GroupService getGroupService();

    /**
     * Get profile service.
     *
     * @return profile service.
     */
    ProfileService getProfileService();

    /**
     * Get billing service.
     *
     * @return billing service.
     */
    CreditResponseHandler getBillingService();

    /**
     * Get storage service.
     *
     * @return storage service.
     */
    CloudStorage getStorageService();

    /**
     * Get conference service.
     *
     * @return conference service.
     */
    MultiPartyConferenceApi getConferenceService();

}
