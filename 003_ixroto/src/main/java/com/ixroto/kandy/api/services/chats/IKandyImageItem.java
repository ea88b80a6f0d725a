/*
 * Image attachment contract that adds width, height, capture time, capture location and
 * orientation to a file item.
 */
package com.ixroto.kandy.api.services.chats;

import android.location.Location;

public interface IKandyImageItem extends IKandyFileItem {
	
	public long getWidth();
	
	public long getHeight();
	
	public long getDateTaken();
	
	public Location getCapturedLocation();
	
	public int getOrientation();

}
