package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.chat.model.impl.BaseMessage;
import com.ixroto.kandy.core.services.chat.model.impl.TextItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KandySMSMessage represents SMS message entity.
 * It contains various information such as recipient, sender, etc.
 * <p>This is a sample of creating an SMS message:
 * <pre>
 *		KandySMSMessage message = new KandySMSMessage(destination, 
 *														source, 
 *														"This is a test message");
 * </pre>
 */
public class KandySMSMessage extends BaseMessage {
	
	private static final String TAG = KandySMSMessage.class.getSimpleName();

	private String mDestination;
	private String mTitle;
	
	/**
	 * create new KandySMSMessage.
	 * 
	 * @param dest the SMS destination address
	 * @param title the source to use for the SMS message
	 * 			      
	 * @param messageContent the message contents
	 * @throws KandyIllegalArgumentException
	 */
	public KandySMSMessage(String dest, String title, String messageContent) throws KandyIllegalArgumentException {
		// The recipient record is built from dest. The title is not part of the record and is
		// written only as "source" in toJson.
		super(new KandyRecord(dest, " "), messageContent);
		
		mTitle = title;
		mDestination = dest;
	}
	
    /**
     * Gets the SMS destination address.
     * 
     * @return the SMS destination address
     */
	public String getDestination() {
    	return mDestination;
    }

	@Override
	public KandyMessageType getMessageType()
	{
	    return KandyMessageType.SMS;
	}

    /**
     * Gets the message text.
     * 
     * @return the message text
     */
	public String getMessage() {
    	// Casts the media item to TextItem, so any other item type throws ClassCastException here.
    	return ((TextItem)getMediaItem()).getMessage();
    }
	
    /**
     * Gets the SMS source.
     * 
     * @return the SMS source
     */
	public String getTitle() {
    	return mTitle;
    }

	@Override
	public JSONObject toJson()
	{
        // Parent fields come first. Source and destination are added only when non-null, and put
        // failures are logged, not thrown.
        JSONObject message = super.toJson();
	    if (mTitle != null)
	    {
	        try
            {
                message.put("source", mTitle);
            }
            catch (JSONException e)
            {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
	    }
        if (mDestination != null)
        {
            try
            {
                message.put("destination", mDestination);
            }
            catch (JSONException e)
            {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // With a null media item, content stays null, and putting null under "message" removes
        // that key instead of setting it.
        JSONObject content = null;
        if (mediaItem != null)
        {
            content = mediaItem.toJson();
        }

        // The result is wrapped once more: {"message": {parent fields, "source", "destination",
        // "message": content}}.
        JSONObject jobjMessage = new JSONObject();
        try
        {
            message.put("message", content);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        try
        {
            jobjMessage.put("message", message);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return jobjMessage;
	}
}
