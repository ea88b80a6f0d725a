/*
 * Implements ModuleProvider as a router. Each getter asks KandyCore.getModuleFor for the provider
 * chosen by one KandyConfig platform field, then forwards to that provider's getter of the same
 * name. Nothing is cached, so every call repeats the singleton lookup and the switch. With the
 * present configuration, the call service and call bridge come from the ROUTE provider and every
 * other service from the KANDY provider. A platform that maps to null would make these getters
 * throw NullPointerException on the chained call.
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.modules.ModuleProvider;
import com.ixroto.kandy.call.contract.CallServiceBridge;
import com.ixroto.kandy.core.modules.calls.api.CallService2;
import com.ixroto.kandy.core.modules.chat.api.ChatService;
import com.ixroto.kandy.core.modules.chats.api.ChatsService;
import com.ixroto.kandy.core.modules.conference.api.ConferenceService;
import com.ixroto.kandy.core.modules.contacts.api.ContactService;
import com.ixroto.kandy.groups.service.GroupService;
import com.ixroto.kandy.core.modules.location.api.LocationService;
import com.ixroto.kandy.location.api.LocationServiceApi;
import com.ixroto.kandy.core.modules.notifications.api.NotificationService;
import com.ixroto.kandy.core.modules.presence.api.PresenceService2;
import com.ixroto.kandy.core.modules.settings.api.SettingsService;
import com.ixroto.kandy.core.modules.storage.StorageService;

public class ModuleLocator implements ModuleProvider {

    @Override
    public CallService2 getCallService() {
        // Reads the secondary route platform, while getCallServiceBridge reads the primary. Both
        // are ROUTE in KandyConfig, so they diverge only if the secondary field is given its own
        // value.
        return KandyCore.getInstance().getModuleFor(KandyConfig.routePlatformSecondary).getCallService();
    }

    @Override
    public ContactService getContactService() {
        return KandyCore.getInstance().getModuleFor(KandyConfig.contactPlatform).getContactService();
    }

    @Override
    public CallServiceBridge getCallServiceBridge() {
        return KandyCore.getInstance().getModuleFor(KandyConfig.routePlatformPrimary).getCallServiceBridge();
    }

    @Override
    public ChatService getChatService() {
        return KandyCore.getInstance().getModuleFor(KandyConfig.chatPlatform).getChatService();
    }

    @Override
    public PresenceService2 getPresenceService() {
        return KandyCore.getInstance().getModuleFor(KandyConfig.presencePlatform).getPresenceService();
    }

    @Override
    public ConferenceService getConferenceService() {
        return KandyCore.getInstance().getModuleFor(KandyConfig.conferencePlatform).getConferenceService();
    }

    @Override
    public ChatsService getChatsService() {
        return KandyCore.getInstance().getModuleFor(KandyConfig.chatsPlatform).getChatsService();
    }

    @Override
    public LocationServiceApi getLocationServiceApi() {
        return KandyCore.getInstance().getModuleFor(KandyConfig.locationApiPlatform).getLocationServiceApi();
    }

    @Override
    public SettingsService getSettingsService() {
        return KandyCore.getInstance().getModuleFor(KandyConfig.settingsPlatform).getSettingsService();
    }

    @Override
    public GroupService getGroupService() {
        // Groups are selected by conferencePlatform, not by a field of their own, so changing the
        // conference provider also moves group handling.
        return KandyCore.getInstance().getModuleFor(KandyConfig.conferencePlatform).getGroupService();
    }

    @Override
    public LocationService getLocationService() {
        // The two location getters read different fields: this one reads locationPlatform, and
        // getLocationServiceApi reads locationApiPlatform.
        return KandyCore.getInstance().getModuleFor(KandyConfig.locationPlatform).getLocationService();
    }

    @Override
    public NotificationService getNotificationService() {
        return KandyCore.getInstance().getModuleFor(KandyConfig.notificationPlatform).getNotificationService();
    }

    @Override
    public StorageService getStorageService() {
        return KandyCore.getInstance().getModuleFor(KandyConfig.storagePlatform).getStorageService();
    }
}
