/*
 * Audio attachment item that reuses the video media item's MediaStore lookup, reading audio rows
 * and adding the duration column. queryMediaStore always queries the external audio collection by
 * file path, using the parent's projection plus duration. handleCursor lets the parent parse its
 * columns first and then reads the duration.
 */
package com.ixroto.kandy.chat.transfer.message;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.services.chats.IKandyAudioItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.util.CursorUtils;

public final class AudioMessageData extends VideoMediaItem implements IKandyAudioItem {

    public AudioMessageData() {
        super();
    }

    public AudioMessageData(String displayName, Uri localDataUri) throws
            KandyIllegalArgumentException {
        super(displayName, localDataUri);
    }

    @Override
    public final KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.AUDIO;
    }

    @Override
    public final boolean isFileBased() {
        return true;
    }

    @Override
    protected final void queryMediaStore(
            Uri contentUri, String[] projection, String selection) {

        // Merging the parent's columns with getProjection() here lets both the parent's cursor
        // parsing and the duration read below find their columns in one query.
        String[] concatenated = CursorUtils.concatArrays(super.getProjection(), this.getProjection());
        // rows are matched by file path
        super.queryMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, concatenated, "_data=?");
    }

    @Override
    protected final void handleCursor(Cursor cursor) {
        super.handleCursor(cursor);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Each row overwrites duration, so when several rows match the same path, the last
            // row's value is kept.
            do {

                duration = CursorUtils.getLong(cursor, MediaStore.Video.Media.DURATION);

                KandyLog.i("KandyAudioMessageData", "handleQuray: audio duration: " + duration);

            } while (cursor.moveToNext());
        } else {
            KandyLog.i("KandyAudioMessageData", "handleQuray: audio message, cursor count: "
                    + (cursor != null ? cursor.getCount() : 0));
        }
    }

    @Override
    protected final String[] getProjection() {
        return new String[]{MediaStore.Audio.Media.DURATION};
    }

    @Override
    protected final Uri getContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

}
