package com.ixroto.kandy.api.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import com.ixroto.kandy.media.MediaThumbnails;

/**
 * Static versions of the two IKandyMediaStore lookups, so callers need no instance.
 */
public class KandyMediaStoreUtils {

    /**
     * Retrieves the thumbnail for the image at the given uri.
     *
     * @param uri image uri
     * @return - image thumbnail
     */
    public static final Bitmap getImageThumbnail(Uri uri) {
        return MediaThumbnails.getImageThumbnail(uri);
    }

    /**
     * Method for get Video Thumbnail .This method retrieve thumbnail for video uri
     *
     * @param uri file path of the object
     * @return - video thumbnail.
     */
    public static final Bitmap getVideoThumbnail(Uri uri) {
        return MediaThumbnails.getVideoThumbnail(uri);
    }
}
