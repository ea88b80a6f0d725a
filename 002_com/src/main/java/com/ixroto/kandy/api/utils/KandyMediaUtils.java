/*
 * Static shortcuts that build image or video thumbnail bitmaps for a uri by delegating to the
 * shared MediaThumbnails instance.
 */
package com.ixroto.kandy.api.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import com.ixroto.kandy.media.MediaThumbnails;

public class KandyMediaUtils {


    public static final Bitmap getImageThumbnail(Uri uri) {
        return MediaThumbnails.getInstance().getImageThumbnail(uri);
    }

    public static final Bitmap getVideoThumbnail(Uri uri) {
        return MediaThumbnails.getInstance().getVideoThumbnail(uri);
    }
}
