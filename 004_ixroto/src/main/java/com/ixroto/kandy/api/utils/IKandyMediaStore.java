package com.ixroto.kandy.api.utils;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Thumbnail lookup for media URIs, split into image and video variants.
 */
public interface IKandyMediaStore {


    /**
     *  get thumbnail for image with specific uri. Result from calling this method will be Bitmap.
     * @param imageUri : Uri for image
     * @return Bitmap image
     */
    Bitmap getImageThumbnail(Uri imageUri);


    /**
     *   get thumbnail for video with specific uri. Result from calling this method will be Bitmap.
     * @param videoUri - video uri
     * @return Bitmap image
     */
    Bitmap getVideoThumbnail(Uri videoUri);
}
