/*
 * Maps MIME types to message media kinds by prefix and to file extensions through Android's
 * MimeTypeMap.
 */
package com.ixroto.kandy.chat.util;

import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;

public class MediaUtils
{

	/**
	 * Checks run in order and the first match wins: "text/vcard" becomes CONTACT, but
	 * "application/x-vcard" becomes FILE because the application check comes first; "text/html"
	 * matches nothing and gives UNKNOWN.
	 */
	public static final KandyMessageMediaItemType mediaItemTypeOf(String mimeType)
	{
		if(mimeType == null){
			return KandyMessageMediaItemType.UNKNOWN;
		}
		
		if (mimeType.startsWith("location")) {
			return KandyMessageMediaItemType.LOCATION;
		} else if (mimeType.startsWith("image")) {
			return KandyMessageMediaItemType.IMAGE;
		} else if (mimeType.startsWith("video")) {
			return KandyMessageMediaItemType.VIDEO;
		} else if (mimeType.startsWith("audio")) {
			return KandyMessageMediaItemType.AUDIO;
		} else if (mimeType.startsWith("text/plain")) {
			return KandyMessageMediaItemType.TEXT;
		} else if (mimeType.startsWith("application")) {
			return KandyMessageMediaItemType.FILE;
		} else if (mimeType.contains("vcard")) {
			return KandyMessageMediaItemType.CONTACT;
		}

		return KandyMessageMediaItemType.UNKNOWN;
	}

    /**
     * MimeTypeMap returns null for a type it does not know.
     */
    public static final String mimeTypeToExtension(String mime){
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
    }

}
