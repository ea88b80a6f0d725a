package com.ixroto.kandy.api.services;

import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;

/**
 * In charges of get each service.
 */
public interface IKandyServices {

    /**
     * Gets the call service.
     *
     * @return the call service
     * @see IKandyCallService
     */
    IKandyCallService getCallService();

    /**
     * Gets the address book service.
     *
     * @return the address book service
     * @see IKandyAddressBookService
     */
    IKandyAddressBookService getAddressBookService();

    /**
     * Gets the presence service.
     *
     * @return the presence service
     * @see IKandyPresenceService
     */
    IKandyPresenceService getPresenceService();

    /**
     * Gets the chat service.
     *
     * @return the chat service
     * @see IKandyChatService
     */
    IKandyChatService getChatService();

    /**
     * Gets the cloud storage service.
     *
     * @return the cloud storage service
     * @see IKandyCloudStorageService
     */
    IKandyCloudStorageService geCloudStorageService();

    /**
     * @return the current instance of the groups service
     */
    IKandyGroupService getGroupService();

    /**
     * @return the current instance of the location service
     */
    IKandyLocationService getLocationService();

    /**
     * @return the current instance of the push service
     */
    IKandyPushService getPushService();

    /**
     * @return the current instance of the {@link IKandyProfileService}
     */
    IKandyProfileService getProfileService();

    /**
     * @return the current instance of the {@link IKandyBillingService}
     */
    IKandyBillingService getBillingService();
}
