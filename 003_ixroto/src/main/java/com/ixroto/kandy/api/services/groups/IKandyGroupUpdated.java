/*
 * A group-updated event that carries the updater record and the new name and image as
 * KandyGroupParams.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

public interface IKandyGroupUpdated extends IKandyGroupMessage {
	KandyRecord getUpdater();
	KandyGroupParams getGroupParams();
}
