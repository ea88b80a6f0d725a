/*
 * A group-destroyed event that adds the eraser record to the group id.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

public interface IKandyGroupDestroyed extends IKandyGroupMessage {
	KandyRecord getEraser();
}
