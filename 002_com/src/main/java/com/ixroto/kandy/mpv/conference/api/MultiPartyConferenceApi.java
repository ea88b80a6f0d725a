package com.ixroto.kandy.mpv.conference.api;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceNotificationListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceAnnotation;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantActionParmas;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoomDetailsListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceUpdateParticipantActionsListener;

import java.util.List;

/**
 * Conference room operations plus registration of listeners for conference notifications. Each
 * operation reports its outcome through the listener passed with it.
 */
public interface MultiPartyConferenceApi {
    /**
     * In MultiPartyConferenceBaseService this is final and adds the listener to a set, so
     * registering the same listener twice still gives one callback per notification. Notifications
     * that arrive before any registration are not queued for later listeners.
     */
    void registerNotificationListener (IKandyMultiPartyConferenceNotificationListener listener);
    /**
     * In MultiPartyConferenceBaseService, unregistering a listener that was never registered, or
     * unregistering before any registration, has no effect.
     */
    void unregisterNotificationListener (IKandyMultiPartyConferenceNotificationListener listener);

    /**
     * Creates a conference and invites participants to it
     * @param annotation the conference annotation
     * @param invitees is the participant identities to invite
     * @param listener the result listener
     */
    void createAndInviteConference (KandyMultiPartyConferenceAnnotation annotation,
                             KandyMultiPartyConferenceInvitees invitees,
                             KandyMultiPartyConferenceCreateAndInviteListener listener);
    /**
     * Invites participants to a conference
     * @param roomId the room id
     * @param invitees is the participant identities to invite
     * @param listener the result listener
     */
    void inviteToConference (String roomId, KandyMultiPartyConferenceInvitees invitees,
            KandyMultiPartyConferenceInviteListener listener);
    /**
     * Creates a conference
     * @param annotation the conference annotation
     * @param listener the result listener
     */
    void createConference (final KandyMultiPartyConferenceAnnotation annotation,
                           final KandyMultiPartyConferenceCreateListener listener);
    /**
     * Deletes a conference room
     * @param roomId the room id
     * @param listener the result listener
     */
    void deleteRoom (String roomId, KandyResponseListener listener);
    /**
     * Updates a conference room name
     * @param roomId the room id
     * @param roomName is the new room name
     * @param listener the result listener
     */
    void updateRoomName (String roomId, String roomName, KandyResponseListener listener);
    /**
     * Leaves a conference room
     * @param roomId the room id
     * @param listener the result listener
     */
    void leaveRoom (String roomId, KandyResponseListener listener);
    /**
     * Gets the details of a conference room
     * @param roomId the room id
     * @param listener the result listener
     */
    void getRoomDetails (String roomId, KandyMultiPartyConferenceRoomDetailsListener listener);
    /**
     * Updates a participant name
     * @param roomId the room id
     * @param userId is the participant id
     * @param name is the new name
     * @param listener the result listener
     */
    void updateParticipantName (String roomId, String userId, String name, KandyResponseListener listener);
    /**
     * Updates participant actions
     * @param roomId the room id
     * @param updateParticipantActionsParams is a list of participants and their actions
     * @param listener the result listener
     */
    void updateParticipantActions (String roomId,
                                   List<KandyMultiPartyConferenceParticipantActionParmas> updateParticipantActionsParams,
                                   KandyMultiPartyConferenceUpdateParticipantActionsListener listener);

}
