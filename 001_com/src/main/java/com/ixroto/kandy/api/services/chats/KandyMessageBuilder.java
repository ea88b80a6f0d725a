package com.ixroto.kandy.api.services.chats;

import android.location.Location;
import android.net.Uri;

import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.media.AudioItem;
import com.ixroto.kandy.chat.media.ContactItem;
import com.ixroto.kandy.chat.media.CustomItem;
import com.ixroto.kandy.chat.media.FileItem;
import com.ixroto.kandy.chat.media.ImageMediaItem;
import com.ixroto.kandy.chat.media.LocationMediaItem;
import com.ixroto.kandy.chat.media.TextMediaItem;
import com.ixroto.kandy.chat.media.VideoMediaItem;

import java.util.Map;

/**
 * This is a convenience class for building message media items. It can build all supported types of media items, such as text, image, video, and so on.
 * 
 */
public class KandyMessageBuilder {

	/**
	 * Create media text item for message.
	 * @param message text to be send in chat
	 * @return Simple-text message item that can be sent to recipient
	 */
	public static final IKandyTextItem createText(String message){
		// Returns the concrete TextMediaItem behind IKandyTextItem, with the text passed as given.
		return new TextMediaItem(message);		
	}
	
	/**
	 * Create file message item.
	 * @param title caption of file
	 * @param uri  uri of the selected file for the message
	 * @return File message item that can be sent to recipient
	 * @throws KandyIllegalArgumentException
     */
	public static final IKandyFileItem createFile(String title, Uri uri) throws KandyIllegalArgumentException{
		// Argument checks live in the FileItem constructor. Its KandyIllegalArgumentException
		// reaches the caller, and no item is returned.
		return new FileItem(title, uri);
	}
	
	/**
	 * Create image message item.
	 * @param title caption of image
	 * @param uri  uri of the selected image for the message
	 * @return Picture message item that can be sent to recipient
	 * @throws KandyIllegalArgumentException
     */
	public static final IKandyImageItem createImage(String title, Uri uri) throws KandyIllegalArgumentException{
		// Checks are done by the ImageMediaItem constructor; a rejected argument throws before any
		// item exists.
		return new ImageMediaItem(title, uri);
	}
	
	/**
	 * Create audio message item.
	 * @param title caption of audio
	 * @param uri  uri of the selected audio for the message
	 * @return Audio message item that can be sent to recipient
	 * @throws KandyIllegalArgumentException
     */
	public static final IKandyAudioItem createAudio(String title, Uri uri) throws KandyIllegalArgumentException{
		// Checks are done by the AudioItem constructor; a rejected argument throws before any item
		// exists.
		return new AudioItem(title, uri);
	}
	
	/**
	 * Create video message item.
	 * @param title caption of video
	 * @param uri  uri of the selected video for the message
	 * @return Video message item that can be sent to recipient
	 * @throws KandyIllegalArgumentException
     */
	public static final IKandyVideoItem createVideo(String title, Uri uri) throws KandyIllegalArgumentException{
		// Checks are done by the VideoMediaItem constructor; a rejected argument throws before any
		// item exists.
		return new VideoMediaItem(title, uri);
	}
	
	/**
	 * Create location message item with the given location coordinates.
	 * @param title caption of message
	 * @param location location coordinates
	 * @return Location message item that can be sent to recipient
     */
	public static final IKandyLocationItem createLocation(String title, Location location){
		// Unlike the Uri-based builders, this one declares no checked exception.
		return new LocationMediaItem(title, location);
	}
	

	/**
	 * Create contact message item, contact is presented by uri
	 * @param title caption of contact message
	 * @param uri uri of the contact
	 * @return Contact message item that can be sent to recipient
	 * @throws KandyIllegalArgumentException
     */
	public static final IKandyContactItem createContact(String title, Uri uri) throws KandyIllegalArgumentException{
		// The contact is identified only by its Uri, and the ContactItem constructor may reject it
		// with KandyIllegalArgumentException.
		return new ContactItem(title, uri);
	}
	
	/**
	 * Create custom message item. This message contains map with key-value String Objects.
	 * @param dataMap maps of objects where to key - pair value
	 * @param pushTitle title that will be send to destination, may be empty string
	 * @param mimeType mime type of the custom data
	 * @return Custom message item that can be sent to recipient
     */
	public static final IKandyCustomItem createCustom(Map<String,String> dataMap, String pushTitle, String mimeType){
		// The map and mime type are handed to CustomItem as given. By this method's contract,
		// pushTitle may be an empty string.
		return new CustomItem(dataMap, pushTitle, mimeType);
	}
}
