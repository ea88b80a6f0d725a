/*
 * A participant-left group event that carries the leaver record and a list of admin records.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.List;

public interface IKandyGroupParticipantLeft extends IKandyGroupMessage {
	KandyRecord getLeaver();
	List<KandyRecord> getAdmins();
}
