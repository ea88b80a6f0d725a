/*
 * Audio message item that reuses its parent class's file handling and adds the track's duration
 * from the audio media store. The FileItem constructor chain calls the overridden queryMediaStore,
 * which merges the parent's projection with DURATION and queries the external audio collection.
 * readCursor then lets the parent read its columns before it fills in duration.
 */
package com.ixroto.kandy.chat.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.util.CursorUtils;
import com.ixroto.kandy.api.services.chats.IKandyAudioItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * Represents an audio item; its duration is read from the media store.
 *
 */
public class AudioItem extends VideoMediaItem implements IKandyAudioItem {
    private static final String logTag = AudioItem.class.getSimpleName();


    public AudioItem() {
    }

    /**
     * Instantiates a new AudioItem. Mime type is resolved from the file extension.
     *
     * @param text the text message
     * @param localDataUri the audio local data uri
     * @throws KandyIllegalArgumentException if the uri is null
     */
    public AudioItem(String text, Uri localDataUri) throws KandyIllegalArgumentException {
        super(text, localDataUri);
    }


    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.AUDIO;
    }


    @Override
    public boolean isFileBased() {
        return true;
    }

    @Override
    protected void queryMediaStore(Uri uri, String[] projection, String selection) {
        // The uri, projection and selection passed in are replaced. The columns are the parent's
        // projection followed by DURATION, and the query goes to the external audio collection
        // using the selection this class inherits.
        String [] projections = CursorUtils.concatArrays(super.getProjection(),getProjection());
        super.queryMediaStore(getContentUri(), projections, getQuerySelection());
    }

    @Override
    protected void readCursor(Cursor cursor) {
        // Parent columns are read first, so the duration is added on top of them. Every row is
        // visited, and the last row's duration is the one kept.
        super.readCursor(cursor);
        if(cursor != null && cursor.getCount() >= 1){
            cursor.moveToFirst();
            do {
                duration = CursorUtils.getLong(cursor,MediaStore.Audio.Media.DURATION);
                KandyLog.i(logTag, "handleQuray: audio duration: " + duration);
            }while (cursor.moveToNext());
        }else {
            KandyLog.i(logTag, "handleQuray: audio message, cursor count: "+ (cursor != null ? cursor.getCount() : 0));
        }
    }

    @Override
    protected String [] getProjection (){
        return new String[]{
                MediaStore.Audio.Media.DURATION
        };
    }
    @Override
    protected Uri getContentUri(){
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }
}
