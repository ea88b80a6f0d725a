/*
 * Provides one lazily created group service in which each method looks up the group module through
 * the core at call time. It forwards the arguments and listener to that module unchanged and in
 * the same order. Group creation and updates, membership, muting, lookups, image upload, download
 * and removal, and settings all share that module. No method here validates its input. Results
 * come back through the listener each caller supplies, except settings, which are returned
 * directly.
 */
package com.ixroto.kandy.services.impl.messaging;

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

public final class GroupService implements IKandyGroupService {

    /**
     * Singleton instance
     */
    private static GroupService instance = null;

    /**
     * Private constructor
     */
    private GroupService() {
        KandyLog.d("KandyGroupService", "initialize KandyGroupService");
    }

    /**
     * @return <code>GroupService</code> singleton instance.
     */
    public synchronized static GroupService getInstance() {
        // The synchronized accessor makes concurrent first calls agree on a single instance.
        if (instance == null) {
            instance = new GroupService();
        }
        return instance;
    }

	@Override
    public final void registerNotificationListener(KandyGroupServiceNotificationListener listener) {
        // Service notification listeners are stored by the group module, not here.
        KandyCore.getInstance().getModules().getGroupModule().addServiceNotificationListener(listener);
    }

	@Override
    public final void unregisterNotificationListener(KandyGroupServiceNotificationListener listener) {
        KandyCore.getInstance().getModules().getGroupModule().removeServiceNotificationListener(listener);
    }

	@Override
    public final void createGroup(KandyGroupParams groupParams, KandyGroupResponseListener listener) {
        // The outcome is reported through the group response listener; nothing is returned.
        KandyCore.getInstance().getModules().getGroupModule().createGroup(groupParams, listener);
    }

	@Override
    public final void destroyGroup(KandyRecord groupRecord, KandyResponseListener listener) {
        // Destroy and leave take a plain response listener rather than a group response listener.
        KandyCore.getInstance().getModules().getGroupModule().destroyGroup(groupRecord, listener);
    }

	@Override
    public final void updateGroup(KandyRecord groupRecord, KandyGroupParams groupParams, KandyGroupResponseListener listener) {
        // Unlike updateGroupName and updateGroupImage, this takes a whole params object.
        KandyCore.getInstance().getModules().getGroupModule().updateGroup(groupRecord, groupParams, listener);
    }

	@Override
    public final void updateGroupName(KandyRecord groupRecord, String newName, KandyGroupResponseListener listener) {
        KandyCore.getInstance().getModules().getGroupModule().updateGroupName(groupRecord, newName, listener);
    }

	@Override
    public final void updateGroupImage(KandyRecord groupRecord, Uri imageUri, KandyGroupResponseListener listener) {
        // The image is passed on as an Android Uri, and this class does not open or read it.
        KandyCore.getInstance().getModules().getGroupModule().updateGroupImage(groupRecord, imageUri, listener);
    }

	@Override
    public final void addParticipants(KandyRecord groupRecord, List<KandyRecord> participantsRecord, KandyGroupResponseListener listener) {
        // The participant list goes to the module as given; null or empty lists are not checked
        // here.
        KandyCore.getInstance().getModules().getGroupModule().addParticipants(groupRecord, participantsRecord, listener);
    }

	@Override
    public final void removeParticipants(KandyRecord groupRecord, List<KandyRecord> participantsRecord, KandyGroupResponseListener listener) {
        KandyCore.getInstance().getModules().getGroupModule().removeParticipants(groupRecord, participantsRecord, listener);
    }

	@Override
    public final void muteGroup(KandyRecord groupRecord, KandyGroupResponseListener listener) {
        // Group muting and participant muting are separate module calls, and the participant
        // variants take a list of records.
        KandyCore.getInstance().getModules().getGroupModule().muteGroup(groupRecord, listener);
    }

	@Override
    public final void unmuteGroup(KandyRecord groupRecord, KandyGroupResponseListener listener) {
        KandyCore.getInstance().getModules().getGroupModule().unmuteGroup(groupRecord, listener);
    }

	@Override
    public final void muteParticipants(KandyRecord groupRecord, List<KandyRecord> participantsRecord, KandyGroupResponseListener listener) {
        KandyCore.getInstance().getModules().getGroupModule().muteParticipants(groupRecord, participantsRecord, listener);
    }

	@Override
    public final void unmuteParticipants(KandyRecord groupRecord, List<KandyRecord> participantsRecord, KandyGroupResponseListener listener) {
        KandyCore.getInstance().getModules().getGroupModule().unmuteParticipants(groupRecord, participantsRecord, listener);
    }

	@Override
    public final void getGroupById(KandyRecord groupRecord, KandyGroupResponseListener listener) {
        // Single-group lookups use a group listener, while getMyGroups below uses the plural
        // groups listener.
        KandyCore.getInstance().getModules().getGroupModule().getGroupById(groupRecord, listener);
    }

	@Override
    public final void getMyGroups(KandyGroupsResponseListener listener) {
        KandyCore.getInstance().getModules().getGroupModule().getMyGroups(listener);
    }

	@Override
    public final void leaveGroup(KandyRecord groupRecord, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getGroupModule().leaveGroup(groupRecord, listener);
    }

	@Override
    public final void downloadGroupImage(KandyRecord groupRecord, KandyResponseProgressListener listener) {
        // Full image and thumbnail downloads report through progress listeners, and the thumbnail
        // call adds a size.
        KandyCore.getInstance().getModules().getGroupModule().downloadGroupImage(groupRecord, listener);
    }

	@Override
    public final void downloadGroupImageThumbnail(KandyRecord groupRecord, KandyThumbnailSize size, KandyResponseProgressListener listener) {
        KandyCore.getInstance().getModules().getGroupModule().downloadGroupImageThumbnail(groupRecord, size, listener);
    }

	@Override
    public final void removeGroupImage(KandyRecord groupRecord, KandyGroupResponseListener listener) {
        KandyCore.getInstance().getModules().getGroupModule().removeGroupImage(groupRecord, listener);
    }

	@Override
    public final KandyGroupSettings getSettings() {
        // This is the only group method with a return value; settings are read from the module
        // each time.
        return KandyCore.getInstance().getModules().getGroupModule().getSettings();
    }
}
