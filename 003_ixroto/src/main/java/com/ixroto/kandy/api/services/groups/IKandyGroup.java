package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;

import java.util.Date;
import java.util.List;

/**
 * Represent all attributes of a chat group.
 */
public interface IKandyGroup {

	/**
	 * @return The group id 
	 */
	public KandyRecord getGroupId();
	
	/**
	 * @return The maximal number of participants in the group
	 */
	public int getMaxParticipantsNumber();
	
	/**
	 * The date when the chat group was created.
	 * @return The date when the chat group was created
	 */
	public Date getCreationDate();
	
	/**
	 * Return the group mute flag
	 * @return the group mute flag
	 * @see KandyGroupServiceNotificationListener
	 */
	public boolean isGroupMuted();
	
	/**
	 * Return the user mute flag
	 * @return the user mute flag
	 * @see KandyGroupServiceNotificationListener
	 */
	public boolean isParticipantMuted(KandyRecord user);
	
	/**
	 * @return The name of a chat group.
	 */
	public String getGroupName();

	
	/**
	 * The group image that can be downloaded in order to be shown as the group image.
	 * @return The image item with data to download
	 */
	public IKandyImageItem getImage();
	
	/**
	 * @return the group participants
	 */
	public List<KandyGroupParticipant> getGroupParticipants();
	
	/**
	 * @return a participant who represents the current user, returns null if not found
	 */
	public KandyGroupParticipant getSelfParticipant();
}
