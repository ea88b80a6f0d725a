/*
 * The base for group events: an IKandyEvent that also carries its group's KandyRecord.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;

public interface IKandyGroupMessage extends IKandyEvent {
	KandyRecord getGroupId();
}
