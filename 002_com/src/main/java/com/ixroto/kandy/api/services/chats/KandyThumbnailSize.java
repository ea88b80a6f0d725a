/*
 * Thumbnail sizes printed as lowercase names; Locale.US keeps MEDIUM as "medium" under any default
 * locale.
 */
package com.ixroto.kandy.api.services.chats;

import java.util.Locale;

/**
 * <p>Defines supported thumbnail sizes.</p>
 */
public enum KandyThumbnailSize {
    SMALL,  MEDIUM, LARGE;

    @Override
    public final String toString() {
        return name().toLowerCase(Locale.US);
    }
}
