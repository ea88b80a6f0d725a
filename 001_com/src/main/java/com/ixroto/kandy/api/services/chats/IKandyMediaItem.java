package com.ixroto.kandy.api.services.chats;

import org.json.JSONObject;

/**
 * Interface describe media item of the chat. Media item is one part of chat, in can be image, file, simple text.
 * Media item has it's type, so it is easy to understand and process them.
 *  
 */
public interface IKandyMediaItem {

	/**
	 * Get type of this media item, that's how you cast IKandyMediaItem to necessary kind of media
	 * @return type of media item
	 */
	public KandyMessageMediaItemType getMediaItemType();
	
	/**
	 * Return comment to media item, if exists, or maybe just a text message if this is 
	 * media item with text message
	 * @return message text
	 */
	public String getMessage();
	
	/**
	 * Additional data in Json format, use this if you need to pass additional information in the same chat message
	 */
	public JSONObject getAdditionalData();

	/**
	 * Additional data in Json format, use this if you need to pass additional information in the same chat message
	 */
	public void setAdditionalData(JSONObject additionalData);
	
	/**
	 * Show mime type of file, i.e. Mime type of PNG image would be image/png
	 * @return mime type
	 */
	public String getMimeType();

}
