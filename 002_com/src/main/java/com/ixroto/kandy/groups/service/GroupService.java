/*
 * Declares the group operations offered to clients: registering notification listeners, creating,
 * updating, destroying and leaving groups, managing participants and mute state, listing the
 * user's groups and fetching group images. Each request reports its outcome through the listener
 * passed in. Calls yielding one group take a KandyGroupResponseListener, getMyGroups takes a list
 * listener, and image downloads take a progress listener.
 */
package com.ixroto.kandy.groups.service;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;

import java.util.List;

public interface GroupService {
	
	/*
	 * Service notification
	 */
	void addServiceNotificationListener(KandyGroupServiceNotificationListener notificationListener);
	
	void removeServiceNotificationListener(KandyGroupServiceNotificationListener notificationListener);
	
	/*
	 * Group requests
	 */
	
	void createGroup(KandyGroupParams params, KandyGroupResponseListener listener);
	
	/**
	 * Takes a plain response listener, as leaveGroup does, while most calls here take a
	 * group response listener.
	 */
	void destroyGroup(KandyRecord groupId, KandyResponseListener listener);
	
	/**
	 * Takes a whole KandyGroupParams, while updateGroupName and updateGroupImage each change a
	 * single field.
	 */
	void updateGroup(KandyRecord groupId, KandyGroupParams params, KandyGroupResponseListener listener);
	
	void updateGroupName(KandyRecord groupId, String name, KandyGroupResponseListener listener);
	
	void updateGroupImage(KandyRecord groupId, Uri image,  KandyGroupResponseListener listener);
	
	void addParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);
	
	void removeParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);
	
	void getGroupById(KandyRecord groupId, KandyGroupResponseListener listener);
	
	void leaveGroup(KandyRecord groupId, KandyResponseListener listener);
	
	void muteParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);
	
	void unmuteParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);
	
	void muteGroup(KandyRecord groupId, KandyGroupResponseListener listener);
	
	void unmuteGroup(KandyRecord groupId, KandyGroupResponseListener listener);
	
	/**
	 * The only call here that takes a KandyGroupsResponseListener, since it yields a list of
	 * groups instead of one.
	 */
	void getMyGroups(KandyGroupsResponseListener listener);
	
	void removeGroupImage(KandyRecord groupId, KandyGroupResponseListener listener);
	
	/**
	 * Image downloads report through a progress listener, unlike the other requests; the thumbnail
	 * variant also takes a KandyThumbnailSize.
	 */
	void downloadGroupImage(KandyRecord groupId, KandyResponseProgressListener listener);
	
	void downloadGroupImageThumbnail(KandyRecord groupId, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener listener);
	/*
	 * General
	 */
	
	KandyGroupSettings getSettings();

}
