package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.AbstractChatEvent;
import com.ixroto.kandy.core.model.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This event will indicate the user about waiting voice mail
 * in his mailbox
 */
public class KandyWaitingVoiceMailMessage extends AbstractChatEvent {
	
	private static final String TAG = KandyWaitingVoiceMailMessage.class.getSimpleName();

	public MessageType getEventType() {
		return MessageType.WAITING_VOICE_MAIL;
	}

    private int numOfUnreadMessages = 0;

    private int totalMessages = 0;

    
    /**
     * Will parse the voice mail waiting (MWI) data
     * <p>Example : '{"unread":0,"total":0}'
     * @param data JSON data to be analyzed. 
     */
    @Override
	public void initFromJson(JSONObject data) {
    	// On null data this returns before super runs, so the base fields stay unset too and both
    	// counts stay 0.
    	if( null == data){
    		KandyLog.e( TAG, "initFromJson:  json data = null ");
    		return;
    	}
    	super.initFromJson( data);
    	// Each count is read on its own. A missing key leaves it at 0, so 0 can mean either none
    	// or absent. For example, {"unread":2,"total":5} gives 2 and 5.
    	try {
			numOfUnreadMessages = data.getInt("unread");
		} catch (JSONException e) {
			KandyLog.e( TAG, "initFromJson:  "+  e.getLocalizedMessage(), e);
		}
    	
    	try {
			totalMessages = data.getInt("total");
		} catch (JSONException e) {
			KandyLog.e( TAG, "initFromJson:  "+  e.getLocalizedMessage(), e);
		}
    }
    /**
     * @return the numbers of unread voice message
     */
    public int getNumOfUnreadMessages() {
		return numOfUnreadMessages;
	}

	/**
	 * @return the total numbers of voice messages
	 */
	public int getTotalMessages() {
		return totalMessages;
	}
   

}
