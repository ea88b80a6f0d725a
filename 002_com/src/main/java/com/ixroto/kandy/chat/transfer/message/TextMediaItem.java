package com.ixroto.kandy.chat.transfer.message;

import android.database.Cursor;
import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyTextItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;

/**
 * Represents text message data
 */
public final class TextMediaItem extends BaseMessageData implements IKandyTextItem {

    public TextMediaItem(final String message) {
        // The text is assigned directly rather than passed to the base constructor, and the MIME
        // type is always text/plain.
        super("");

        this.text = message;
        this.mimeType = "text/plain";
    }

    @Override
    public final KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.TEXT;
    }

    @Override
    protected final void handleCursor(final Cursor data) {
        // not needed for text message
    }

    @Override
    public final boolean isFileBased() {
        return false;
    }

    @Override
    protected final String[] getProjection() {
        // not needed for text message
        return null;
    }

    @Override
    protected final String getSelection() {
        // not needed for text message
        return null;
    }

    @Override
    protected final Uri getContentUri() {
        // not needed for text message
        return null;
    }

    /**
     * 1,000,000 bytes gives exactly 1.0 and is allowed, while 1,000,001 bytes is too large.
     */
    @Override
    public final boolean isMediaTooLarge() {
        // too large above one million bytes
        return getMediaSize() / 1000000F > 1F;
    }

    @Override
    public final long getMediaSize() {
        // This counts encoded bytes in the platform default charset, not characters; "é" is 2
        // bytes in UTF-8. A null text throws NullPointerException here.
        final byte[] bytes = text.getBytes();
        return bytes.length;
    }
}
