/*
 * Query contract that fetches presence for a list of user records and reports the result through a
 * KandyPresenceResponseListener rather than a return value.
 */
package com.ixroto.kandy.presence.operations;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;

import java.util.ArrayList;

public interface PresenceQueryOperations {
	void getPresenceList(ArrayList<KandyRecord> records, KandyPresenceResponseListener listener);
}
