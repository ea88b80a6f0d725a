/*
 * Singleton service that sends chat and SMS messages over REST and hands media transfer and
 * incoming-message handling to other objects. A send validates the access token, device ID,
 * message and recipient, reports the first failure to the listener with a numeric code and returns
 * without any request. Otherwise it serializes the message to JSON and POSTs it with token and
 * device_id query parameters. Chat messages with file-based media are uploaded through the
 * MediaTransferApi first, and the post is made only from the upload's success callback. Download,
 * thumbnail and cancel calls go straight to the same transfer manager, while incoming messages are
 * routed by type.
 */
package com.ixroto.kandy.providers.rest.account;

import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.SimpleResponseHandler;
import com.ixroto.kandy.chat.media.ChatMessage;
import com.ixroto.kandy.chat.media.FileItem;
import com.ixroto.kandy.chat.media.MessageItemBase;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.eventhandling.DefaultMessageHandler;
import com.ixroto.kandy.core.model.JsonSerializable;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.media.transfer.MediaTransferApi;
import com.ixroto.kandy.media.transfer.MediaTransferManager;
import com.ixroto.kandy.chat.ChatListenerBase;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;

import java.io.File;

public class ChatService extends ChatListenerBase {

    private static final String TAG = ChatService.class.getSimpleName();
    /**
     * Lazily created single instance, touched only inside the synchronized getInstance.
     */
    private static ChatService instance = null;
    /**
     * Created once in the constructor and returned as the same object by getSettings, so changes
     * made through it last as long as the instance.
     */
    private KandyChatSettings chatSettings;
    /**
     * The shared MediaTransferManager instance, used for uploads, downloads and cancellation.
     */
    private MediaTransferApi mediaTransferManager;
    /**
     * Handles incoming CHAT messages, with this service passed in as its listener.
     */
    private DefaultMessageHandler chatMessageHandler;

    public static synchronized ChatService getInstance() {
        if (instance == null)
            instance = new ChatService();
        return instance;
    }

    private ChatService() {
        KandyLog.d(TAG, "initialize " + TAG);
        chatSettings = new KandyChatSettings();
        chatMessageHandler = new DefaultMessageHandler();
        mediaTransferManager = MediaTransferManager.getInstance();
    }

    /**
     * This function responsible to sending chat message to recipient, message can contain media object
     * The message can be uploaded to server before sending out.
     * To check if message has media which should be uploaded -
     *
     * {@link MessageItemBase#isFileBased()}
     *
     * @param message  the chat message to send
     * @param listener To know if progress success/failure
     */
    public void sendChatMessage(final KandyChatMessage message, final KandyResponseListener listener) {

        // Checks run in this order and each failure returns early: token (510), device ID (501),
        // null message (511), null recipient (511), null media item (511).
        String accessToken = RequestUtils
                .getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendMessage:  invalid accessToken");
            if (listener != null)
                listener.onRequestFailed(510,
                        "invalid access token");
            return;
        }
        // Assumes the session manager has a user; only a null device ID is handled here.
        String deviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        if (deviceId == null) {
            KandyLog.e(TAG, "sendMessage:  invalid device ID");
            if (listener != null)
                listener.onRequestFailed(501,
                        "invalid device ID");
            return;
        }

        // Final so the upload callback can reuse the same parameters once the upload finishes.
        final QueryParams params = RequestUtils.createParams(accessToken);
        params.add("device_id", deviceId);

        if (message == null) {
            KandyLog.e(TAG, "sendMessage:  Invalid message item");
            if (listener != null) {
                listener.onRequestFailed(511,
                        "Invalid message item");
            }
            return;
        }

        if (message.getRecipient() == null) {
            if (listener != null)
                listener.onRequestFailed(511,
                        "Invalid recipient");
            return;
        }

        // Cast to MessageItemBase so isFileBased and exceedsMaxSize can be called; a media item of
        // another class would throw ClassCastException.
        final MessageItemBase mediaItem = (MessageItemBase)message.getMediaItem();
        if (mediaItem == null) {
            KandyLog.e(TAG, "sendMessage:  Invalid message data item");
            if (listener != null) {
                listener.onRequestFailed(511,
                        "Invalid message item data");
            }
            return;
        }

