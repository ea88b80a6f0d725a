/*
 * Singleton chat service that validates outgoing chat and SMS messages and posts them over REST.
 * It hands media transfers to a storage service and sends incoming message data to handlers.
 * sendMessage checks the access token, device id, message, recipient and media item in that order,
 * then stamps the send time. It then either uploads the media and posts from the upload success
 * callback, or posts at once; both paths choose the group or device messages endpoint from the
 * recipient type. The settings, handler and storage service are created once in the private
 * constructor and shared by every caller of getInstance.
 */
package com.ixroto.kandy.services;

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
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.model.JsonSerializable;
import com.ixroto.kandy.core.common.MessageHandler;
import com.ixroto.kandy.core.config.HostConfig;
import com.ixroto.kandy.chat.ChatListenerBroadcaster;
import com.ixroto.kandy.core.services.chat.model.MimeTypes;
import com.ixroto.kandy.core.services.chat.model.entities.ChatFileItem;
import com.ixroto.kandy.core.services.chat.model.entities.ChatMediaItem;
import com.ixroto.kandy.core.services.chat.model.entities.ChatMessageData;
import com.ixroto.kandy.core.services.common.AccessTokens;
import com.ixroto.kandy.core.services.common.AccessTokens.TokenType;
import com.ixroto.kandy.core.services.common.ResponseWrapper;
import com.ixroto.kandy.core.services.storage.StorageService;
import com.ixroto.kandy.core.services.storage.StorageServiceFactory;
import com.ixroto.kandy.network.RequestParams;
import com.ixroto.kandy.network.RestClient;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;
import java.util.Locale;

/**
 * Listener broadcasting is inherited, so onMessageReceived can pass this service to the
 * MessageHandler and call onChatReceived to reach the registered listeners.
 */
public class ChatService extends ChatListenerBroadcaster{
	
	private static final String logTag = ChatService.class.getSimpleName();
	
	/**
	 * Created on the first call to getInstance; because that accessor is synchronized, concurrent
	 * first calls still build only one instance.
	 */
	private static ChatService instance = null;
        
    private KandyChatSettings chatSettings;
        
    private MessageHandler chatHandler = null;
    
    /**
     * Storage service from StorageServiceFactory; it uploads media before sends and backs the
     * download, thumbnail and cancel methods below.
     */
    private StorageService mediaTransfer = null;

	private ChatService(){
		KandyLog.d(logTag, "initialize " + logTag);
		
		chatSettings = new KandyChatSettings();
                chatHandler = new MessageHandler();
                mediaTransfer = StorageServiceFactory.create();
	}
	
	public static synchronized ChatService getInstance(){
		if( instance == null ){
			instance = new ChatService();
		}
		return instance;
	}
	
