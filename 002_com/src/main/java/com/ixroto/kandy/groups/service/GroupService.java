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

/**
 * Group operations. Each request takes the listener that receives its result.
 */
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
	 * Takes a plain response listener, as clearGroupHistory does, while most calls here take a
	 * group response listener.
	 */
	void destroyGroup(KandyRecord groupId, KandyResponseListener listener);
	
	void updateGroup(KandyRecord groupId, KandyGroupParams params, KandyGroupResponseListener listener);
	
	void updateGroupName(KandyRecord groupId, String name, KandyGroupResponseListener listener);
	
	void updateGroupImage(KandyRecord groupId, Uri image,  KandyGroupResponseListener listener);
	
	void addParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);
	
	void removeParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);
	
	void fetchGroup(KandyRecord groupId, KandyGroupResponseListener listener);
	
	void leaveGroup(KandyRecord groupId, KandyGroupResponseListener listener);
	
	void addAdmins(KandyRecord groupId, List<KandyRecord> admins, KandyGroupResponseListener listener);
	
	void removeAdmins(KandyRecord groupId, List<KandyRecord> admins, KandyGroupResponseListener listener);
	
	/**
	 * Takes no flag; unmuting is the separate unmuteGroup call.
	 */
	void setGroupMute(KandyRecord groupId, KandyGroupResponseListener listener);
	
	void unmuteGroup(KandyRecord groupId, KandyGroupResponseListener listener);
	
	/**
	 * The only call here that takes a multi-group listener.
	 */
	void fetchGroups(KandyGroupsResponseListener listener);
	
	void clearGroupHistory(KandyRecord groupId, KandyResponseListener listener);
	
	/**
	 * Downloads report through a progress listener rather than a group listener.
	 */
	void downloadGroupImage(KandyRecord groupId, KandyResponseProgressListener listener);
	
	void downloadGroupThumbnail(KandyRecord groupId, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener listener);
	/*
	 * General
	 */
	
	KandyGroupSettings getGroupSettings();

}
