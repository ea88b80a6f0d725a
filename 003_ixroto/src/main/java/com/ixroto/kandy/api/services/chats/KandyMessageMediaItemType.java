/*
 * Kinds of content a media item reports, plus an UNKNOWN fallback.
 */
package com.ixroto.kandy.api.services.chats;

public enum KandyMessageMediaItemType
{
	UNKNOWN,
	TEXT,
	IMAGE,
	VIDEO,
	AUDIO,
	LOCATION,
	FILE,
	CONTACT,
	CUSTOM
}
