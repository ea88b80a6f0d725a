package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.List;

/**
 * The service provides functionality to manage multi party conference room.<br>
 * Including invite participants, create, destroy, join, leave conference room.<br>
 * You can add various of actions against participant such as mute, unmute etc.<br>
 * The service also implements a listener {@code IKandyMultiPartyConferenceNotificationListener} for participants and conference room notifications.
 * For example when participant Mute itself.
 */
public interface IKandyMultiPartyConferenceService {

	/**
	 * Send conference room creation and invitations using given data.
	 *
	 * @param annotation
	 * {@link KandyMultiPartyConferenceAnnotation}
	 * @param invitees
	 * {@link KandyMultiPartyConferenceInvitees}
	 * @param listener
	 * A callback that will receive the response
	 */
	public void createRoomAndInvite(KandyMultiPartyConferenceAnnotation annotation, KandyMultiPartyConferenceInvitees invitees,
	                                final KandyMultiPartyConferenceCreateAndInviteListener listener);

    /**
     * Send invites for given MPC room using given data.
     *
     * @param roomId
     * The KandyMultiPartyConferenceRoomId
     * @param invitees
     * {@link KandyMultiPartyConferenceInvitees}
     * @param listener
     * A callback that will receive the response
     */
	public void invite(String roomId, KandyMultiPartyConferenceInvitees invitees, KandyMultiPartyConferenceInviteListener listener);

    /**
     * Creates room.
     *
     * @param annotation
     * {@link KandyMultiPartyConferenceAnnotation}
     * @param listener
     * A callback that will receive the response
     */
	public void createRoom(KandyMultiPartyConferenceAnnotation annotation, KandyMultiPartyConferenceCreateListener listener);

    /**
     * Destroy MPC room.
     *
     * @param roomId
     * The KandyMultiPartyConferenceRoomId
     * @param listener
     * A callback that will receive the response
     */
	public void destroyRoom(String roomId, KandyResponseListener listener);

    /**
     * Join to MPC room.
     *
     * @param roomId
     * The KandyMultiPartyConferenceRoomId
     * @param participantId
     * The participant id
     * @param listener
     * A callback that will receive the response
     */
	public void join(String roomId, String participantId, KandyResponseListener listener);

    /**
     * Leave MPC room.
     *
     * @param roomId
     * The KandyMultiPartyConferenceRoomId
     * @param listener
     * A callback that will receive the response
     */
	public void leave(String roomId, KandyResponseListener listener);

    /**
     * Send request for room details.
     *
     * @param roomId
     * The KandyMultiPartyConferenceRoomId
     * @param listener
     * A callback that will receive the response
     */
	public void getRoomDetails(String roomId, final KandyMultiPartyConferenceRoomDetailsListener listener);

	/**
	 * Send update participant name using given data.
	 * 
	 * @param roomId
	 *            roomId
	 * @param participantId
	 *            participant id
	 * @param participantNickname
	 *            new name to set
	 * @param listener
	 *            A callback that will receive the response
	 */
	public void updateParticipantName(String roomId, String participantId, String participantNickname, KandyResponseListener listener);

	/**
	 * Send request to set action for participant using given data.
	 * 
	 * @param roomId
	 *            roomId
	 * @param participantsActions
	 *            list participants actions to set
	 * @param listener
	 *            A callback that will receive the response
	 */
	public void updateParticipantActions(String roomId, List<KandyMultiPartyConferenceParticipantActionParmas> participantsActions,
	                                     KandyMultiPartyConferenceUpdateParticipantActionsListener listener);

	/**
	 * Add notification listener by which notifications will be delivered to the application.
	 * 
	 * @param mpcListener
	 *            The notification listener
	 */
	public void registerNotificationListener(final IKandyMultiPartyConferenceNotificationListener mpcListener);

	/**
	 * Remove notification listener.
	 * 
	 * @param mpcListener
	 *            The notification listener
	 */
	public void unregisterNotificationListener(final IKandyMultiPartyConferenceNotificationListener mpcListener);

}
