/*
 * Root contract for message content: the item kind, its MIME type and message text.
 */
package com.ixroto.kandy.api.services.chats;

public interface IKandyMediaItem
{
    public KandyMessageMediaItemType getMediaItemType();
	    
    public String getMimeType();
    
    public String getMessage();
}
