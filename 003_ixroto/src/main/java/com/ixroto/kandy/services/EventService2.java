/*
 * Singleton that fetches and deletes the device's pending chat messages on the server.
 * fetchPendingMessages checks the user token and the session user's device id, then GETs the
 * device messages path with a client timestamp. On success it first feeds the events to the
 * inherited onEventsReceived, then notifies the plain listener, then the optional typed callback.
 * deleteMessages turns the UUIDs into a JSON array string and sends it as the messages query
 * parameter of a DELETE; deleteMessage wraps a single UUID and uses that same path.
 */
package com.ixroto.kandy.services;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.RequestUtils.AccessTokenType;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.chats.BaseChatService;
import com.ixroto.kandy.chats.response.ChatMessagesResponseListener;
import com.ixroto.kandy.chats.response.PendingMessagesHandler;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;

public class EventService2 extends BaseChatService{
	
	private static final String logTag = EventService2.class.getSimpleName();
	
	private static EventService2 instance = null;

	private EventService2(){
		KandyLog.d(logTag, "initialize " + logTag);
	}
	
	public static synchronized EventService2 getInstance(){
		if( instance == null ){
			instance = new EventService2();
		}
		return instance;
	}
	
	/**
	 * The listener and the callback may each be null. Early failures reach the callback before the
	 * listener, while server results reach the listener before the callback.
	 */
	private void fetchPendingMessages( final KandyResponseListener listener, final ChatMessagesResponseListener callback ){
		// Get the current access token for this request
    	final String accessToken = RequestUtils.getAccessToken( AccessTokenType.USER);
    	// Missing access token error
    	if (accessToken == null) {
    		KandyLog.e(logTag, "getPendingMessages:  invalid accessToken");
    		if (callback != null){
    			callback.onRequestFailed( 510, "invalid access token");
    		}
    		if( listener != null ){
    			listener.onRequestFailed(510, "invalid access token");
    		}
    		return;
    	}
    	
    	// The device id comes from the session user here, not from the device config.
    	final String deviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
    	// Missing device id error
    	if (deviceId == null) {
    		KandyLog.e(logTag, "getPendingMessages:  invalid device ID");
    		if (callback != null){
    			callback.onRequestFailed( 501, "invalid device ID");
    		}
    		if( listener != null ){
    			listener.onRequestFailed(501, "invalid device ID");
    		}
    		return;
    	}
    	
    	final String timestamp = Long.toString( System.currentTimeMillis() );
    	
    	final QueryParams params = RequestUtils.createParams( accessToken );
		params.add("device_id", deviceId);
		
		if( !TextUtils.isEmpty(timestamp) ){
			params.add("client_timestamp", timestamp);
		}
		
		// PendingMessagesHandler parses the reply and calls this adapter, which passes the result
		// to the service and both receivers.
		HttpRequestHelper.get(getHostUrl(), getMessagesUrl(), params, new PendingMessagesHandler( new ChatMessagesResponseListener(){
			@Override
			public void onEventsReceived(ArrayList<IKandyEvent> messages) {
				// The service's own listeners get the events before the caller is told the request
				// succeeded.
				EventService2.this.onEventsReceived(messages);
				if( listener != null ){
	    			listener.onRequestSucceded();
	    		}
    			if (callback != null){
    				callback.onEventsReceived(messages);
	    		}
			}
			@Override
			public void onRequestFailed(int responseCode, String err) {
				if( listener != null ){
	    			listener.onRequestFailed( responseCode, err );
	    		}
				if (callback != null){
	    			callback.onRequestFailed(responseCode, err);
	    		}
			}
		}));
	}

	/**
	 * No typed callback is passed, so the caller learns only success or failure, while the events
	 * themselves go to the service's listeners.
	 */
	public void fetchMessages(final KandyResponseListener listener){
		fetchPendingMessages( listener, null );
	}
	
    /**
     * Checks run in the order token, device id, UUID list; a null or empty list fails with 501,
     * the same code used for a missing device id.
     */
    public void deleteMessages(final ArrayList<UUID> uuids, final KandyResponseListener listener){
    	String accessToken = RequestUtils.getAccessToken( AccessTokenType.USER );
        // Missing access token error
        if( accessToken == null ){
            KandyLog.e(logTag, "sendAckMessages:  invalid accessToken");
            if( listener != null ){
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        String deviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        // Missing device id error
        if( deviceId == null ){
        	KandyLog.e(logTag, "sendAckMessages:  invalid device ID");
           	if (listener != null){
           		listener.onRequestFailed( 501, "invalid device ID" );
            }
           	return;
        }
        
        if( uuids == null || uuids.size() < 1 ){
        	KandyLog.e(logTag, "sendAckMessages:  invalid messages ID");
           	if (listener != null){
           		listener.onRequestFailed( 501, "invalid messages ID" );
            }
           	return;
        }
        
        // Example: UUIDs a and b become the string ["a","b"], which is sent as a query parameter,
        // not as a body.
        final JSONArray messagesArray = new JSONArray();
        for( UUID uuid : uuids ){
        	messagesArray.put(uuid.toString());
        }
        
        final String messages = messagesArray.toString();
        
        final QueryParams params = RequestUtils.createParams( accessToken );
        params.add("device_id", deviceId);
        params.add("messages", messages);
        
        HttpRequestHelper.delete(getHostUrl(), getMessagesUrl(), params, new ResponseHandler(listener));
	}
    
    /**
     * A null UUID fails with 400 before any token check; otherwise a one-element list goes through
     * deleteMessages and all of its checks.
     */
    public void deleteMessage(final UUID uuid, final KandyResponseListener listener){
       	if( uuid == null ){
            KandyLog.e(logTag, "ackEvent:  invalid event uuid");
            if( listener != null ){
                listener.onRequestFailed(400, "invalid event uuid (null)");
            }
            return;
        }
       	ArrayList<UUID> uuids = new ArrayList<UUID>(1);
       	uuids.add(uuid);
       	deleteMessages(uuids, listener);
    }
    
    
	/**
	 * The host is read from the global settings on every call.
	 */
	private String getHostUrl() {
		return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
	}
    private String getMessagesUrl(){
            return KandyConfig.version + "/devices/messages";
    }
}
