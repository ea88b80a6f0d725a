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
     * Get message service.
     *
     * @return message service.
     */

    ConnectService getMessageService();

    /**
     * Get call service.
     *
     * @return call service.
     */
    ProvisioningCallbacks getCallService();

    /**
     * Get profile service.
     *
     * @return profile service.
     */
    CallManager getProfileService();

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
     * Get group service.
     *
     * @return group service.
     */
    ChatService getGroupService();

    /**
     * Get file service.
     *
     * @return file service.
     */
    EventsService getFileService();

    /**
     * Get conference service.
     *
     * @return conference service.
     */
    LocationService getConferenceService();

    /**
     * Get chat service.
     *
     * @return chat service.
     */
    PushTransport getChatService();

    /**
     * Get settings service.
     *
     * @return settings service.
     */
    GroupService getSettingsService();

    /**
     * Get notification service.
     *
     * @return notification service.
     */
    ProfileService getNotificationService();

    /**
     * Get log service.
     *
     * @return log service.
     */
    CreditResponseHandler getLogService();

    /**
     * Get storage service.
     *
     * @return storage service.
     */
    CloudStorage getStorageService();

    /**
     * Get Device service.
     *
     * @return Device service.
     */
    MultiPartyConferenceApi getDeviceService();

}
