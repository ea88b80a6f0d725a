package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;

import java.util.Date;
import java.util.List;

/**
 * This is the Kandy implementation of the {@code IKandyGroup} interface. Defines the group information. For more
 * information see {@code IKandyGroup}.
 */
public class KandyGroup implements IKandyGroup {

    /**
     * KandyRecord which define the group object
     */
    private KandyRecord mGroupId;
    /**
     * Maximal number of participants allowed
     */
    private int mGroupMaxParticipants;
    /**
     * Creation date of group
     */
    private Date mGroupCreationDate;
    /**
     * Group name
     */
    private String mGroupName;
    /**
     * Group image
     */
    private IKandyImageItem mGroupImageData;
    /**
     * Mute mode of group
     */
    private boolean isGroupMuted;
    /**
     * List of group {@code KandyGroupParticipant} objects
     */
    private List<KandyGroupParticipant> mGroupParticipants;

    /**
     * Default empty C'tor
     */
    public KandyGroup() {
    }

    /**
     * C'tor
     * 
     * @param groupName
     *            Group name
     */
    public KandyGroup(String groupName) {
        this();
        mGroupName = groupName;
    }

    /**
     * C'tor
     * 
     * @param groupName
     *            Group name
     * @param groupImageData
     *            Group Image
     */
    public KandyGroup(String groupName, IKandyImageItem groupImageData) {
        this(groupName);
        mGroupImageData = groupImageData;
    }

    /**
     * Set Group id
     * 
     * @param groupId
     *            {@code KandyRecord}
     */
    public void setGroupId(KandyRecord groupId) {
        mGroupId = groupId;
    }

    /**
     * Set max number of participants in group
     * 
     * @param maxParticipants
     *            Number of participants
     */
    public void setMaxMembers(final int maxParticipants) {
        // Stored as given with no range check, so zero or negative values are kept.
        mGroupMaxParticipants = maxParticipants;
    }

    /**
     * Set Creation date of group
     * 
     * @param creationDate
     *            Group creation date
     */
    public void setCreationDate(Date creationDate) {
        mGroupCreationDate = creationDate;
    }

    /**
     * Set group Name
     * 
     * @param groupName
     *            Group Name
     */
    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    /**
     * Set the group image
     * 
     * @param groupImageData
     *            Group image
     */
    public void setGroupImage(IKandyImageItem groupImageData) {
        mGroupImageData = groupImageData;
    }

    /**
     * Set the group participants
     * 
     * @param groupParticipants
     *            list of {@code KandyGroupParticipant}
     */
    public void setGroupParticipants(List<KandyGroupParticipant> groupParticipants) {
        // The list is stored by reference, not copied, so later changes the caller makes to it
        // show through this group.
        mGroupParticipants = groupParticipants;
    }

    /**
     * Set Mute mode for group
     * 
     * @param mode
     *            {@code boolean}
     */
    public void setGroupMute(final boolean mode) {
        isGroupMuted = mode;
    }

    /**
     * Set Mute mode for group participant
     * 
     * @param participant
     *            {@code KandyRecord}
     * @param mode
     *            {@code boolean}
     */
    public void setParticipantMute(KandyRecord participant, final boolean mode) {
        // The participant list must be set first, or this throws NullPointerException. Only the
        // first matching participant is updated, and an unknown record changes nothing.
        for (int index = 0; index < mGroupParticipants.size(); ++index) {
            if (mGroupParticipants.get(index).getParticipant().equals(participant)) {
                mGroupParticipants.get(index).setMute(mode);
                break;
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.groups.IKandyGroup#getGroupId() */
    @Override
    public KandyRecord getGroupId() {
        return mGroupId;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.groups.IKandyGroup#getMaxParticipantsNumber() */
    @Override
    public int getMaxParticipantsNumber() {
        return mGroupMaxParticipants;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.groups.IKandyGroup#getCreationDate() */
    @Override
    public Date getCreationDate() {
        return mGroupCreationDate;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.groups.IKandyGroup#isGroupMuted() */
    @Override
    public boolean isGroupMuted() {
        return isGroupMuted;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.groups.IKandyGroup#isParticipantMuted(com.ixroto.kandy.api.services. calls.KandyRecord) */
    @Override
    public boolean isParticipantMuted(KandyRecord participantId) {
        // Participants with a null record are skipped. An unknown participant reads as not muted,
        // the same result as one that is explicitly unmuted.
        for (KandyGroupParticipant groupParticipant : mGroupParticipants) {
            if (groupParticipant.getParticipant() != null && groupParticipant.getParticipant().equals(participantId)) {
                return groupParticipant.isMuted();
            }
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.groups.IKandyGroup#getGroupName() */
    @Override
    public String getGroupName() {
        return mGroupName;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.groups.IKandyGroup#getImage() */
    @Override
    public IKandyImageItem getImage() {
        return mGroupImageData;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.groups.IKandyGroup#getGroupParticipants() */
    @Override
    public List<KandyGroupParticipant> getGroupParticipants() {
        // Returns the stored list itself, so changes made through it alter this group.
        return mGroupParticipants;
    }

    @Override
    public KandyGroupParticipant getSelfParticipant() {
        // Returns null when there are no participants, the local user id is null, or no
        // participant URI equals that id.
        KandyGroupParticipant retVal = null;

        List<KandyGroupParticipant> participants = getGroupParticipants();
        if (participants != null) {
            String localID = Kandy.getSession().getKandyUser().getUserId();
            if (localID != null) {
                // The loop does not stop at a match, so if several participants share the local
                // URI, the last one wins.
                for (KandyGroupParticipant participant : participants) {
                    if (localID.equals(participant.getParticipant().getUri())) {
                        retVal = participant;
                    }
                }
            }
        }

        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "KandyGroup [mGroupParticipants=" + mGroupParticipants + ", mGroupId=" + mGroupId + ", mGroupImageData="
                + mGroupImageData + ", mGroupName=" + mGroupName + ", mGroupCreationDate=" + mGroupCreationDate
                + ", isGroupMuted=" + isGroupMuted + ", mGroupMaxParticipants=" + mGroupMaxParticipants + "]";
    }

}
