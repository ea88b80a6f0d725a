/*
 * Read-only view of a conference room with its call duration, participant list and administrator
 * ids.
 */
package com.ixroto.kandy.api.services.mpv;

import java.util.List;

public interface IKandyMultiPartyConferenceRoomDetails {

	KandyMultiPartyConferenceRoom getConferenceRoom();

	int getCallDuration();

	List<IKandyMultiPartyConferenceParticipant> getParticipants();

	List<String> getAdministrators();
}
