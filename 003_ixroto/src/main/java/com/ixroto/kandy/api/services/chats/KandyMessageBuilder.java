/*
 * Static factory methods that wrap each kind of content in its concrete media item class, so
 * callers only ever handle the public interfaces. Each factory passes its arguments straight to
 * the matching constructor and returns the result unchanged. The URI-based factories declare
 * KandyIllegalArgumentException, which can only come from those constructors, while the text,
 * location and custom factories declare none. A returned item can be passed to the
 * KandyChatMessage constructor that takes an IKandyMediaItem.
 */
package com.ixroto.kandy.api.services.chats;

import android.location.Location;
import android.net.Uri;

import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.core.services.chat.model.impl.AudioItem;
import com.ixroto.kandy.core.services.chat.model.impl.ContactItem;
import com.ixroto.kandy.core.services.chat.model.impl.CustomItem;
import com.ixroto.kandy.core.services.chat.model.impl.FileItem;
import com.ixroto.kandy.core.services.chat.model.impl.GroupImage;
import com.ixroto.kandy.core.services.chat.model.impl.LocationItem;
import com.ixroto.kandy.core.services.chat.model.impl.TextItem;
import com.ixroto.kandy.core.services.chat.model.impl.VideoItem;

import java.util.Map;

/**
 * Builder class for creating message media items
 * to send via {@link IKandyChatService#sendChat(KandyChatMessage, com.ixroto.kandy.api.services.common.KandyResponseListener)}
 */
public class KandyMessageBuilder {

public static final IKandyTextItem createText(String text)
{
    return new TextItem(text);
}

/**
 * The text argument is the caption, and any KandyIllegalArgumentException is raised by the
 * FileItem constructor, not by this method.
 */
public static final IKandyFileItem createFile(String text, Uri uri) throws KandyIllegalArgumentException
{
    return new FileItem(text, uri);
}

/**
 * Images are built as GroupImage instances, which must implement IKandyImageItem to satisfy the
 * return type.
 */
public static final IKandyImageItem createImage(String caption, Uri uri) throws KandyIllegalArgumentException
{
    return new GroupImage(caption, uri);
}

public static final IKandyVideoItem createVideo(String caption, Uri uri) throws KandyIllegalArgumentException
{
	return new VideoItem(caption, uri);
}

/**
 * Because IKandyAudioItem extends the video and image contracts, audio items also carry duration,
 * dimensions and orientation getters.
 */
public static final IKandyAudioItem createAudio(String caption, Uri uri) throws KandyIllegalArgumentException
{
	return new AudioItem(caption, uri);
}

public static final  IKandyContactItem createContact(String caption, Uri uri) throws KandyIllegalArgumentException
{
	return new ContactItem(caption, uri);
}

public static final IKandyLocationItem createLocation(String caption, Location location)
{
	LocationItem locationItem = null;
	locationItem = new LocationItem(caption, location);
	return locationItem;
}

/**
 * Custom items take no URI, and the builder itself does not copy the customData map.
 */
public static final IKandyCustomItem createCustom(Map<String,String> customData, String pushTitle, String mimeType)
{
    CustomItem customItem = null;
    customItem = new CustomItem(customData, pushTitle, mimeType);
    return customItem;
}
}
