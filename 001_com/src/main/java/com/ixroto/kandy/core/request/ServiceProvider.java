/*
 * Single access point through which request code obtains the SDK's service objects. The interface
 * covers connection and provisioning, calls, contacts, presence, chat with its events and
 * messages, groups, location, device profile, credit, media transfer, conferences and audio. Each
 * getter returns one object, and the shown interface places no rule on call order or on whether
 * instances are shared.
 */
package com.ixroto.kandy.core.request;

import com.ixroto.kandy.request.audio.api.AudioServiceApi;
import com.ixroto.kandy.billing.callback.CreditResponseHandler;
import com.ixroto.kandy.core.request.call.api.CallService;
import com.ixroto.kandy.chat.service.ChatService;
import com.ixroto.kandy.conference.operations.MultiPartyConferenceOperations;
import com.ixroto.kandy.c.c.connection.api.ConnectionApi;
import com.ixroto.kandy.core.request.contacts.api.AddressBookService;
import com.ixroto.kandy.events.api.ChatEventsApi;
import com.ixroto.kandy.c.c.group.listener.GroupService;
import com.ixroto.kandy.location.service.LocationService;
import com.ixroto.kandy.media.transfer.MediaTransferApi;
import com.ixroto.kandy.c.c.message.api.MessageHandlerApi;
import com.ixroto.kandy.presence.operations.PresenceQueryOperations;
import com.ixroto.kandy.c.c.profile.api.DeviceProfileApi;
import com.ixroto.kandy.provisioning.service.ProvisioningService;

public interface ServiceProvider {
    ConnectionApi getConnectionApi();

    ProvisioningService getProvisioningService();

    CallService getCallService();

    AddressBookService getAddressBookService();

    PresenceQueryOperations getPresenceOperations();

    ChatService getChatService();

    ChatEventsApi getChatEventsApi();

    LocationService getLocationService();

    MessageHandlerApi getMessageHandlerApi();

    GroupService getGroupService();

    DeviceProfileApi getDeviceProfileApi();

    /**
     * Unlike the other getters, this one returns a response-handler type rather than a service or
     * API type.
     */
    CreditResponseHandler getCreditResponseHandler();

    MediaTransferApi getMediaTransferApi();

    MultiPartyConferenceOperations getConferenceOperations();

    /**
     * The returned AudioServiceApi covers audio device listing, the active device, selection by
     * type, and notification listeners.
     */
    AudioServiceApi getAudioService();
}
