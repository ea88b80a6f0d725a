/*
 * Implements IKandyServices by returning, on each call, the getInstance result of one fixed
 * service class, keeping no state of its own and caching nothing. The class chosen does not depend
 * on KandyConfig's provider types, so moving a service to another implementation means editing its
 * getter here.
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookService;
import com.ixroto.kandy.api.services.audio.IKandyAudioService;
import com.ixroto.kandy.api.services.audio.KandyAudioService;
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
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.g.conference.MultiPartyConferenceServiceImpl;
import com.ixroto.kandy.billing2.BillingService;
import com.ixroto.kandy.impl.services.calls.CallService2;
import com.ixroto.kandy.events2.EventsService;
import com.ixroto.kandy.impl.services.location.LocationService;
import com.ixroto.kandy.impl.services.messaging.ChatService;
import com.ixroto.kandy.impl.services.messaging.GroupService;
import com.ixroto.kandy.presence3.PresenceService2;
import com.ixroto.kandy.profile.ProfileService;
import com.ixroto.kandy.push.PushService;
import com.ixroto.kandy.mediastorage.MediaStorageService;

@SuppressWarnings("ALL")
public class KandyServicesImpl implements IKandyServices {
	private static final String TAG = KandyServicesImpl.class.getSimpleName();

	
	/**
	 * Only logs, and with the default ERROR level this debug line is filtered out.
	 */
	public KandyServicesImpl() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	@Override
	public IKandyChatService getChatService() {
		return ChatService.getInstance();
	}
	
	@Override
	public IKandyGroupService getGroupService() {
		return GroupService.getInstance();
	}

	@Override
	public IKandyEventsService getEventsService() {
		return EventsService.getInstance();
	}

	@Override
	public IKandyLocationService getLocationService() {
		return LocationService.getInstance();
	}

	@Override
	public IKandyPushService getPushService() {
		return PushService.getInstance();
	}

	@Override
	public IKandyCallService getCallService() {
		// Calls are served by CallService2, and presence below by PresenceService2, rather than by
		// classes named after their interfaces, so trace those classes when following call or
		// presence behavior.
		return CallService2.getInstance();
	}

	@Override
	public IKandyPresenceService getPresenceService() {
		return PresenceService2.getInstance();
	}

	@Override
	public IKandyAddressBookService getAddressBookService() {
		// Address book and audio come from Kandy classes in the api.services packages. Every other
		// service here comes from an implementation package.
		return KandyAddressBookService.getInstance();
	}

	@Override
	public IKandyProfileService getProfileService() {
		return ProfileService.getInstance();
	}

	@Override
	public IKandyBillingService getBillingService() {
		return BillingService.getInstance();
	}

	@Override
	public IKandyCloudStorageService geCloudStorageService() {
		return MediaStorageService.getInstance();
	}

	/**
	 * Calls MultiPartyConferenceServiceImpl.getInstance afresh each time; whether that returns the
	 * same object depends on that class.
	 */
	@Override
	public IKandyMultiPartyConferenceService getMultiPartyConferenceService() { return MultiPartyConferenceServiceImpl.getInstance();}

	@Override
	public IKandyAudioService getAudioService() {
		return KandyAudioService.getInstance();
	}

}
