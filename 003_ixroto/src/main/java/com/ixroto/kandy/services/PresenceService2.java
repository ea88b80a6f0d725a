/*
 * Singleton that asks the server for the last-seen presence of a list of users. getPresenceList
 * checks the list and the user token, then adds a client timestamp and the users' URIs as a JSON
 * array string. It issues a GET whose reply PresenceResponseHandler parses for the listener.
 */
package com.ixroto.kandy.services;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.RequestUtils.AccessTokenType;
import com.ixroto.kandy.presence.PresenceListenerBase;
import com.ixroto.kandy.presence.response.PresenceResponseHandler;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.http.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresenceService2 extends PresenceListenerBase{
	
	private static final String logTag = PresenceService2.class.getSimpleName();
	
	private static PresenceService2 instance = null;

	public static PresenceService2 getInstance(){
		if( instance == null ){
			instance = new PresenceService2();
		}
		
		return instance;
	}
	
	/**
	 * Gets the last seen presence of specified user(s)
	 * @param records
	 * @param listener
	 */
	public void getPresenceList(ArrayList<KandyRecord> records, final KandyPresenceResponseListener listener){
		
		// A null list fails with 50000; an empty list is not rejected and sends users as [].
		if(records == null){
			if(listener != null)
				listener.onRequestFailed(50000, "Parameter - records is null");
				
			return;
		}
		
		//Get current access token for this request
		String accessToken = RequestUtils.getAccessToken( AccessTokenType.USER);
		
		//Check if access token is not null
		if(accessToken == null){
			KandyLog.e(logTag, "retrievePresence:  invalid accessToken");
			if(listener != null){
				listener.onRequestFailed(510, "Invalid access token");
			}
			
            return;
		}
		
		//RequestParams
		QueryParams params = RequestUtils.createParams(accessToken);
		
		//Add client timestamp
		String timeStamp = Long.toString(System.currentTimeMillis());
		params.add("client_timestamp", timeStamp);
		
		//list of records
		JSONArray userUris = new JSONArray();
		
		// Example: records with URIs a and b give users=["a","b"].
		for (int i = 0; i < records.size(); i++) {
			userUris.put(records.get(i).getUri());
		}
		params.add("users", userUris.toString());
		
		//Send request
		postPresence(getHostUrl(), getLastSeenUrl(), params, null, listener);		
		
	}
	
	/**
	 * Sends the presence request
	 * @param baseUrl
	 * @param relativeUrl
	 * @param params
	 * @param presenceUpdate
	 * @param listener
	 */
	private void postPresence(String baseUrl, String relativeUrl, QueryParams params, JSONObject presenceUpdate, final KandyPresenceResponseListener listener) {
		// Issues an HTTP GET carrying only the query params; PresenceResponseHandler gives the
		// parsed presence or the failure to the listener.
		HttpRequestHelper.get(baseUrl, relativeUrl, params, new PresenceResponseHandler(listener));
	}
    
//***************************************** Auxiliary Methods  ****************************************************//
	
	   public String getHostUrl() {
	       return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
	   }
	   
	   /**
	    * Path relative to getHostUrl, prefixed with KandyConfig.version.
	    */
	   public String getLastSeenUrl(){
	       return KandyConfig.version + "/users/presence/last_seen";
	   }

}
