/*
 * Thin static wrapper over BitmapFactory.decodeFile with default options, so the image is decoded
 * at the file's full size.
 */
package com.ixroto.kandy.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file on disk into a bitmap.
 */
public final class BitmapFileDecoder {

    /**
     * @return the decoded bitmap, or null when the file is missing or is no image
     */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
