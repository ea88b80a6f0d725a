/*
 * Runs chat and SMS sending plus media transfer for the SDK, as a lazily created singleton that
 * also serves as the chat listener broadcaster. The send methods check the user access token, the
 * session device ID and the message. They then post the message's JSON to a versioned path on the
 * configured host through sendRequest, and ResponseHandler reports back to the caller's listener.
 * File-based chat messages are first uploaded through the cloud storage service, and the post
 * happens from inside the upload callback. Downloads and transfer cancellation go straight to that
 * storage service, and handleIncomingMessage routes received messages by type to the message
 * handler or to the broadcaster.
 */
package com.ixroto.kandy.core.services;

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
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.notification.ChatListenerBroadcaster;
import com.ixroto.kandy.chat.transfer.message.BaseMessageData;
import com.ixroto.kandy.chat.transfer.message.ChatMessage;
import com.ixroto.kandy.chat.transfer.message.FileMessageData;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.cloud.storage.CloudStorage;
import com.ixroto.kandy.cloud.storage.CloudStorageService;
import com.ixroto.kandy.core.model.JsonSerializable;
import com.ixroto.kandy.core.impl.ChatMessageHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;

import java.io.File;

/**
 * The Chat Core services are responsible for the Chat functionality of the SDK.
 */
public final class ChatCoreService extends ChatListenerBroadcaster
{
	/***********************************************************************************************
     * Static members
     **********************************************************************************************/
	
	private static ChatCoreService instance = null;

	/**
	 * Synchronized lazy creation, so every caller, including the static getDownloadPath, shares
	 * one service with one settings object.
	 */
	public static synchronized ChatCoreService getInstance()
	{
		if (instance == null)
		{
			instance = new ChatCoreService();
		}

		return instance;
	}
	 /***********************************************************************************************
     * Members
     **********************************************************************************************/
    
	private CloudStorage mediaService;
	/**
	 * Handles incoming CHAT messages. It is created once in the constructor and kept for the
	 * service's lifetime.
	 */
	private ChatMessageHandler messageHandler;

	/**
	 * getSettings returns this same object, so changes made through it affect this service,
	 * including the download path builder that getDownloadPath uses.
	 */
	private KandyChatSettings settings;
	
	/***********************************************************************************************
     * CTORs
     **********************************************************************************************/

    
	private ChatCoreService() 
	{
		// The settings and the message handler exist before any public method can run, so neither
		// field is null when a request arrives.
		KandyLog.d("KandyChatCoreService", "initialize KandyChatCoreService");
		
		settings = new KandyChatSettings();
		messageHandler = new ChatMessageHandler();
		
		mediaService = CloudStorageService.getInstance();
	}
	
	/***********************************************************************************************
     * Implements public methods
     **********************************************************************************************/
	
	@Override
	public void sendChatMessage( final KandyChatMessage message, final KandyResponseListener listener )
	{
		// The order of checks decides the reported code: token first (10510), then device ID
		// (10501), then message, recipient and media item (2002). For example, a null message sent
		// without a token reports 10510, not 2002.
		String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null)
        {
        	KandyLog.e("KandyChatCoreService", "sendMessage:  invalid accessToken");
        	if( listener != null )
        	{
        		listener.onRequestFailed( 10510, "invalid access token");
        	}        	
            return;
        }
        
        if( KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId() == null )
        {
        	KandyLog.e("KandyChatCoreService", "sendMessage:  invalid device ID");
        	if( listener != null )
        	{
        		listener.onRequestFailed( 10501, "invalid device ID");
        	}        	
            return;
        }       
        
        // Built before validation finishes and declared final so that the upload callbacks below
        // can reuse it after this method returns.
        final QueryParams params = RequestUtils.createParams(accessToken);
               
        // Validate
        if( null == message )
        {
        	KandyLog.e("KandyChatCoreService", "sendMessage:  Invalid message item");
        	if( listener != null )
        	{
        		listener.onRequestFailed( 2002, "Invalid message item");
        	}
            return;
        }
        
        if( null == message.getRecipient() )
        {
        	if( listener != null )
        	{
        		listener.onRequestFailed( 2002, "Invalid recipient");
        	}
        	return;
        }
        
        // The cast assumes the media item is a BaseMessageData; any other implementation throws
        // ClassCastException here, before the null check.
        BaseMessageData data = ( BaseMessageData ) message.getMediaItem();
        if( null == data )
        {
        	KandyLog.e("KandyChatCoreService", "sendMessage:  Invalid message data item");

        	if( listener != null )
        	{
        		listener.onRequestFailed( 2002, "Invalid message item data");
        	}
        	
            return;
        }

