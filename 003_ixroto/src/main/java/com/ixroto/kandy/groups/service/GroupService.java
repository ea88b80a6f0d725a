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
 * Group operations against the server. Every call except getGroupSettings reports its result or
 * error through the listener it is given. GroupResponseHandler reads a "groups" array as a list of
 * groups and any other object as a single group.
 */
public interface GroupService {
    /**
     * Registers a Kandy notification listener - class that implements KandyGroupServiceNotificationListener.
     *
     * @param listener
     *            Notification listener to register
     */
    void addNotificationListener(KandyGroupServiceNotificationListener listener);

    /**
     * Unregisters a Kandy notification listener - class that implements KandyGroupServiceNotificationListener.
     *
     * @param listener
     *            Notification listener to unregister
     */
    void removeNotificationListener(KandyGroupServiceNotificationListener listener);

    /**
     * Creates a new group
     *
     * @param groupParams the parameters for the created group
     * @param listener the listener that will get the success of error of the creation function
     */
    void createGroup(KandyGroupParams groupParams, KandyGroupResponseListener listener);

    /**
     * Retrieves a group from the server
     *
     * @param groupID identity of the group to get
     * @param listener the listener
     */
    void getGroup(KandyRecord groupID, KandyResponseListener listener);

    /**
     * Update a group attributes
     * @param groupID identity of the group to update
     * @param groupParams the group attributes to update
     * @param listener the listener
     */
    void updateGroup(KandyRecord groupID, KandyGroupParams groupParams, KandyGroupResponseListener listener);


    /**
     * Renaming a group
     * @param groupID identity of the group to update
     * @param name the new name for the group
     * @param listener the listener
     */
    void renameGroup(KandyRecord groupID, String name, KandyGroupResponseListener listener);

    /**
     * Updating a group image
     * @param groupID identity of the group to update
     * @param image the new image for the group
     * @param listener the listener
     */
    void updateGroupImage(KandyRecord groupID, Uri image, KandyGroupResponseListener listener);


    /**
     * Adding new participants to a group
     * @param groupID identity of the group to update
     * @param newParticipants the list of new participants
     * @param listener the listener
     */
    void addParticipants(KandyRecord groupID, List<KandyRecord> newParticipants, KandyGroupResponseListener listener);

    /**
     * Removing users from a group
     * @param groupID identity of the group to update
     * @param removedParticipants the list of users to remove
     * @param listener the listener
     */
    void removeParticipants(KandyRecord groupID, List<KandyRecord> removedParticipants, KandyGroupResponseListener listener);

    /**
     * Current user leave a group
     * @param groupID identity of the group to leave
     * @param listener the listener
     */
    void leaveGroup(KandyRecord groupID, KandyGroupResponseListener listener);

    /**
     * Group owner destroy a group
     * @param groupID identity of the group to destroy
     * @param listener the listener
     */
    void destroyGroup(KandyRecord groupID, KandyGroupResponseListener listener);

    /**
     * Setting group mute on
     * @param groupID identity of the group to mute
     * @param listener the listener
     */
    void muteGroup(KandyRecord groupID, KandyGroupResponseListener listener);

    /**
     * Adding a new owner to a group
     * @param groupID identity of the group to update
     * @param owners the list of new owner
     * @param listener the listener
     */
    void addOwners(KandyRecord groupID, List<KandyRecord> owners, KandyGroupResponseListener listener);


    /**
     * Removing participants from a group
     * @param groupID identity of the group to update
     * @param users the list of participants
     * @param listener the listener
     */
    void kickParticipants(KandyRecord groupID, List<KandyRecord> users, KandyGroupResponseListener listener);

    /**
     * Setting group mute off
     * @param groupID identity of the group to unmute
     * @param listener the listener
     */
    void unmuteGroup(KandyRecord groupID, KandyGroupResponseListener listener);

    /**
     * Retrieves the groups from the server
     *
     * @param listener the listener
     */
    void getGroups(KandyGroupsResponseListener listener);

    /**
     * Fetch the current group image
     *
     * @param group
     *            The group to get the image from
     * @param listener
     *            the listener
     */
    void getGroupImage(KandyRecord group, KandyResponseListener listener);

    /**
     * Download a full sized image
     *
     * @param group
     *            The group to download
     * @param toSave
     *            Save the file or destroy it once we send it in the file listener
     * @param listener
     *            File listener which returns the file location
     */
    void downloadGroupImage(KandyRecord group, boolean toSave, KandyResponseProgressListener listener);

    /**
     * Download a thumbnail image
     *
     * @param group
     *            Group to save the thumbnail from
     * @param size
     *            The size of the thumbnail
     * @param listener
     *            File listener which return The file location
     */
    void downloadGroupThumbnail(KandyRecord group, KandyThumbnailSize size, KandyResponseProgressListener listener);

    /**
     * The only synchronous member here: it returns the settings directly, with no listener.
     */
    KandyGroupSettings getGroupSettings();

}
