package com.ixroto.kandy.api.services.chats;

import android.location.Location;
import android.net.Uri;

import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.transfer.message.AudioMessageData;
import com.ixroto.kandy.chat.transfer.message.ContactMessageData;
import com.ixroto.kandy.chat.transfer.message.CustomMessageData;
import com.ixroto.kandy.chat.transfer.message.FileMessageData;
import com.ixroto.kandy.chat.transfer.message.ImageMessageData;
import com.ixroto.kandy.chat.transfer.message.LocationMessageData;
import com.ixroto.kandy.chat.transfer.message.TextMediaItem;
import com.ixroto.kandy.chat.transfer.message.VideoMediaItem;

import java.util.Map;

/**
 * <p>Supports build message items.</p>
 */
public class KandyMessageBuilder {

    /**
     * <p>Creates chat message media item with text.</p>
     * @param text message text
     * @return KandyTextItem
     */
    public static final IKandyTextItem createText(String text) {
        // Each factory hides the concrete transfer class behind its public interface. The result
        // can go straight into KandyChatMessage(recipient, item).
        return new TextMediaItem(text);
    }

    /**
     * <p>Creates chat message media item with file attached.</p>
     * @param title file title
     * @param content content uri of the file
     * @return KandyFileItem
     * @throws KandyIllegalArgumentException
     */
    public static final IKandyFileItem createFile(String title, Uri content) throws KandyIllegalArgumentException {
        // The file-backed factories (file, image, video, audio, contact) declare
        // KandyIllegalArgumentException from the item constructor. Nothing is caught here, so a
        // bad title or URI reaches the caller.
        return new FileMessageData(title, content);
    }

    /**
     * <p>Creates chat message media item with image attached.</p>
     * @param title image title
     * @param content content uri of the image
     * @return KandyImageItem
     * @throws KandyIllegalArgumentException
     */
    public static final IKandyImageItem createImage(String title, Uri content) throws KandyIllegalArgumentException {
        return new ImageMessageData(title, content);
    }
    
    /**
     * <p>Creates chat message media item with video attached.</p>
     * @param title video title
     * @param content content uri of the video
     * @return KandyVideoItem
     * @throws KandyIllegalArgumentException
     */
    public static final IKandyVideoItem createVideo(String title, Uri content) throws KandyIllegalArgumentException {
        return new VideoMediaItem(title, content);
    }
    
    /**
     * <p>Creates chat message media item with audio file attached.</p>
     * @param title audio title
     * @param content content uri of the audio file
     * @return IKandyAudioItem
     * @throws KandyIllegalArgumentException
     */
    public static final IKandyAudioItem createAudio(String title, Uri content) throws KandyIllegalArgumentException {
        return new AudioMessageData(title, content);
    }
    
    /**
     * <p>Creates chat message media item with contact card attached.</p>
     * @param title contact title
     * @param content content uri of the contact card
     * @return IKandyContactItem
     * @throws KandyIllegalArgumentException
     */
    public static final IKandyContactItem createContact(String title, Uri content) throws KandyIllegalArgumentException {
        return new ContactMessageData(title, content);
    }
    
    
    /**
     * <p>Creates chat message with location media item.</p>
     *
     * @param mainText The location text to be displayed along with the location media
     * @param location Android location data
     * @return IKandyLocationItem
     */
    public static final IKandyLocationItem createLocation(String mainText, Location location) {
        // Location and custom items take no content URI and declare no checked exception.
        return new LocationMessageData(mainText, location);
    }
    
    /**
     * <p>Creates chat message item with custom media item.</p>
     *
     * @param customData Custom data map
     * @param mainText the custom text to be displayed along with the custom media
     * @param pushText the custom PUSH text notification to be sent to an offline user
     * @return IKandyCustomItem
     */
    public static final IKandyCustomItem createCustom(Map<String, String> customData, String mainText, String pushText) {
        // Arguments go through unchanged, with no null checks here. pushText is separate from
        // mainText because it is the notification an offline user receives.
        return new CustomMessageData(customData, mainText, pushText);
    }
}
