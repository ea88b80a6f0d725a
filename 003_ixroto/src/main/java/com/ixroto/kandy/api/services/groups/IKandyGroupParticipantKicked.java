/*
 * A participant-kicked group event that carries one booter record and a list of booted records.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.List;

public interface IKandyGroupParticipantKicked extends IKandyGroupMessage {
	KandyRecord getBooter();
	List<KandyRecord> getBooted();
}
