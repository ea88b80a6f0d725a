/*
 * Exposes group management as a lazily created singleton that stores nothing but its own instance.
 * Every method obtains the group module from KandyCore when called and hands over its arguments
 * unchanged. Methods acting on an existing group identify it by a KandyRecord. Outcomes come back
 * through a response or progress listener, except for getSettings, which returns the module's
 * settings directly.
 */
package com.ixroto.kandy.messaging;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.List;

public class GroupService implements  IKandyGroupService {

    private static final String TAG = GroupService.class.getSimpleName();

    private static GroupService instance = null;

    /**
     * Synchronized so racing first calls cannot produce two instances; every later call gets the
     * one already stored.
     */
    public static synchronized GroupService getInstance() {
        if (instance == null) {
            instance = new GroupService();
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only entry point, and this log line marks when the first
     * instance is built.
     */
    private GroupService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    @Override
    public void registerNotificationListener(KandyGroupServiceNotificationListener listener) {
        // Registration and removal both reach the same group module through
        // addServiceNotificationListener and removeServiceNotificationListener; no listener list
        // is kept in this class.
        KandyCore.getInstance().getModules().getGroupModule().addServiceNotificationListener(listener);
    }

    @Override
    public void unregisterNotificationListener(KandyGroupServiceNotificationListener listener) {
        KandyCore.getInstance().getModules().getGroupModule().removeServiceNotificationListener(listener);
    }

    @Override
    public void createGroup(KandyGroupParams groupParams, KandyGroupResponseListener responseListener) {
        // Unlike the methods below, no group record is passed; the parameters object alone
        // describes the group to create.
        KandyCore.getInstance().getModules().getGroupModule().createGroup(groupParams, responseListener);
    }

    @Override
    public void destroyGroup(KandyRecord groupId, KandyResponseListener responseListener) {
        // destroyGroup and leaveGroup report through a plain KandyResponseListener, while the
        // creation and update calls report through KandyGroupResponseListener.
        KandyCore.getInstance().getModules().getGroupModule().destroyGroup(groupId, responseListener);
    }

    @Override
    public void updateGroup(KandyRecord groupId, KandyGroupParams groupParams, KandyGroupResponseListener responseListener) {
        // There are three update paths: a full parameter object, the name alone, or the image
        // alone, given as an Android Uri. Each forwards to its own module method.
        KandyCore.getInstance().getModules().getGroupModule().updateGroup(groupId, groupParams, responseListener);
    }

    @Override
    public void updateGroupName(KandyRecord groupId, String groupName, KandyGroupResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().updateGroupName(groupId, groupName, responseListener);
    }

    @Override
    public void updateGroupImage(KandyRecord groupId, Uri groupImageUri, KandyGroupResponseListener responseListener) {
        // The image is passed as an android.net.Uri; this method does not check whether it can be
        // read.
        KandyCore.getInstance().getModules().getGroupModule().updateGroupImage(groupId, groupImageUri, responseListener);
    }

    @Override
    public void addParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener responseListener) {
        // The participant list is forwarded as given. An empty or null list is not rejected here,
        // unlike the list checks in the chat service's markAsReceived.
        KandyCore.getInstance().getModules().getGroupModule().addParticipants(groupId, participants, responseListener);
    }

    @Override
    public void removeParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().removeParticipants(groupId, participants, responseListener);
    }

    @Override
    public void muteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener) {
        // Group-wide muting needs only the record; muteParticipants below adds a list so that
        // particular members can be muted instead.
        KandyCore.getInstance().getModules().getGroupModule().muteGroup(groupId, responseListener);
    }

    @Override
    public void unmuteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().unmuteGroup(groupId, responseListener);
    }

    @Override
    public void muteParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().muteParticipants(groupId, participants, responseListener);
    }

    @Override
    public void unmuteParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().unmuteParticipants(groupId, participants, responseListener);
    }

    @Override
    public void getGroupById(KandyRecord groupId, KandyGroupResponseListener responseListener) {
        // Looks up a single group by its record; getMyGroups below takes no record and answers
        // through the plural KandyGroupsResponseListener type.
        KandyCore.getInstance().getModules().getGroupModule().getGroupById(groupId, responseListener);
    }

    @Override
    public void getMyGroups(KandyGroupsResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().getMyGroups(responseListener);
    }

    @Override
    public void leaveGroup(KandyRecord groupId, KandyResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().leaveGroup(groupId, responseListener);
    }

    @Override
    public void downloadGroupImage(KandyRecord groupId, KandyResponseProgressListener progressListener) {
        // The thumbnail call takes a size instead.
        KandyCore.getInstance().getModules().getGroupModule().downloadGroupImage(groupId, progressListener);
    }

    @Override
    public void downloadGroupImageThumbnail(KandyRecord groupId, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener progressListener) {
        // The caller's thumbnail size is passed straight through; no default size is applied here.
        KandyCore.getInstance().getModules().getGroupModule().downloadGroupImageThumbnail(groupId, thumbnailSize, progressListener);
    }
    
    @Override
    public void removeGroupImage(KandyRecord groupId, KandyGroupResponseListener responseListener) {
        // Removal reports through KandyGroupResponseListener, as the image update does, not
        // through the plain listener used by destroyGroup.
        KandyCore.getInstance().getModules().getGroupModule().removeGroupImage(groupId, responseListener);

    }

    @Override
    public KandyGroupSettings getSettings() {
        // Returned directly rather than through a listener, and read from the module anew on each
        // call.
        return KandyCore.getInstance().getModules().getGroupModule().getSettings();
    }
}
