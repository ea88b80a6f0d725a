/*
 * A mutable chat-group model: setters fill the id, name, creation date, image, participant list,
 * mute flag and maximum size, and the IKandyGroup getters return them as stored. The participant
 * list is kept by reference, and each participant's mute state lives in its KandyGroupParticipant
 * object. So setParticipantMute changes the same objects that callers got from
 * getGroupParticipants. getSelfParticipant matches that list against the user id of the current
 * Kandy session.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;

import java.util.Date;
import java.util.List;

/**
 * The representation class of the chat group
 */
public class KandyGroup implements IKandyGroup {

	private KandyRecord mGroupId;

	private Date mGroupCreationDate;

	private String mGroupName;

	private IKandyImageItem mGroupImageData;

	/**
	 * Null until setGroupParticipants is called; setParticipantMute and isParticipantMuted iterate
	 * it without a null check, so the list must be set before either is used.
	 */
	private List<KandyGroupParticipant> mGroupParticipants;

	/**
	 * False until setGroupMute is called.
	 */
	private boolean isGroupMuted;

	/**
	 * Zero until setMaxMembers is called.
	 */
	private int mGroupMaxParticipants;



	/* ===========================================================
	 * Constructors
	 * =========================================================== */

	/** Empty constructor for setters. */
	public KandyGroup() {
	}

	/**
	 * Simple constructor.
	 * @param groupName - Name of the group
	 */
	public KandyGroup(String groupName) {
		// Chains to the empty constructor, so every field other than the name keeps its default of
		// null, false or 0.
		this();
		this.mGroupName = groupName;
	}

	/**
	 * Full success constructor.
	 * @param groupName - Name of the group
	 * @param imageItem - Group image KandyImageItem
	 */
	public KandyGroup(String groupName, IKandyImageItem imageItem) {
		this(groupName);
		this.mGroupImageData = imageItem;
	}

	/* ===========================================================
	 * Setters
	 * =========================================================== */

	public void setGroupId(KandyRecord groupId) {
		this.mGroupId = groupId;
	}

	public void setMaxMembers(int numOfMembers) {
		this.mGroupMaxParticipants = numOfMembers;
	}

	public void setCreationDate(Date date) {
		this.mGroupCreationDate = date;
	}

	public void setGroupName(String groupName) {
		this.mGroupName = groupName;
	}

	public void setGroupImage(IKandyImageItem imageItem) {
		this.mGroupImageData = imageItem;
	}

	public void setGroupParticipants(List<KandyGroupParticipant> participants) {
		this.mGroupParticipants = participants;
	}

	public void setGroupMute(boolean isGropMuted) {
		this.isGroupMuted = isGropMuted;
	}

	/**
	 * Updates only the first participant whose record equals participantId, then stops; if none
	 * matches, nothing changes. Matching uses KandyRecord.equals, while getSelfParticipant
	 * compares URI strings.
	 */
	public void setParticipantMute(KandyRecord participantId, boolean isMuted) {
		for (int i = 0; i < this.mGroupParticipants.size(); i++) {
			if (this.mGroupParticipants.get(i).getParticipant().equals(participantId)) {
				this.mGroupParticipants.get(i).setMute(isMuted);
				break;
			}
		}
	}

	/* ===========================================================
	 * Getters
	 * =========================================================== */

	@Override
	public KandyRecord getGroupId() {
		return mGroupId;
	}

	@Override
	public int getMaxParticipantsNumber() {
		return this.mGroupMaxParticipants;
	}

	@Override
	public Date getCreationDate() {
		return this.mGroupCreationDate;
	}

	@Override
	public boolean isGroupMuted() {
		return this.isGroupMuted;
	}

	@Override
	public boolean isParticipantMuted(KandyRecord user) {
		// Returns the mute flag of the first matching participant; a user who is not in the list
		// counts as not muted.
		for(KandyGroupParticipant participant : this.mGroupParticipants){
			if(participant.getParticipant().equals(user)){
				return participant.isMuted();
			}
		}

		return false;
	}

	@Override
	public String getGroupName() {
		return mGroupName;
	}

	@Override
	public IKandyImageItem getImage() {
		return this.mGroupImageData;
	}

	@Override
	public List<KandyGroupParticipant> getGroupParticipants() {
		return this.mGroupParticipants;
	}

	@Override
	public KandyGroupParticipant getSelfParticipant() {
		// Stays null when there is no list, no user id or no match, so callers cannot tell these
		// cases apart.
		KandyGroupParticipant selfParticipant = null;
		List<KandyGroupParticipant> participants = getGroupParticipants();
		if(participants!=null) {
			// The user id is read from the Kandy session on each call and compared with each
			// participant record's URI.
			String myUserId = Kandy.getSession().getKandyUser().getUserId();
			if (myUserId!=null) {
				// There is no break, so when several participants carry the same URI the last one
				// wins: in a list [a, b, c] where b and c both match the user id, c is returned.
				for (KandyGroupParticipant participant: participants) {
					if (myUserId.equals(participant.getParticipant().getUri())) {
						selfParticipant = participant;
					}
				}
			}
		}
		return selfParticipant;
	}


	@Override
	public String toString() {
		// Prints the participant list through each KandyGroupParticipant's own toString.
		return "KandyGroup [mGroupParticipants=" + mGroupParticipants + ", mGroupId=" + mGroupId
				+ ", mGroupImageData=" + mGroupImageData + ", mGroupName=" + mGroupName
				+ ", mGroupCreationDate=" + mGroupCreationDate + ", isGroupMuted=" + isGroupMuted
				+ ", mGroupMaxParticipants=" + mGroupMaxParticipants + "]";
	}




}
