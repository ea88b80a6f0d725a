package com.ixroto.kandy.response.handler;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.KandyMessageBuilder;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.transfer.message.ImageMessageData;

/**
 * This class encapsulates the image logic which is common to message requests
 *
 */
public class BaseImageMessage {

    /**
     * Compared with equals, so any Uri equal to this one counts as removal.
     */
    public static final Uri REMOVE_IMAGE = Uri.parse("");
    protected String mName;
    /**
     * Represents the current image state
     */
    protected IKandyImageItem mImage;
    /**
     * Used in order to construct the image item within this class
     */
    protected Uri mImageUri;

    /**
     * Sets the URI for the Image to use
     *
     * @param uri
     */
    protected void setImageUri(Uri uri) throws KandyIllegalArgumentException {
        mImageUri = uri;
        
        // Removal builds a blank image item with no server id, and sizes and orientation are reset
        // instead of being read from the URI.
        if (REMOVE_IMAGE.equals(uri)){
        	mImage = new ImageMessageData();
        	((ImageMessageData)mImage).initDefaults();
        	mImage.setServerUUID(null);
        	((ImageMessageData)mImage).resetWidth();
        	((ImageMessageData)mImage).resetOrientation();
        }else{
        	// Any other URI is turned into an image item with an empty name.
        	mImage = KandyMessageBuilder.createImage("", uri);
        }
        
    }
}