	/**
	 * Early failures go synchronously to listener.onRequestFailed, and the method then returns.
	 * The codes are 510 for no token, 501 for no device id, 511 for a null message, recipient or
	 * media item, and 602 when an item that needs no upload is over its size limit. With a null
	 * listener these failures are only logged, or dropped where no log call exists.
	 */
	public void sendMessage(final KandyChatMessage message, final KandyResponseListener listener) {
            
            // Get the current access token for this request
            final String accessToken = AccessTokens.getAccessToken( TokenType.USER);
            // Missing access token error
            if (accessToken == null) {
                KandyLog.e(logTag, "sendMessage:  invalid accessToken");
                if (listener != null) {
                    listener.onRequestFailed(510, "invalid access token");
                }
                return;
            }
            final String deviceId = KandyCore.getInstance().getJsonModule().getDeviceConfig().getKandyDeviceId();
            // Missing device id error
            if (deviceId == null) {
                KandyLog.e(logTag, "sendMessage:  invalid device ID");
                if (listener != null) {
                    listener.onRequestFailed(501, "invalid device ID");
                }
                return;
            }
            
            // The params are final because the anonymous upload listener captures them, so the
            // upload path and the direct path send the same token and device_id.
            final RequestParams params = AccessTokens.createParams( accessToken);
            params.add("device_id", deviceId);
            
            if(message == null){
                KandyLog.e(logTag, "sendMessage:  Invalid message item");
                if (listener != null) {
                    listener.onRequestFailed(511, "Invalid message item");
                }
                return;
            }
            
            if(message.getRecipient() == null){
                if (listener != null) {
                    listener.onRequestFailed(511, "Invalid recipient");
                }
                return;
            }

            // The cast requires the message's media item to be a ChatMediaItem; any other media
            // item type throws ClassCastException here.
            final ChatMediaItem mediaItem = (ChatMediaItem) message.getMediaItem();
            
            // Missing message item error
            if (mediaItem == null) {
                KandyLog.e(logTag, "sendMessage:  Invalid message data item");
                if (listener != null) {
                    listener.onRequestFailed(511,
                            "Invalid message item data");
                }
                return;
            }
            
            //message send time (for delays etc)
            message.setTimestamp(System.currentTimeMillis());
            
            // Media that needs upload is transferred first, and the message is posted only from
            // onRequestSucceded, so a failed upload never posts it. The size limit check below
            // applies only to items that need no upload.
            if (needsUpload(mediaItem)) {
                KandyLog.d(logTag, "sendMessage:  upload media before sending");
                // Do upload then send
                mediaTransfer.uploadMedia(message, new KandyUploadProgressListener() {

                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        if (listener != null) {
                            listener.onRequestFailed(responseCode, err);
                        }
                    }

                    @Override
                    public void onRequestSucceded() {
                        String url = null;
                        // The recipient type is read when the upload completes, so the endpoint is
                        // chosen at that moment rather than when sendMessage was called.
                        if (KandyRecordType.GROUP.equals(message.getRecipient().getType())) {
                            url = getGroupMessagesUrl();
                        } else {
                            url = getMessagesUrl();
                        }
                        postMessage(getHostUrl(), url, params, message, listener);
                    }

                    @Override
                    public void onProgressUpdate(IKandyTransferProgress progress) {
                        // Progress is forwarded only when the caller's listener also implements
                        // KandyUploadProgressListener; a plain KandyResponseListener gets only
                        // success or failure.
                        if( listener != null && listener instanceof KandyUploadProgressListener ){
                            ((KandyUploadProgressListener)listener).onProgressUpdate(progress);
                        }
                    }
                });
            } else {
                // Reached only for items that need no upload; an oversized item fails with 602 and
                // nothing is posted.
                if( mediaItem.exceedsMaxSize() ){
                    // File size is larger than maximum, notify listener and
                    // bail
                	if (listener != null) {
                		listener.onRequestFailed(602, "Media max size exceeded");
                	}
                	return;
                }
                KandyLog.d(logTag, "sendMessage:  send without uploading media");
                // No upload, send immediately
                String url = null;
                // GROUP recipients go to the chat-group messages path; every other record type
                // goes to the device messages path.
                if (KandyRecordType.GROUP.equals(message.getRecipient().getType())) {
                    url = getGroupMessagesUrl();
                } else {
                    url = getMessagesUrl();
                }
                postMessage(getHostUrl(), url, params, message, listener);
            }

    }
	   
    /**
     * Unlike sendMessage, the message checks run before the token lookup, and a non-text media
     * item fails with 40000. The media item and its type must be non-null, or the format check
     * throws NullPointerException.
     */
    public void sendSms(final KandySMSMessage message, final KandyResponseListener listener) {
            if(message == null) {
                KandyLog.e(logTag, "sendSMS:  Invalid message item");
                if (listener != null) {
                        listener.onRequestFailed(511, "Invalid message item");
                }
                return;
            }  
            
            if(!message.getMediaItem().getMediaItemType().equals(KandyMessageMediaItemType.TEXT)){
                if (listener != null) {
                        listener.onRequestFailed(40000, "Invalid SMS format, only text message available");
                }
                KandyLog.w(logTag, "sendSMS: Invalid SMS format, only text message available");
                return;
            }
            
            // Get the current access token for this request
            final String accessToken = AccessTokens.getAccessToken( TokenType.USER);
            // Missing access token error
            if (accessToken == null) {
                    KandyLog.e(logTag, "sendSMS:  invalid accessToken");
                    if (listener != null) {
                            listener.onRequestFailed( 510, "invalid access token");
                    }
                    return;
            }
            final String deviceId = KandyCore.getInstance().getJsonModule().getDeviceConfig().getKandyDeviceId();
            // Missing device id error
            if (deviceId == null) {
                    KandyLog.e(logTag, "sendSMS:  invalid device ID");
                    if (listener != null) {
                            listener.onRequestFailed(501, "invalid device ID");
                    }
                    return;
            }
            
            final RequestParams params = AccessTokens.createParams( accessToken);
            params.add("device_id", deviceId);
            
            if(message.getDestination() == null && listener != null){
                listener.onRequestFailed(511, "Invalid recipient");	
            }
            
            message.setTimestamp(System.currentTimeMillis());
            
            KandyLog.d(logTag, "sendSMS:  send without uploading media");
            // No upload, send immediately	
            postMessage(getHostUrl(), getSmsUrl(), params, message, listener);
    }

	
	/**
	 * Works for chats and SMS alike: any JsonSerializable is turned into its JSON body, and
	 * ResponseWrapper passes the server outcome to the listener.
	 */
	private void postMessage(final String baseUrl, String relativeUrl, RequestParams params, JsonSerializable message, final KandyResponseListener listener){
            RestClient.post(baseUrl, relativeUrl, params, message.toJson(), new ResponseWrapper(listener));
    }
	
    /**
     * The upload decision is left to the media item's own requiresUpload.
     */
    private boolean needsUpload(ChatMediaItem item) {
            return item.requiresUpload();
    }
    
    /**
     * Read from HostConfig on every call, so a host change applies to later requests.
     */
    public String getHostUrl() {
            return HostConfig.getInstance().getKandyHostURL();
    }
    
    /**
     * Each endpoint is a path relative to the host URL, prefixed with KandyConfig.version.
     */
    private String getSmsUrl(){
            return KandyConfig.version + "/devices/smss";
    }
    
    private String getMessagesUrl(){
            return KandyConfig.version + "/devices/messages";
    }
    
    private String getGroupMessagesUrl(){
            return KandyConfig.version + "/users/chatgroups/chatgroup/messages";
    }
	
	
    public KandyChatSettings getChatSettings() {
        return chatSettings;
    }
    
    /**
     * Downloads, thumbnails and cancellation are passed unchanged to the storage service; this
     * class adds no checks.
     */
    public void transferMedia(IKandyMessage message, boolean reupload, KandyResponseProgressListener listener){
        mediaTransfer.transferMedia(message, reupload, listener);
    }
    public void transferThumbnail(IKandyMessage message, KandyThumbnailSize size, KandyResponseProgressListener listener){
        mediaTransfer.transferThumbnail(message, size, listener);
    }
    public void cancelTransfer(IKandyMessage message, KandyResponseCancelListener listener){
        mediaTransfer.cancelTransfer(message, listener);
    }
    
    /**
     * CHAT data goes to the MessageHandler with this service as its target. Types handled by the
     * default branch are broadcast through onChatReceived along with the recipient's record type.
     */
    public void onMessageReceived(ChatMessageData data){
            switch( data.getMessageType() ){
                case CHAT:
                    
                    chatHandler.handleMessage(data, this);
                    break;
                    
                case SMS:
                    
                    break;
                    
                default:
                    this.onChatReceived( data, data.getRecipient().getType());
                    break;
            }
    }
    
    /**
     * Builds the local file for a received media item under the device's download directory, keyed
     * by sender URI and lower-cased media type through StorageHelper. The media item must be a
     * ChatFileItem, or the casts throw.
     */
    public File getDownloadFile(ChatMessageData data, boolean isThumbnail){
        String downloadMediaPath = KandyCore.getInstance().getModuleLocator().getJsonModule().getDeviceConfig().getDownloadMediaPath().getAbsolutePath();
        String sender = data.getSender().getUri();
        String mediaType = data.getMediaItem().getMediaItemType().name().toLowerCase(Locale.ENGLISH);
        String mime = data.getMediaItem().getMimeType();
        String originalName = ((ChatFileItem)data.getMediaItem()).getDisplayName();

        // Thumbnail example: display name photo.png becomes photo.jpg; with no display name and
        // UUID u the name becomes u.jpg. A display name with no dot stays as it is, because
        // lastIndexOf returns -1.
        String finalName = originalName;
        if( isThumbnail ){
          String thumbExt = "jpg";
          if( finalName == null ){
              finalName = data.getUUID().toString() + "." + thumbExt;
          }
          int extIndex = finalName.lastIndexOf(".");
          if( extIndex != -1 ){
              finalName = finalName.substring(0, extIndex) + "." + thumbExt;
          }
        } else {
            // Full files keep their display name. Without one, the name is the UUID plus the
            // item's file extension (UUID u with extension pdf gives u.pdf). When that extension
            // is null, the extension MimeTypes maps from the MIME type is used.
            if( originalName == null ){
                String ext = ((ChatFileItem)data.getMediaItem()).getFileExtension();
                String fileUUIDName = data.getUUID().toString() + ".";
                
                if( ext != null ){
                    finalName = fileUUIDName + ext;
                } else {
                    // last resource
                    finalName = fileUUIDName + MimeTypes.getExtension(mime);
                }
            }
        }

        return StorageHelper.createDownloadFile(downloadMediaPath, sender, mediaType, isThumbnail, finalName);
    }
}