        // File-based media is uploaded first, and the max-size check in the else branch applies
        // only to items that are not file-based.
        if (isMediaUploadRequired(mediaItem)) {
            KandyLog.d(TAG, "sendMessage:  upload media before sending");
            mediaTransferManager.uploadMessage(message, new KandyUploadProgressListener() {

                @Override
                public void onRequestSucceded() {

                    // The route is chosen only after upload: a recipient of type GROUP goes to the
                    // chat-group messages path, any other type to the device messages path.
                    String path = null;
                    if (KandyRecordType.GROUP.equals(message.getRecipient().getType())) {
                        path = getGroupMessagesPath();
                    } else {
                        path = getMessagesPath();
                    }
                    // The message is serialized and posted only here, after the upload has
                    // succeeded; a failed upload never posts.
                    postMessage(getHostUrl(), path, params, message, listener);
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    if (listener != null)
                        listener.onRequestFailed(responseCode, err);
                }

                @Override
                public void onProgressUpdate(IKandyTransferProgress progress) {
                    // Progress reaches the caller only when the supplied listener is itself a
                    // KandyUploadProgressListener; a plain KandyResponseListener gets just success
                    // or failure.
                    if (listener != null) {
                        if (listener instanceof KandyUploadProgressListener) {
                            KandyUploadProgressListener uploadListener = (KandyUploadProgressListener)listener;
                            uploadListener.onProgressUpdate(progress);
                        }
                    }
                }
            });
        } else {
            // Oversized media that needs no upload is rejected with code 602 before any request.
            if (mediaItem.exceedsMaxSize()) {
                if (listener != null)
                    listener.onRequestFailed(602,
                            "Media max size exceeded");
                return;
            }
            KandyLog.d(TAG, "sendMessage:  send without uploading media");
            String path = null;
            if (KandyRecordType.GROUP.equals(message.getRecipient().getType())) {
                path = getGroupMessagesPath();
            } else {
                path = getMessagesPath();
            }
            postMessage(getHostUrl(), path, params, message, listener);
        }
    }

    /**
     * This function responsible to sending SMS message to recipient, message can contain only text not media object
     * {@link KandyMessageMediaItemType#TEXT}
     *
     * @param message {@link KandySMSMessage}
     * @param listener To know if progress success/failure
     */
    public void sendSmsMessage(KandySMSMessage message, KandyResponseListener listener) {

        // Validation order differs from sendChatMessage: the message and its text-only type are
        // checked before the token and device ID, and the destination last.
        if (message == null) {
            KandyLog.e(TAG, "sendSMS:  Invalid message item");
            if (listener != null) {
                listener.onRequestFailed(511,
                        "Invalid message item");
            }
            return;
        }

        // Any media type other than TEXT fails with code 40000; getMediaItem() is used without a
        // null check, so the message must carry a media item.
        if (!message.getMediaItem().getMediaItemType().equals(KandyMessageMediaItemType.TEXT)) {
            if (listener != null) {
                listener.onRequestFailed(40000,
                        "Invalid SMS format, only text message available");
            }
            KandyLog.w(TAG, "sendSMS: Invalid SMS format, only text message available");
            return;
        }

        String accessToken = RequestUtils
                .getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendSMS:  invalid accessToken");
            if (listener != null)
                listener.onRequestFailed(510,
                        "invalid access token");
            return;
        }
        String deviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        if (deviceId == null) {
            KandyLog.e(TAG, "sendSMS:  invalid device ID");
            if (listener != null)
                listener.onRequestFailed(501,
                        "invalid device ID");
            return;
        }

        final QueryParams params = RequestUtils.createParams(accessToken);
        params.add("device_id", deviceId);
        
        // SMS checks getDestination rather than getRecipient, and never goes through media upload.
        if (message.getDestination() == null) {
            if (listener != null)
                listener.onRequestFailed(511,
                        "Invalid recipient");
            return;
        }

        KandyLog.d(TAG, "sendSMS:  send without uploading media");
        final String path = getSmsPath();

        postMessage(getHostUrl(), path, params, message, listener);

    }
    
    /**
     * Shared POST for chat and SMS: the message's toJson() is the request body, and
     * SimpleResponseHandler passes the result to listener.
     */
    private void postMessage(String hostUrl, String path, final QueryParams params,
                             JsonSerializable message, final KandyResponseListener listener) {
        HttpRequests.post(hostUrl, path, params, message.toJson(),
                new SimpleResponseHandler(listener));
    }

    private boolean isMediaUploadRequired(MessageItemBase mediaItem) {
        // The upload decision depends only on isFileBased(); size is checked separately by the
        // caller.
        if (mediaItem.isFileBased()) {
            return true;
        }
        return false;
    }

    /**
     * Get Kandy Host URL from configurations
     */
    public String getHostUrl() {
        return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
    }

    private String getSmsPath() {
        // All three message paths are prefixed with Settings.VERSION and are relative to the host
        // from getHostUrl().
        return Settings.VERSION + "/devices/smss";
    }

    private String getMessagesPath() {
        return Settings.VERSION + "/devices/messages";
    }

    private String getGroupMessagesPath() {
        return Settings.VERSION + "/users/chatgroups/chatgroup/messages";
    }
    
    public KandyChatSettings getSettings(){
        // Returns the object held since construction, so callers share and can change the same
        // settings.
        return chatSettings;
    }

    /**
     * Simple API to request a download of the message media file
     * @param message media message to be downloaded
     * @param isDownloadShared  Is this a shared transfer
     * @param listener Listener to handle progress events
     */
	public void downloadMedia(IKandyMessage message, boolean isDownloadShared,
			KandyResponseProgressListener listener) {
		// Passes its arguments unchanged to the transfer manager, which reports progress and
		// results through listener.
		mediaTransferManager.downloadMessage(message, isDownloadShared, listener);
	}

    /**
     * Simple API to request a thumbnail for media file only without downloading the entire file 
     * @param message media message to be downloaded
     * @param thumbSize  requested thumbnail size
     * @param listener Listener to handle progress events
     */
	public void downloadThumbnail(IKandyMessage message,
			KandyThumbnailSize thumbSize, KandyResponseProgressListener listener) {
		// Passes straight through to the transfer manager, like downloadMedia.
		mediaTransferManager.downloadMessageThumbnail(message, thumbSize, listener);
	}

    /**
     * To cancel ongoing media transfer for upload or download
     * 
     * @param kandyMessage object that holds message media for cancellation
     * @param kandyResponseCancelListener listener for the cancellation result
     */
	public void cancelTransfer(IKandyMessage kandyMessage,
			KandyResponseCancelListener kandyResponseCancelListener) {
		// Cancellation is also left to the transfer manager, which reports through the given
		// listener.
		mediaTransferManager.cancelMessageTransfer(kandyMessage, kandyResponseCancelListener);
	}
	
	public void handleReceivedMessage(ChatMessage message)
	{
		// CHAT goes to chatMessageHandler with this service as listener, and SMS is dropped with
		// no callback. Every other type goes straight to onChatReceived with the recipient's
		// record type, so getRecipient() must be non-null for those.
		switch (message.getMessageType()) {
		case CHAT:
			chatMessageHandler.handleMessage(message, this);
			break;
		case SMS:
			break;
		default:
			onChatReceived(message, message.getRecipient().getType());
			break;
		}
	}

    /**
     * Get the local file for the message media
     *
     * @param message
     * @param isShareMedia    Is shared media
     * @return The media file
     */
	public File getDownloadedMediaFile(ChatMessage message, boolean isShareMedia) {
		// Looks up the chat service through the Kandy services registry rather than using this
		// instance's chatSettings, then asks its download path builder for the file location. The
		// media item is cast to FileItem, so a message whose media item is not a FileItem throws
		// ClassCastException.
		return Kandy.getServices().getChatService().getSettings().getDownloadMediaPathBuilder().downloadAbsolutPath(message.getSender(), message.getRecipient(),(FileItem)message.getMediaItem(),isShareMedia);
	}
}
