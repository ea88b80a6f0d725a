/*
 * Carries a waiting-voicemail event: it reports the WAITING_VOICE_MAIL type and fills four message
 * counts from the event JSON after the base event has read its own fields. The getters return
 * those counts, and a count stays 0 when its key is absent.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.impl.KandyEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyWaitingVoiceMailMessage extends KandyEvent
{
	
	/*
	 *	========== Constants
	 */
	
	/**
	 * Simple name for log entries of this class
	 * */
	private final static String TAG = "KandyWaitingVoiceMailMessage";
	
	/*
	 *	========== Variables
	 */
	
	private int numOfUnreadMessages;
	private int totalMessages;
	private int newMessages;
	private int storedMessages;
	
	/*
	 *	========== Methods
	 */
	
	@Override
	public EventType getEventType() 
	{
		return EventType.WAITING_VOICE_MAIL;
	}

	
	@Override
	public void initFromJson(JSONObject data) 
	{
		// A null payload is logged and the method returns before the base class sees it, so every
		// count stays 0.
		if(data == null)
		{
			KandyLog.e(TAG, "initFromJson:  json data = null ");
			return;
		}
		
		super.initFromJson(data);
		
		// Each count is read in its own try block, so a missing or non-integer key skips only that
		// count. For example, {"unread":2,"total":5} sets those two counts and leaves new and
		// stored at 0.
		try{
			this.numOfUnreadMessages = data.getInt("unread");
		}catch(JSONException e)
		{
			KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
		
		try{
			this.totalMessages = data.getInt("total");
		}catch(JSONException e)
		{
			KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
		
		try{
			this.newMessages = data.getInt("new");
		}catch(JSONException e)
		{
			KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
		
		try{
			this.storedMessages = data.getInt("stored");
		}catch(JSONException e)
		{
			KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
		
	}

	public int getNumOfUnreadMessages() {
		return numOfUnreadMessages;
	}

	public int getTotalMessages() {
		return totalMessages;
	}

	public int getNewMessages() {
		return newMessages;
	}

	public int getStoredMessages() {
		return storedMessages;
	}

}
