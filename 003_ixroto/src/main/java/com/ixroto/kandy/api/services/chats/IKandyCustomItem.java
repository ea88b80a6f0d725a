/*
 * Media item carrying a string-to-string data map plus a push title.
 */
package com.ixroto.kandy.api.services.chats;

import java.util.Map;

public interface IKandyCustomItem extends IKandyMediaItem {

	public String getPushTitle();
	
	public Map<String,String> getCustomData();
}
