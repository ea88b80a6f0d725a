package com.ixroto.kandy.c.c.group.listener;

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
 * Group service operations; results are delivered through the given listeners.
 *
 */
public interface GroupService {


    /**
     * Calls on an existing group take its record as groupId, and the matching listener gets the
     * outcome.
     */
    void updateGroup(KandyRecord groupId, KandyGroupParams groupParams, KandyGroupResponseListener responseListener);


    void updateGroupName(KandyRecord groupId, String groupName, KandyGroupResponseListener responseListener);


    void updateGroupImage(KandyRecord groupId, Uri image, KandyGroupResponseListener responseListener);


    /**
     * Leaving and group destruction report through KandyResponseListener, not
     * KandyGroupResponseListener.
     */
    void leaveGroup(KandyRecord groupId, KandyResponseListener responseListener);

    void destroyGroup(KandyRecord groupId, KandyResponseListener responseListener);


    void getGroup(KandyRecord groupId, KandyGroupResponseListener responseListener);


    /**
     * Participants are passed as lists of records, and the add, remove, mute and unmute calls
     * share this shape.
     */
    void addParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener responseListener);


    void removeParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener responseListener);


    void deleteGroupImage(KandyRecord groupId, KandyGroupResponseListener responseListener);


    void muteParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener responseListener);


    void unmuteParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener responseListener);


    void muteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener);


    void unmuteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener);


    /**
     * Returns every group through KandyGroupsResponseListener, the list-shaped listener.
     */
    void getAllGroups(KandyGroupsResponseListener responseListener);


    /**
     * Image and thumbnail download report through a progress listener.
     */
    void downloadGroupImage(KandyRecord groupId, boolean override, KandyResponseProgressListener responseListener);


    void downloadGroupThumbnail(KandyRecord groupId, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener responseListener);

    /**
     * Method for creating group,
     *
     * @param groupParams      the group settings
     * @param responseListener the callback that will be called when the group is created
     */
    void createGroup(KandyGroupParams groupParams, KandyGroupResponseListener responseListener);

    /**
     * Returns the settings directly, with no listener.
     */
    KandyGroupSettings getGroupSettings();

    /**
     * In GroupNotificationDispatcher, listeners are kept in a set, so a repeated registration adds
     * nothing.
     */
    void registerNotificationListener2(KandyGroupServiceNotificationListener notificationListener);
    
    void unregisterNotificationListener2(KandyGroupServiceNotificationListener notificationListener);
}
