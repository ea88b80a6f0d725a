/*
 * Plain-text content marker that adds nothing to the base media item.
 */
package com.ixroto.kandy.api.services.chats;

public interface IKandyTextItem extends IKandyMediaItem
{

}
