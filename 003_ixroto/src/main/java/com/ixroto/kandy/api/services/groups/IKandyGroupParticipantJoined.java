/*
 * A participant-joined group event that carries one inviter record and a list of invitee records.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.List;

public interface IKandyGroupParticipantJoined extends IKandyGroupMessage {
	KandyRecord getInviter();
	List<KandyRecord> getInvitees();
}
