package com.ixroto.kandy.api.services.chats;

import android.location.Location;

/**
 * 
 * This interface defines IKandy location item
 * 
 */
public interface IKandyLocationItem extends IKandyMediaItem {
	
	/**
	 * Returns the location this item carries; this item type has no file behind it.
	 */
	public Location getLocation();
}
