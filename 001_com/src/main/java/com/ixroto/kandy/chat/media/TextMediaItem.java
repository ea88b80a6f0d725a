package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.services.chats.IKandyTextItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;

/**
 * Class for handing text as a chat message media item
 *
 */
public class TextMediaItem extends MessageItemBase implements IKandyTextItem {
    /* ===================================== DATA ===================================== */

    private static final String TAG = TextMediaItem.class.getSimpleName();

    /* ===================================== DATA ===================================== */

    /* =================================== METHODS =================================== */

    /**
     * Initializes MIME type and message text
     *
     * @param messageText {@link String}
     */
    public TextMediaItem(String messageText) {
        // The superclass receives an empty string, and the text is then assigned to message
        // directly.
        super("");

        this.message = messageText;
        this.mimeType = "text/plain";
    }

    @Override
	public KandyMessageMediaItemType getMediaItemType(){
		return KandyMessageMediaItemType.TEXT;
	}

    /**
     * Returns false
     */
    @Override
    public boolean isFileBased() {
        return false;
    }

    /**
     * Returns TRUE if size of text message > 1 Mb.
     */
    @Override
    public boolean exceedsMaxSize() {
        // The limit is 1,000,000 bytes. For example, 1,000,001 bytes gives 1.000001 and returns
        // true, while exactly 1,000,000 gives 1.0 and returns false.
        return getMediaSize() / 1E06F > 1.0f;
    }

    /**
     * Returns size of the text message in bytes
     */
    @Override
    public long getMediaSize() {
        // This counts bytes in the platform default charset, not characters. The message must be
        // non-null.
        return this.message.getBytes().length;
    }

    /* =================================== METHODS =================================== */
}
