/*
 * Builds small preview bitmaps for images and videos given as URIs, turning each URI into a file
 * path through StorageHelper, and loads full image bitmaps through the content resolver. The three
 * bitmap helpers are static and keep no state, so they never touch the lazily created instance
 * that getInstance hands out.
 */
package com.ixroto.kandy.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class MediaThumbnails {

    private static MediaThumbnails instance = null;

    private MediaThumbnails() {

    }

    /**
     * Get the instance for this manager
     * @return MediaThumbnails instance
     */
    public static MediaThumbnails getInstance() {

        // Lazy creation with no locking: two threads calling at the same time may each build an
        // instance, which is harmless here because the class holds no fields.
        if (instance == null) {
            instance = new MediaThumbnails();
        }
        return instance;
    }

    /**
     * Decodes the whole file at full size, then crops its center and scales it to 100x100;
     * OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the full-size bitmap, so only the returned
     * bitmap may be used afterwards.
     */
    public static Bitmap getImageThumbnail(Uri imageUri) {
        Bitmap bitmap = BitmapFactory.decodeFile(StorageHelper.getRealPathFromUri(imageUri).getPath());

        bitmap = ThumbnailUtils.extractThumbnail(
                bitmap,
                100, 100,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * MINI_KIND asks the platform for a mini-sized frame taken from the video file at the resolved
     * path.
     */
    public static Bitmap getVideoThumbnail(Uri videoUri) {
        return ThumbnailUtils.createVideoThumbnail(
                StorageHelper.getRealPathFromUri(videoUri).getPath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
    }
    @SuppressWarnings("unused")
	public static Bitmap getImageBitmap(Uri imageUri){

        Bitmap bitmap =  null;
        // Both exception cases are logged and swallowed, so an unreadable or missing URI yields
        // null instead of a thrown exception.
        try {
            bitmap = MediaStore.Images.Media.getBitmap(
                    Kandy.getApplicationContext().getContentResolver(),
                    imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            KandyLog.e("KandyMediaStoreManager", "getContactImage:  " + e.getLocalizedMessage(),
                    e);
        } catch (IOException e) {
            e.printStackTrace();
            KandyLog.e("KandyMediaStoreManager", "getContactImage:  " + e.getLocalizedMessage(),
                    e);
        }
        return bitmap;
    }
}
