package com.ixroto.kandy.api.services;

import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.audio.IKandyAudioService;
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
 * This interface is the main interface that will be used from Kandy by any
 * 3rd party application that want to use one of the following: voice call,
 * video call, audio call, get/update contacts, get/update groups, Presence
 * interest. 
 * <p>
 */
public interface IKandyServices {

    /**
     * This method will provide the Call Service which handle all call
     * management.
     *
     * @return instance of {@link IKandyCallService}
     *         <p>
     */
    public IKandyCallService getCallService();

    /**
     * This method will provide the Address Book Service which handle all
     * contacts operations.
     * <p>
     *
     * @return instance of {@link IKandyAddressBookService}
     * <p>
     */
    public IKandyAddressBookService getAddressBookService();

    /**
     * This method will provide the Presence Service which handle all presence
     * operations.
     * <p>
     *
     * @return instance of {@link IKandyPresenceService}
     *         <p>
     */
    public IKandyPresenceService getPresenceService();

    /**
     * This method will provide the Chat Service which handle all chat
     * Messaging operations.
     * <p>
     *
     * @return instance of {@link IKandyChatService}
     *         <p>
     */
    public IKandyChatService getChatService();

    /**
     * This method will provide the Group Service which helps using group operations
     *
     * @return instance of {@link IKandyGroupService}
     */
    public IKandyGroupService getGroupService();

    /**
     * This method will provide the Events Service which helps using Generic Event Messaging operations
     *
     * @return instance of {@link IKandyEventsService}
     */
    public IKandyEventsService getEventsService();

    /**
     *
     * This method will provide the KandyLocation Service which handle all location related
     * operations.
     *
     * @return instance of {@link IKandyLocationService}
     *         <p>
     */
    public IKandyLocationService getLocationService();

    /**
     * This method will provide the PushService Service which handle all Push related
     * operations.
     *
     * @return instance of {@link IKandyPushService}
     *         <p>
     */
    public IKandyPushService getPushService();


    /**
     * This method will provide the Profile Service which handle all profile related
     * operations.
     *
     * @return instance of {@link IKandyProfileService}
     *         <p>
     */
    public IKandyProfileService getProfileService();

    /**
     * This method will provide the Billing service, which gives all the Billing related operations
     *
     * @return instance of {@link IKandyBillingService}
     */
    public IKandyBillingService getBillingService();

    /**
     * This method will provide the Cloud service, which gives all the Storage related operations
     *
     * @return instance of {@link IKandyCloudStorageService}
     */
    public IKandyCloudStorageService geCloudStorageService();

    /**
     * This method will provide the MultiParty Conference service, which gives all the Conference related operations
     *
     * @return instance of {@link IKandyMultiPartyConferenceService}
     */
    public IKandyMultiPartyConferenceService getMultiPartyConferenceService();

    /**
     * This method will provide the Service which handle audio routing operations.
     * @return {@link IKandyAudioService}
     */
    public IKandyAudioService getAudioService();
}
