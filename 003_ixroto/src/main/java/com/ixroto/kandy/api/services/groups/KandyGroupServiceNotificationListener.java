package com.ixroto.kandy.api.services.groups;

/**
 * Interface for receiving group callbacks
 */
public interface KandyGroupServiceNotificationListener {

	/**
	 * Return group destroyed message
	 * to be overridden by the implementing sub class
	 */
	public void onGroupDestroyed(IKandyGroupDestroyed kandyGroupDestroyed);
	
	/**
	 * Return participants left message
	 * to be overridden by the implementing sub class
	 */
	public void onParticipantLeft(IKandyGroupParticipantLeft kandyGroupParticipantLeft);

	/**
	 * Return participants kick message
	 * to be overridden by the implementing sub class
	 */
	public void onParticipantKicked(IKandyGroupParticipantKicked kandyGroupParticipantKicked);

	/**
	 * Return participants join message
	 * to be overridden by the implementing sub class
	 */
	public void onParticipantJoined(IKandyGroupParticipantJoined kandyGroupParticipantJoined);

	/**
	 * Return group update message
	 * to be overridden by the implementing sub class 
	 */
	public void onGroupUpdated(IKandyGroupUpdated kandyGroupUpdated);
	
}
