/*
 * Wraps an outgoing message kept in history. After the base event parses, the nested
 * "originalNotification" object is turned into an event by the push factory and exposed through
 * getOriginalMessage.
 */
package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.impl.KandyEvent;
import com.ixroto.kandy.push.factory.PushEventFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * History event wrapping an outgoing message
 *
 */
public class KandyHistoryOutgoingMessage extends KandyEvent {

	/*
	 *	========== Constants
	 */
	/**
	 * Simple name for log entries of this class
	 */
	private final static String TAG = KandyHistoryOutgoingMessage.class.getSimpleName();

	private IKandyEvent mOriginalMessage;


	@Override
	public EventType getEventType() {
		return EventType.HISTORY_OUTGOING_MESSAGE;
	}

	@Override
	public void initFromJson(JSONObject data) {
		super.initFromJson(data);

		try {
            final JSONObject object = data.getJSONObject("originalNotification");

			if (object != null) {
				// The factory builds the message, which is then flagged as not incoming so it
				// reads as outgoing. When the nested object is absent the lookup throws and is
				// logged, and the wrapped message stays null.
				mOriginalMessage = PushEventFactory.createEvent(true, object);
				((KandyEvent)mOriginalMessage).setIncoming(false);
			}
		} catch (JSONException ex) {
			KandyLog.d(TAG, "createEvent:  " + ex.getLocalizedMessage());
		}
	}

	public IKandyEvent getOriginalMessage() {
		return mOriginalMessage;
	}
}
