/*
 * Attached-file payload exposing size, local URIs, timestamps and naming on top of
 * IKandyMessageData.
 */
package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

public interface IKandyFile extends IKandyMessageData {

    long getMediaSize();
    Uri getLocalDataUri();
    Uri getLocalThumbnailUri();
    long getDateAdded();
    long getDateModified();
    String getTitle();
    String getDisplayName();
}
