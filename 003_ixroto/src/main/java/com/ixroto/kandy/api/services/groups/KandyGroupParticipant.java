/*
 * Wraps a participant's KandyRecord with mute and admin flags, which are both false on
 * construction and change only through their setters; KandyGroup changes the mute flag in place.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * A participant of a chat group 
 */
public class KandyGroupParticipant {

	/**
	 * Set once in the constructor; KandyGroup matches participants by this record's equals and by
	 * its URI.
	 */
	private KandyRecord mParticipant;

	private boolean isMuted;

	private boolean isAdmin;

	/**
	 * Simple constructor
	 * @param kandyRecord - the participant
	 */
	public KandyGroupParticipant(KandyRecord kandyRecord) {
		this.mParticipant = kandyRecord;
		this.isMuted = false;
		this.isAdmin = false;
	}

	public void setMute(boolean isMuted) {
		this.isMuted = isMuted;
	}

	public boolean isMuted() {
		return this.isMuted;
	}
	
	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
	
	public boolean isAdmin() {
		return this.isAdmin;
	}

	public KandyRecord getParticipant() {
		return mParticipant;
	}
	
	@Override
	public String toString() {
		return "KandyGroupChatParticipant [mParticipant=" + mParticipant + 
								", isMuted=" + isMuted + ", isAdmin=" + isAdmin + "]";
	}

}
