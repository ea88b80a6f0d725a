package com.ixroto.kandy.api.services.groups;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;

import java.util.List;

/**
 * Every operation except getSettings is asynchronous, and its result reaches the caller only
 * through the given listener. Most calls take a KandyGroupResponseListener, which receives the
 * resulting KandyGroup. destroyGroup and leaveGroup take a plain KandyResponseListener and get no
 * group back. getMyGroups uses KandyGroupsResponseListener, and both downloads use a progress
 * listener whose success callback gets the Uri of the file.
 */
public interface IKandyGroupService {
	/**
	 * this will be used to receive GROUPS related events
	 */
	void registerNotificationListener(KandyGroupServiceNotificationListener notificationListener);

	/**
	 * Stop receiving GROUPS related events on the given listener
	 */
	void unregisterNotificationListener(KandyGroupServiceNotificationListener notificationListener);

	/** 
	 * Will create new group with the given group params
	 * @param kandyGroupParams - group setting
	 * @param responseListener - success/failure callback
	 */
	void createGroup(KandyGroupParams kandyGroupParams, KandyGroupResponseListener responseListener);
	
	/** 
	 * Destroy a group chat
	 * @param groupId
	 * @param responseListener - success/failure callback
	 */
	void destroyGroup(KandyRecord groupId, KandyResponseListener responseListener);
	
	/* 
	 * Update the group details such as name and image. The group image can be 
	 * removed by setting the image URI to KandyGroupParams.REMOVE_IMAGE
	 * @param groupId - group id
	 * @param kandyGroupParams - contain the new name and new image uri
	 */
	void updateGroup(KandyRecord groupId, KandyGroupParams kandyGroupParams, KandyGroupResponseListener kandyGroupListener);
	
	/**
	 * update group name
	 * @param groupId
	 * @param groupName The new group name 
	 * @param responseListener - success/failure callback
	 */
	void updateGroupName(final KandyRecord groupId, final String groupName, KandyGroupResponseListener responseListener);
	
	
	/*
	 * update group image
	 * @param groupId 
	 * @param groupImageUri - the image uri
	 * @param responseListener - success/failure callback
	 */
	void updateGroupImage(final KandyRecord groupId, final Uri groupImageUri, KandyGroupResponseListener responseListener);
	
	/**
	 * Add one or multiple users to a group. 
	 * @param groupId 
	 * @param userIdList- list of user IDs to be added. 
	 * @param responseListener - success/failure callback
	 */
	void addParticipants(KandyRecord groupId, List<KandyRecord> userIdList, KandyGroupResponseListener responseListener);
	
	/** 
	 * Remove one or multiple users from a group.
	 * @param groupId
	 * @param userIdList- list of user IDs to be removed. 
	 * @param responseListener - success/failure callback
	 */
	void removeParticipants(KandyRecord groupId, List<KandyRecord> userIdList, KandyGroupResponseListener responseListener);
	
	/**
	 * Mute chat group
	 * @param groupId - the group to mute
	 * @param responseListener - to return the muted group
	 */
	void muteGroup(KandyRecord groupId,  KandyGroupResponseListener responseListener);
	
	/**
	 * Un-Mute chat group
	 * @param groupId - the group to un-mute
	 * @param responseListener - to return the un-muted group
	 */
	void unmuteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener);
	
	/**
	 * Mute users in a group chat
	 * @param groupId 
	 * @param userIds - the participants to mute
	 * @param responseListener - to return the muted group 
	 */
	void muteParticipants(KandyRecord groupId, List<KandyRecord> userIds,  KandyGroupResponseListener responseListener);
	
	/**
	 * Un-Mute users in a group chat
	 * @param groupId 
	 * @param userIds - the participants to un-mute
	 * @param responseListener - to return the un-muted group 
	 */
	void unmuteParticipants(KandyRecord groupId, List<KandyRecord> userIds, KandyGroupResponseListener responseListener);
	
	/** 
	 * Returns the data of the  group, including the participants, status etc.  
	 * @param groupId - group id
	 * @param responseListener - to return the  group 
	 */
	void getGroupById(KandyRecord groupId, KandyGroupResponseListener responseListener);
	
	/** 
	 * Returns all the groups that the user is participating  
	 * @param responseListener - return all the groups if success
	 */
	void getMyGroups(KandyGroupsResponseListener responseListener);
	
	/**
	 * Leaves a group.
	 * @param groupId - group id
	 * @param kandyGroupListener - success/failure callback 
	 */
	void leaveGroup(KandyRecord groupId, KandyResponseListener kandyGroupListener);
	
	/**
	 * Download the group image
	 * @param groupId The group whose image is downloaded
	 * @param kandyGroupListener The callback will be invoked once operation completes  
	 */
	public void downloadGroupImage(KandyRecord groupId, KandyResponseProgressListener kandyGroupListener);
	
	/**
	 * Download the group image thumbnail 
	 * @param groupId The group whose image thumbnail is downloaded
	 * @param kandyThumbnailSize the thumbnail size of the media file to be downloaded. 
	 * @param kandyGroupListener The callback will be invoked once downloading operation will complete
	 */
	public void downloadGroupImageThumbnail(KandyRecord groupId, KandyThumbnailSize kandyThumbnailSize, KandyResponseProgressListener kandyGroupListener);
	
	/**
	 * Remove the group image.
	 * @param groupId The group whose image is removed 
	 * @param kandyGroupListener will be called upon success 
	 */
	public void removeGroupImage(KandyRecord groupId, KandyGroupResponseListener kandyGroupListener);
	
	/**
	 * @return {@link KandyGroupSettings} class with group settings
	 */
	KandyGroupSettings getSettings();
	
}
