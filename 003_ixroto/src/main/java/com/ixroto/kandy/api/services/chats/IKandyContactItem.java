/*
 * Contact-card attachment: a file item that also exposes a picture and a display name.
 */
package com.ixroto.kandy.api.services.chats;

import android.graphics.Bitmap;

public interface IKandyContactItem extends IKandyFileItem {

	public Bitmap getContactImage();
	
	public String getContactDisplayName();
}
