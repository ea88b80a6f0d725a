/*
 * Chat message to a Kandy record, made from text or a media item and typed CHAT; after JSON
 * parsing, history events get their direction from the sender.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.ChatMessage;

import org.json.JSONObject;

/**
 * Chat message exchanged with a Kandy user
 * 
 */

public class KandyChatMessage extends ChatMessage {
	private static final String TAG = KandyChatMessage.class.getSimpleName();

	public KandyChatMessage(KandyRecord recipient, String text) {
		super(recipient, text);
	}
	
	public KandyChatMessage(KandyRecord recipient, IKandyMediaItem mediaItem) {
		super(recipient, mediaItem);
	}
	
	public KandyMessageType getMessageType() {
		return KandyMessageType.CHAT;
	}

	@Override
	public void initFromJson(JSONObject data) {
		super.initFromJson(data);
		
		if (this.isHistoryEvent) {
			String myUserId = Kandy.getSession().getKandyUser().getUserId();
			if (myUserId == null || sender == null) {
				KandyLog.e(TAG, "initFromJson:  me == null");
			} else {
				// A sender URI equal to the session user's id means this account sent it, so it is
				// outgoing; if either value is null, isIncoming is left as it was.
				this.isIncoming = !myUserId.equals(sender.getUri());
				KandyLog.d(TAG, "initFromJson:  isIncoming = " + isIncoming);
			}
		}
	}
}
