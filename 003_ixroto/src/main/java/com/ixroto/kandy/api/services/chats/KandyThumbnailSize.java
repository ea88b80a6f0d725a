/*
 * Thumbnail sizes whose toString gives the lowercase name under Locale.US, so MEDIUM becomes
 * medium.
 */
package com.ixroto.kandy.api.services.chats;

import java.util.Locale;

public enum KandyThumbnailSize {
	SMALL,
	MEDIUM,
	LARGE;

	@Override
	public String toString() {
		return super.name().toLowerCase(Locale.US);
	}
}
