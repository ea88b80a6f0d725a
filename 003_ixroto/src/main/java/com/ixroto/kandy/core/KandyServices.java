/*
 * Implements the public services interface as a stateless facade. Each getter returns the
 * getInstance() result of one implementation class, so callers obtain chat, group, location, push,
 * call, presence, address book, profile, billing and cloud storage services without referring to
 * those classes. KandyCore creates one instance and hands it out through getServices. The object
 * holds nothing but a log tag, so all real state lives in the returned singletons.
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookService;
import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.impl.services.billing.BillingService;
import com.ixroto.kandy.impl.services.calls.CallService;
import com.ixroto.kandy.impl.services.chats.ChatServiceImpl;
import com.ixroto.kandy.impl.services.chats.GroupServiceImpl;
import com.ixroto.kandy.impl.services.location.LocationServiceImpl;
import com.ixroto.kandy.impl.services.presence.PresenceServiceImpl;
import com.ixroto.kandy.profile.ProfileService;
import com.ixroto.kandy.push.PushService;
import com.ixroto.kandy.storage2.CloudStorageService;

/**
 * Implementation of {@link IKandyServices}
 */
public class KandyServices implements IKandyServices {

    private static final String TAG = KandyServices.class.getSimpleName();

    /**
     * Only logs; there is nothing to set up, because every getter resolves its service on demand.
     */
    public KandyServices() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * @see IKandyServices#getChatService()
     */
    @Override
    public IKandyChatService getChatService() {
        // Looked up on each call rather than stored, so swapping the implementation means changing
        // only this return line and its import.
        return ChatServiceImpl.getInstance();
    }

    /**
     * @see IKandyServices#getGroupService()
     */
    @Override
    public IKandyGroupService getGroupService() {
        return GroupServiceImpl.getInstance();
    }

    /**
     * @see IKandyServices#getLocationService()
     */
    @Override
    public IKandyLocationService getLocationService() {
        return LocationServiceImpl.getInstance();
    }

    /**
     * @see IKandyServices#getPushService()
     */
    @Override
    public IKandyPushService getPushService() {
        // Push, profile and cloud storage come from packages outside impl.services, as the imports
        // show, so moving those classes means updating these imports.
        return PushService.getInstance();
    }

    /**
     * @see IKandyServices#getCallService()
     */
    @Override
    public IKandyCallService getCallService() {
        return CallService.getInstance();
    }

    /**
     * @see IKandyServices#getPresenceService()
     */
    @Override
    public IKandyPresenceService getPresenceService() {
        return PresenceServiceImpl.getInstance();
    }

    /**
     * @see IKandyServices#getAddressBookService()
     */
    @Override
    public IKandyAddressBookService getAddressBookService() {
        // The address book implementation comes from the api.services.addressbook package, not
        // from an impl package.
        return KandyAddressBookService.getInstance();
    }

    /**
     * @see IKandyServices#getProfileService()
     */
    @Override
    public IKandyProfileService getProfileService() {
        return ProfileService.getInstance();
    }

	/**
	 * @see IKandyServices#getBillingService()
	 */
	@Override
	public IKandyBillingService getBillingService() {
		return BillingService.getInstance();
	}

    /**
     * @see IKandyServices#geCloudStorageService()
     */
    @Override
    public IKandyCloudStorageService geCloudStorageService() {
        return CloudStorageService.getInstance();
    }

}
