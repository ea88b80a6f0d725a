/*
 * Serves the public service interfaces by returning each implementation class's getInstance result
 * directly. Unlike KandyModules, no getter here reads Settings or goes through
 * KandyCore.getModule, so the implementation behind each interface is fixed in code. The class
 * keeps no state of its own: the constructor only logs, and every getter just forwards to an
 * implementation class. The report engine is reached through a static method, with no instance
 * needed.
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.audio.IKandyAudioService;
import com.ixroto.kandy.api.services.audio.KandyAudioService;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookService;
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
import com.ixroto.kandy.services.impl.messaging.ChatService;
import com.ixroto.kandy.services.impl.messaging.GroupService;
import com.ixroto.kandy.services.impl.events.EventsService;
import com.ixroto.kandy.location2.LocationService;
import com.ixroto.kandy.push.PushService;
import com.ixroto.kandy.services.impl.calls.CallService2;
import com.ixroto.kandy.presence2.PresenceService2;
import com.ixroto.kandy.profile2.ProfileService;
import com.ixroto.kandy.services.impl.billing.BillingService;
import com.ixroto.kandy.storage.CloudStorageService;
import com.ixroto.kandy.conference.KandyConferenceFacade;
import com.ixroto.kandy.util.analytics.ReportCoreService;
import com.ixroto.kandy.util.analytics.ReportService;

/**
 * Provide Kandy services getters
 */
public final class KandyServices implements IKandyServices {

    /** Default constructor */
    public KandyServices() {
        // Logs once per construction; KandyCore builds one of these in its private constructor.
        KandyLog.d("KandyServices", "initialize KandyServices");
    }

    /**
     * ChatService getter
     *
     * @return IKandyChatService value
     */
    @Override
    public final IKandyChatService getChatService() {
        // Returns the messaging ChatService from services.impl, which is a different class from
        // the ChatService that KandyModules returns through the registry.
        return ChatService.getInstance();
    }

    /**
     * GroupService getter
     *
     * @return IKandyGroupService value
     */
    @Override
    public final IKandyGroupService getGroupService() {
        // This GroupService is the messaging implementation, distinct from the groups.service type
        // that KandyModules returns.
        return GroupService.getInstance();
    }

    /**
     * getEventsService getter
     *
     * @return IKandyEventsService value
     */
    @Override
    public final IKandyEventsService getEventsService() {
        return EventsService.getInstance();
    }    
    
   
    /**
     * LocationService getter
     *
     * @return IKandyLocationService value
     */
    @Override
    public final IKandyLocationService getLocationService() {
        return LocationService.getInstance();
    }
    
    /**
     * getPushService getter
     *
     * @return IKandyPushService value
     */
    @Override
    public final IKandyPushService getPushService() {
        return PushService.getInstance();
    }    

    /**
     * CallService getter
     *
     * @return IKandyCallService value
     */
    @Override
    public final IKandyCallService getCallService() {
        // The call service comes from CallService2, and presence below likewise comes from
        // PresenceService2.
        return CallService2.getInstance();
    }

    /**
     * PresenceService getter
     *
     * @return IKandyPresenceService value
     */
    @Override
    public final IKandyPresenceService getPresenceService() {
        return PresenceService2.getInstance();
    }
    
    /**
     * AddressBookService getter
     *
     * @return IKandyAddressBookService value
     */
    @Override
    public final IKandyAddressBookService getAddressBookService() {
        // The address book is served by KandyAddressBookService from the api package rather than
        // by an impl class.
        return KandyAddressBookService.getInstance();
    }
    
    /**
     * ProfileService getter
     *
     * @return IKandyProfileService value
     */
    @Override
    public final IKandyProfileService getProfileService() {
        return ProfileService.getInstance();
    }

    @Override
    public final IKandyBillingService getBillingService() {
        return BillingService.getInstance();
    }

    @Override
    public final IKandyCloudStorageService geCloudStorageService() {
        return CloudStorageService.getInstance();
    }
    
    /**
     * getMultiPartyConferenceService getter
     *
     * @return IKandyMultiPartyConferenceService value
     */
    @Override
    public final IKandyMultiPartyConferenceService getMultiPartyConferenceService() {
        // Conference is served by KandyConferenceFacade, so callers get the facade object behind
        // the service interface.
        return KandyConferenceFacade.getInstance();
    }

    @Override
    public final IKandyAudioService getAudioService() {
        // Audio comes from KandyAudioService, while KandyModules.getAudioModule returns
        // AudioService, so the two getters reach different classes.
        return KandyAudioService.getInstance();
    }

    /**
     * Get the report service
     */
    public static ReportService getEngine() {
        // Returns the ReportCoreService instance typed as ReportService.
        return ReportCoreService.getInstance();
    }       
}
