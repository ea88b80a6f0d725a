package com.ixroto.kandy.api.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import com.ixroto.kandy.media.ThumbnailLoader;

/**
 * Media utility with means for creation Bitmap thumbnails of images and videos. 
 * 
 */
public class KandyMediaUtils {
    
    /**
     * @param uri Image uri on storage
     * @return Created thumbnail
     */
    public static final Bitmap getImageThumbnail(Uri uri) {
        // Static shortcuts to the shared ThumbnailLoader. They add no checks, so null and failure
        // handling is left to the loader.
        return ThumbnailLoader.getInstance().loadImageThumbnail(uri);
    }

    /**
     * @param uri Video uri on storage
     * @return Created thumbnail
     */
    public static final Bitmap getVideoThumbnail(Uri uri) {
        return ThumbnailLoader.getInstance().loadVideoThumbnail(uri);
    }
}
