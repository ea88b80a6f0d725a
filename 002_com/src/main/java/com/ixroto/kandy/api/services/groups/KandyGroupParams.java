package com.ixroto.kandy.api.services.groups;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.response.handler.BaseImageMessage;

/**
 * The object contains the name and image params of a group.
 */
public class KandyGroupParams extends BaseImageMessage {

    /**
     * The class name information for log messages
     */
    @SuppressWarnings("unused")
    private static final String TAG = KandyGroupParams.class.getSimpleName();

    /**
     * Set Name for group
     * 
     * @param name
     *            Group name
     */
    public void setGroupName(String name) {
        // Name and image live in fields inherited from BaseImageMessage, so the base class reads
        // the same values.
        mName = name;
    }

    /**
     * Set image for group
     * 
     * @param imageUri
     *            Uri of the group image
     * @throws KandyIllegalArgumentException
     */
    public void setGroupImageUri(Uri imageUri) throws KandyIllegalArgumentException {
        // Delegates to the inherited setImageUri, which is where the declared
        // KandyIllegalArgumentException comes from.
        setImageUri(imageUri);
    }

    /**
     * Set image content for group
     * 
     * @param image
     *            Group image
     */
    public void setGroupImage(IKandyImageItem image) {
        mImage = image;
    }

    /**
     * Get the group name
     * 
     * @return the name
     */
    public String getGroupName() {
        return mName;
    }

    /**
     * Get the group image
     * 
     * @return the image
     */
    public IKandyImageItem getGroupImage() {
        return mImage;
    }

    /**
     * Get the group imageUri
     * 
     * @return the image Uri
     */
    public Uri getImageUri() {
        return mImageUri;
    }
}
