/*
 * Implements KandyServices as the single place where each service interface is obtained. Every
 * getter delegates to the static getInstance of one implementation class, or to
 * StorageServiceFactory for storage, and returns whatever instance that class provides.
 * ProviderImpl keeps no references to services, so its getters can be called in any order. The
 * single ProviderImpl is created lazily inside a synchronized getInstance, and its constructor
 * only writes a log line.
 */
package com.ixroto.kandy.provider.impl;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.KandyServices;
import com.ixroto.kandy.core.services.account.api.AccountService;
import com.ixroto.kandy.core.services.call.api.CallService;
import com.ixroto.kandy.core.services.chat.api.ChatService;
import com.ixroto.kandy.core.services.conference.api.ConferenceService;
import com.ixroto.kandy.core.services.contact.api.ContactService;
import com.ixroto.kandy.core.services.file.api.FileService;
import com.ixroto.kandy.groups.service.GroupService;
import com.ixroto.kandy.core.services.location.api.LocationService;
import com.ixroto.kandy.core.services.messaging.api.MessagingService;
import com.ixroto.kandy.core.services.notification.api.NotificationService;
import com.ixroto.kandy.core.services.presence.api.PresenceService;
import com.ixroto.kandy.core.services.settings.api.SettingsService;
import com.ixroto.kandy.core.services.storage.StorageService;
import com.ixroto.kandy.core.services.storage.StorageServiceFactory;
import com.ixroto.kandy.services.AccountServiceImpl;
import com.ixroto.kandy.services.CallServiceImpl;
import com.ixroto.kandy.services.ChatServiceImpl;
import com.ixroto.kandy.provider.impl.services.ConferenceServiceImpl;
import com.ixroto.kandy.services.ContactServiceImpl;
import com.ixroto.kandy.provider.impl.services.FileServiceImpl;
import com.ixroto.kandy.provider.impl.services.GroupServiceImpl;
import com.ixroto.kandy.provider.impl.services.LocationServiceImpl;
import com.ixroto.kandy.services.MessagingServiceImpl;
import com.ixroto.kandy.services.NotificationServiceImpl;
import com.ixroto.kandy.provider.impl.services.PresenceServiceImpl;
import com.ixroto.kandy.services.SettingsServiceImpl;

public class ProviderImpl implements KandyServices {
	private static final String LOG_TAG = ProviderImpl.class.getSimpleName();
	
	/**
	 * Set on the first getInstance call and never cleared, so every caller shares the same object.
	 */
	private static ProviderImpl instance = null;
	
    private ProviderImpl() {
        KandyLog.d(LOG_TAG, "initialize " + LOG_TAG);
    }
    
    /**
     * Synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized ProviderImpl getInstance() {
        if (instance == null) {
            instance = new ProviderImpl();
        }
        return instance;
    }

	@Override
	public CallService getCallService() {
		// Passes on CallServiceImpl's own instance without adding any state from this class.
		return CallServiceImpl.getInstance();
	}

	@Override
	public ContactService getContactService() {
		// Like the other getters, this one creates nothing here; the ContactServiceImpl class
		// decides how its instance is made.
		return ContactServiceImpl.getInstance();
	}

	@Override
	public ChatService getChatService() {
		return ChatServiceImpl.getInstance();
	}

	@Override
	public PresenceService getPresenceService() {
		// Presence, conference, file, group and location come from provider.impl.services. The
		// others come from com.ixroto.kandy.services.
		return PresenceServiceImpl.getInstance();
	}

	@Override
	public ConferenceService getConferenceService() {
		return ConferenceServiceImpl.getInstance();
	}

	@Override
	public FileService getFileService() {
		return FileServiceImpl.getInstance();
	}

	@Override
	public MessagingService getMessagingService() {
		return MessagingServiceImpl.getInstance();
	}

	@Override
	public GroupService getGroupService() {
		// GroupService is imported from the groups.service package, while every other service
		// interface here comes from core.services.
		return GroupServiceImpl.getInstance();
	}
	
	@Override
	public SettingsService getSettingsService() {
		return SettingsServiceImpl.getInstance();
	}

	@Override
	public AccountService getAccountService() {
		return AccountServiceImpl.getInstance();
	}

	@Override
	public LocationService getLocationService() {
		return LocationServiceImpl.getInstance();
	}

	@Override
	public NotificationService getNotificationService() {
		return NotificationServiceImpl.getInstance();
	}

	@Override
	public StorageService getStorageService() {
		// Storage is the only service obtained through a factory class, not an Impl class, and the
		// factory's getInstance returns a StorageService directly.
		return StorageServiceFactory.getInstance();
	}
    
}
