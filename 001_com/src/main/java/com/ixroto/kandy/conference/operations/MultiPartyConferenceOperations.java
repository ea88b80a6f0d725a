/*
 * Contract for multi-party conference work: registering notification listeners, creating a
 * conference with or without invitees, and inviting to, terminating, inspecting or removing a
 * participant from a conference named by its id. Every method returns void, so results reach the
 * caller only through the listener argument.
 */
package com.ixroto.kandy.conference.operations;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceNotificationListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvitees;

public interface MultiPartyConferenceOperations {

	/**
	 * In MultiPartyConferenceListenerBase, these listeners receive each invite passed to
	 * onInviteRecieved.
	 */
	void addNotificationListener(
			final IKandyMultiPartyConferenceNotificationListener notificationListener);

	void removeNotificationListener(
			final IKandyMultiPartyConferenceNotificationListener notificationListener);

	/**
	 * The listener receives the room together with the successful and failed invitees, as
	 * MultiPartyCreateAndInviteHandler shows.
	 */
	void createConferenceAndInvite(KandyMultiPartyConferenceInvitees invitees,
			KandyMultiPartyConferenceCreateAndInviteListener listener);

	void inviteToConference(final String conferenceId,
			final KandyMultiPartyConferenceInvitees invitees,
			final KandyMultiPartyConferenceInviteListener listener);

	void createConference(final KandyMultiPartyConferenceCreateListener listener);

	void terminateConference(final String conferenceId,
			final KandyResponseListener listener);

	void removeParticipant(final String conferenceId, final String participant,
			final KandyResponseListener listener);

	void fetchConferenceDetails(final String conferenceId,
			final KandyResponseListener listener);

}
