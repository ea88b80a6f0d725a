package com.ixroto.kandy.api.services;

import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.events.IKandyEventsService;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceService;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;

/**
 * This interface provides access to the Kandy services' objects, such as CallService, ChatService.<br>
 *
 */
public interface IKandyServices {

    /**
     * Gets the Kandy Call Service object
     *
     * @return IKandyCallService
     */
    IKandyCallService getCallService();

    /**
     * Gets the Kandy Address book Service object
     *
     * @return IKandyAddressBookService
     */
    IKandyAddressBookService getAddressBookService();

    /**
     * Gets the Kandy Presence Service object
     *
     * @return IKandyPresenceService
     */
    IKandyPresenceService getPresenceService();

    /**
     * Gets the Kandy Chat Service interface
     *
     * @return IKandyChatService
     */
    IKandyChatService getChatService();

    /**
     * Gets the Kandy Group Service interface
     *
     * @return IKandyGroupService
     */
    IKandyGroupService getGroupService();

    /**
     * Gets the Kandy Events Service object
     *
     * @return IKandyEventsService
     */
    IKandyEventsService getEventsService();

    /**
     * Gets the Kandy Location Service interface
     *
     * @return IKandyLocationService
     */
    IKandyLocationService getLocationService();

    /**
     * Gets the Kandy Push Service interface
     *
     * @return IKandyPushService
     */
    IKandyPushService getPushService();

    /**
     * Each getter hands back one service interface, and these last four have no doc of their own.
     */
    IKandyProfileService getProfileService();

    IKandyBillingService getBillingService();

    /**
     * Implementations must override this exact name, geCloudStorageService.
     */
    IKandyCloudStorageService geCloudStorageService();

    /**
     * Gives access to the multi-party conference service.
     */
    IKandyMultiPartyConferenceService getMultiPartyConferenceService();
    

}
