/*
 * Image item with a readable and writable duration, which audio items extend.
 */
package com.ixroto.kandy.api.services.chats;

public interface IKandyVideoItem extends IKandyImageItem
{
    public long getDuration();
    
    public void setDuration(long duration);
}
