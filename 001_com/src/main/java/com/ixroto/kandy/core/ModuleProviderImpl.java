/*
 * Implements ServiceProvider2 by forwarding each getter to the ServiceProvider2 that
 * KandyCore.getModule picks for one KandyConfig provider type. Every call goes through
 * KandyCore.getInstance, so the first call here also creates the core if it does not exist yet.
 * The config field each method uses is fixed in code and often does not match the getter's name,
 * so check the pairing method by method before changing it.
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.request.ServiceProvider2;
import com.ixroto.kandy.core.request.addressbook.api.AddressBookService2;
import com.ixroto.kandy.request.audio.api.AudioServiceApi;
import com.ixroto.kandy.billing.callback.CreditResponseHandler;
import com.ixroto.kandy.core.request.call.types.CallApi;
import com.ixroto.kandy.conference.operations.MultiPartyConferenceOperations;
import com.ixroto.kandy.c.c.connection.api.ConnectionApi;
import com.ixroto.kandy.events.api.ChatEventsApi;
import com.ixroto.kandy.core.request.file.api.FileServiceApi;
import com.ixroto.kandy.core.request.group.listener.GroupListener;
import com.ixroto.kandy.core.request.location.api.LocationApi;
import com.ixroto.kandy.media.transfer.MediaTransferApi;
import com.ixroto.kandy.c.c.message.api.MessageHandlerApi;
import com.ixroto.kandy.presence.operations.PresenceQueryOperations;
import com.ixroto.kandy.c.c.profile.api.DeviceProfileApi;
import com.ixroto.kandy.provisioning.service.ProvisioningService;

@SuppressWarnings("ALL")
public class ModuleProviderImpl implements ServiceProvider2 {

    public ConnectionApi getChatService() {
        // Example: sessionType is ROUTE, so this returns
        // RouteServiceFactory.getInstance().getChatService(), a ConnectionApi.
        return KandyCore.getInstance().getModule(KandyConfig.sessionType).getChatService();
    }

    public ProvisioningService getCallService() {
        // Uses groupType, which is KANDY, so the result comes from ServiceFactory's
        // getCallService.
        return KandyCore.getInstance().getModule(KandyConfig.groupType).getCallService();
    }

    public CallApi getContactService() {
        // callType is also ROUTE. With the current config, this method and getChatService are the
        // only two that reach RouteServiceFactory.
        return KandyCore.getInstance().getModule(KandyConfig.callType).getContactService();
    }

    public AddressBookService2 getAddressBookService() {
        return KandyCore.getInstance().getModule(KandyConfig.chatType).getAddressBookService();
    }

    public PresenceQueryOperations getConferenceService() {
        return KandyCore.getInstance().getModule(KandyConfig.accessType).getConferenceService();
    }

    public FileServiceApi getFileService() {
        // presenceType feeds both this method and getNotificationService, so changing it moves
        // both to another factory.
        return KandyCore.getInstance().getModule(KandyConfig.presenceType).getFileService();
    }

    public ChatEventsApi getGroupService() {
        return KandyCore.getInstance().getModule(KandyConfig.eventsType).getGroupService();
    }

    public LocationApi getPresenceService() {
        return KandyCore.getInstance().getModule(KandyConfig.locationType).getPresenceService();
    }

    public MessageHandlerApi getMessageService() {
        return KandyCore.getInstance().getModule(KandyConfig.pushType).getMessageService();
    }

    public GroupListener getNotificationService() {
        return KandyCore.getInstance().getModule(KandyConfig.presenceType).getNotificationService();
    }

    public DeviceProfileApi getSubscriptionService() {
        return KandyCore.getInstance().getModule(KandyConfig.profileType).getSubscriptionService();
    }

    public CreditResponseHandler getMediaService() {
        return KandyCore.getInstance().getModule(KandyConfig.billingType).getMediaService();
    }

    public MediaTransferApi getSettingsService() {
        return KandyCore.getInstance().getModule(KandyConfig.storageType).getSettingsService();
    }

    public MultiPartyConferenceOperations getPushService() {
        return KandyCore.getInstance().getModule(KandyConfig.conferenceType).getPushService();
    }

    public AudioServiceApi getAccountService() {
        // No type used here is SPIDER or FRING, so none of these calls reaches KandyServiceFactory
        // or the UnsupportedOperationException in getModule.
        return KandyCore.getInstance().getModule(KandyConfig.audioType).getAccountService();
    }
}
