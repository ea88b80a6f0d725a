package com.ixroto.kandy.chat.transfer;

import android.text.TextUtils;

public final class FileExtensionUtils {
    /**
     * Retrives extension from file name
     * 
     * @param filename - string representing file name
     * @return null if file name has not extenstion, extension without dot
     */
    @SuppressWarnings("PMD.AvoidReassigningParameters")
    public static String getFileExtension(final String filename) {
        String extension = null;

        if (!TextUtils.isEmpty(filename)) {
            int index = filename.lastIndexOf(".");

            // A trailing dot counts as no extension. "a.txt" gives "txt", "a.b.c" gives "c", and
            // "a." or "a" gives null.
            if (index != -1 && index < filename.length() - 1) {
                extension = filename.substring(index + 1);
            }
        }

        return extension;
    }
}
