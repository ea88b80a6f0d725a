/*
 * Read-only view of one conference participant: its id, nickname, call duration, and separate
 * audio and video media states.
 */
package com.ixroto.kandy.api.services.mpv;

public interface IKandyMultiPartyConferenceParticipant {

	String getParticipantId();

	int getCallDuration();

	KandyMultiPartyConferenceParticipantCallMediaState getAudioState();

	KandyMultiPartyConferenceParticipantCallMediaState getVideoState();

	String getNickName();

}