          // check if we going to upload media
        if ( data.isFileBased() )
        {
        	KandyLog.d("KandyChatCoreService", "sendMessage:  upload media before sending");
        	
        	// The post must wait for the upload, so it is issued from these callbacks instead of
        	// after this call, and the caller's listener only hears the result of the post.
        	mediaService.uploadMessage( message, new KandyUploadProgressListener()
        	{	
				@Override
				public void onRequestFailed( int result, String errorMessage )
				{
					// Upload result code 6032 is handled like a success and the message is still
					// posted. Every other code goes to listener unchanged, and no message is
					// posted.
					if (result == 6032)
					{
						String baseUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();

						// Append url
				        String urlPath;
				        
				        // Group recipients post to the chatgroup messages path; all other record
				        // types post to the device messages path.
				        if( KandyRecordType.GROUP.equals( message.getRecipient().getType() ) )
				        {
				        	 urlPath = getGroupMessagesUrl();
				        }
				        else
				        {
				        	urlPath = getMessagesUrl();
				        }
				        		        
				        sendRequest( baseUrl, urlPath, params, message, listener );
					}
					else
					{
						if( listener != null )
						{
							listener.onRequestFailed( result, errorMessage );
						}
					}
				}

				@Override
				public void onRequestSucceded()
				{
					String baseUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();

					// Append url
			        String urlPath;
			        
			        if( KandyRecordType.GROUP.equals( message.getRecipient().getType() ) )
			        {
			        	 urlPath = getGroupMessagesUrl();
			        }
			        else
			        {
			        	urlPath = getMessagesUrl();
			        }
			        		        
			        sendRequest( baseUrl, urlPath, params, message, listener );
				}

				@Override
				public void onProgressUpdate( IKandyTransferProgress progress )
				{
					// Progress reaches the caller only when its listener also implements
					// KandyUploadProgressListener; plain listeners get only the final outcome.
					if( listener != null && listener instanceof KandyUploadProgressListener )
					{
						((KandyUploadProgressListener)listener ).onProgressUpdate( progress );
					}
				}
        	});
        }
        else
        {
        	// Non-file media is posted inline without an upload. When isMediaTooLarge is true, the
        	// method ends with code 602 and no request is sent.
        	if( data.isMediaTooLarge() )
			{
				listener.onRequestFailed( 602, "Media max size exceeded");
			}
        	else
        	{
        		KandyLog.d("KandyChatCoreService", "sendMessage:  send without uploading media");
				// send without uploading media
				String baseUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
				
				// Append url
		        String urlPath;
		        
		        if( KandyRecordType.GROUP.equals( message.getRecipient().getType() ) )
		        {
		        	 urlPath = getGroupMessagesUrl();
		        }
		        else
		        {
		        	urlPath = getMessagesUrl();
		        }
				
		        sendRequest( baseUrl, urlPath, params, message, listener );
        	}
        }
	}		

	@Override
	public void sendSmsMessage( KandySMSMessage messageItem, final KandyResponseListener listener )
	{
		// Unlike sendChatMessage, the message and its TEXT type are checked before the token, so a
		// non-text message fails with 40000 even without a session.
		final KandySMSMessage message = messageItem;
		
        if( null == message )
        {
        	KandyLog.e("KandyChatCoreService", "sendSMS:  Invalid message item");
        	if( listener != null )
        	{
        		listener.onRequestFailed( 2002, "Invalid message item");
        	}
            return;
        }
        
        if( !message.getMediaItem().getMediaItemType().equals( KandyMessageMediaItemType.TEXT ))
        {
        	if( listener != null )
        	{
        		listener.onRequestFailed( 40000, "Invalid SMS format, only text message available");
        	}
        	KandyLog.w("KandyChatCoreService", "sendSMS: Invalid SMS format, only text message available");
        	
        	return;
        }
        
		String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null)
        {
        	KandyLog.e("KandyChatCoreService", "sendSMS:  invalid accessToken");
        	if( listener != null )
        	{
        		listener.onRequestFailed( 10510, "invalid access token");
        	}        	
            return;
        }
        
        if( KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId() == null )
        {
        	KandyLog.e("KandyChatCoreService", "sendSMS:  invalid device ID");
        	if( listener != null )
        	{
        		listener.onRequestFailed( 10501, "invalid device ID");
        	}        	
            return;
        }       
        
        final QueryParams params = RequestUtils.createParams(accessToken);
        
        // The destination is checked only after the params are built; a null destination ends with
        // 2002 and no request.
        if( null == message.getDestination() )
        {
        	if( listener != null )
        	{
        		listener.onRequestFailed( 2002, "Invalid recipient");
        	}
        	return;
        }
		
		KandyLog.d("KandyChatCoreService", "sendSMS:  send without uploading media");
		// send without uploading media
		String baseUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
		
		// Append url
        String urlPath = Settings.VERSION+"/devices/smss";
		
        // There is no upload step for SMS: the whole request body comes from the message's toJson
        // output.
        sendRequest( baseUrl, urlPath, params, message, listener );
	}
	
	@Override
	public void resendSmsMessage( KandySMSMessage messageItem, final KandyResponseListener listener )
	{
		// Validates exactly as sendSmsMessage, with the same codes in the same order, but posts to
		// the invite path under smss.
		final KandySMSMessage message = messageItem;
		
		if( null == message )
        {
        	KandyLog.d("KandyChatCoreService", "sendInvite:  Invalid message item");
        	if( listener != null )
        	{
        		listener.onRequestFailed( 2002, "Invalid message item");
        	}
            return;
        }
        
        if( !message.getMediaItem().getMediaItemType().equals( KandyMessageMediaItemType.TEXT ))
        {
        	if( listener != null )
        	{
        		listener.onRequestFailed( 40000, "Invalid SMS format, only text message available");
        	}
        	KandyLog.w("KandyChatCoreService", "sendInvite: Invalid SMS format, only text message available");
        	
        	return;
        }
        
		String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null)
        {
        	KandyLog.e("KandyChatCoreService", "sendInvite:  invalid accessToken");
        	if( listener != null )
        	{
        		listener.onRequestFailed( 10510, "invalid access token");
        	}        	
            return;
        }
        
        if( KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId() == null )
        {
        	KandyLog.e("KandyChatCoreService", "sendInvite:  invalid device ID");
        	if( listener != null )
        	{
        		listener.onRequestFailed( 10501, "invalid device ID");
        	}        	
            return;
        }       
        
        final QueryParams params = RequestUtils.createParams(accessToken);
        
        if( null == message.getDestination() )
        {
        	if( listener != null )
        	{
        		listener.onRequestFailed( 2002, "Invalid recipient");
        	}
        	return;
        }
		
		// send without uploading media
		String baseUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
		
		// Append url
        String urlPath = Settings.VERSION+"/devices/smss/invite";
		
        sendRequest( baseUrl, urlPath, params, message, listener );
	}
	
	/**
	 * baseItem is serialized with toJson as the POST body while params stay in the query. Chat and
	 * SMS sends both pass through here, so baseItem must be non-null.
	 */
	private static void sendRequest( String baseUrl, String url, QueryParams params, JsonSerializable baseItem,
									 final KandyResponseListener listener )
	{
		HttpRequestHelper.post(baseUrl, url, params, baseItem.toJson(),
  		  	  new ResponseHandler( listener ));
	}
	
	private static String getMessagesUrl()
	{
		// Append url
	    String urlPath;
	    
	    // Produces Settings.VERSION followed by /devices/messages; the host is passed separately
	    // as baseUrl.
	    urlPath = Settings.VERSION + "/devices" + "/messages";
	    
	    return urlPath;
	}
	
	private static String getGroupMessagesUrl()
	{
		// Append url
	    String urlPath;
	    
	    // Produces Settings.VERSION followed by /users/chatgroups/chatgroup/messages, the path
	    // used when the recipient type is GROUP.
	    urlPath = Settings.VERSION + "/users" + "/chatgroups" + "/chatgroup" + "/messages";
	    
	    return urlPath;
	}

	@Override
	public KandyChatSettings getSettings()
	{
		return settings;
	}

	@Override
	public void downloadMessageMedia( IKandyMessage message, boolean fullSize, KandyResponseProgressListener listener )
	{
		 // Passes the caller's listener through unchanged, so progress and the result come
		 // straight from the storage service.
		 mediaService.downloadMessage( message, fullSize, listener );
	}

	@Override
	public void downloadThumbnail( IKandyMessage message, KandyThumbnailSize size, KandyResponseProgressListener listener )
	{
		 mediaService.downloadMessageThumbnail( message, size, listener );
	}
	
	@Override
	public void cancelTransfer( IKandyMessage message, KandyResponseCancelListener listener )
	{
		// Cancellation is handled entirely by mediaService, and its outcome goes to the given
		// listener.
		mediaService.cancelMessageTransfer( message, listener );
	}
	
	public void handleIncomingMessage( ChatMessage message )
	{
		// CHAT messages go to messageHandler with this service passed in. SMS messages take no
		// action, and every other type is broadcast directly through onChatReceived.
		switch ( message.getMessageType() )
		{
			case CHAT:
			{
				messageHandler.handleMessage( message, this );
				break;
			}
			case SMS:
			{
				// SMS messages end here: nothing is handled and no listener is notified.
				break;
			}
			default:
			{
				// Requires a non-null recipient, because its record type is read and passed along
				// with the broadcast.
				this.onChatReceived( message, message.getRecipient().getType() );
			}
		}
	}
	
	/**
	 * Gets the absolute file path, downloaded by kandy sdk, for the passed message
	 * @param message kandy message item
	 * @param fullSize boolean indicating if exact full size
	 * @return File, downloaded file by kandy sdk
	 */
	public static File getDownloadPath( ChatMessage message, boolean fullSize )
	{
		// The media item of message must be a FileMessageData, or the cast throws. The path comes
		// from the chat settings' download path builder.
		return getInstance().getSettings().getDownloadMediaPathBuilder().
				downloadAbsolutPath( message.getSender(), message.getRecipient(),
							         ( FileMessageData ) message.getMediaItem(), fullSize );
	}
}
