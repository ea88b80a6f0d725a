/*
 * Holds a conversation's type and record as plain mutable fields; the getters serve the
 * IKandyConversation interface and the setters fill them in. Both fields start null after the
 * no-argument constructor until set.
 */
package com.ixroto.kandy.c.c.g.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.services.events.KandyConversationType;

public class ConversationInfo implements IKandyConversation {
	private KandyConversationType conversationType;
	private KandyRecord conversationRecord;
	
	public ConversationInfo() {
		
	}
	@Override
	public KandyRecord getConversationKandyRecord() {		
		return conversationRecord;
	}

	@Override
	public KandyConversationType getConversationType() {
		return conversationType;
	}
	
	public void setConversationRecord(KandyRecord conversationRecord) {
		this.conversationRecord = conversationRecord;
	}
	
	public void setConversationType(KandyConversationType conversationType) {
		this.conversationType = conversationType;
	}
}
