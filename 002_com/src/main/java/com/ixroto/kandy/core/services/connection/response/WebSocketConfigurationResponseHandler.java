/*
 * Turns a server JSON response into a MediaConfig holding web socket push settings. parseResponse2
 * rejects a null body and a body that parseKandyWebSocketConfiguration cannot turn into a
 * MediaConfig, reporting code 10501 to the listener when one is set. The static parser needs a
 * push_configuration object and reads its eight fields one at a time, so a bad field is logged and
 * skipped while the rest are still read.
 */
package com.ixroto.kandy.core.services.connection.response;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.BaseResponseHandler;
import com.ixroto.kandy.analytics.settings.MediaConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the retrieved response for the retrieval of the web socket configuration information
 */
public final class WebSocketConfigurationResponseHandler
		extends BaseResponseHandler {

	public WebSocketConfigurationResponseHandler(KandyBaseResponseListener listener) {
		super(listener);
	}

	@Override
	public final void parseResponse2(JSONObject data) {
		// A null body is reported with code 10501 and parsing stops; notifyFailure is called only
		// when a listener exists.
		if (null == data) {
			KandyLog.e("KandyWebSocketConfigurationResponseHandler", "parseResponse:  empty response");
			if (listener != null) {
				this.notifyFailure(10501, " empty response");
			}
			return;
		}
		// The parse result is used here only to decide whether to report a failure.
		MediaConfig kandyConnect = parseKandyWebSocketConfiguration(data);
		if (kandyConnect == null) {
			KandyLog.e("KandyWebSocketConfigurationResponseHandler", "parseResponse:  missing essential data in JSON response");
			if (listener != null) {
				this.notifyFailure(10501, " missing essential data in JSON response");
			}
		}
	}
	
	/**
	 * Parse the given JSON data and extracts the web socket configuration from it.
	 * 
	 * @param data - The given JSON data
	 * @return {@link MediaConfig} object which is built from the given data from the server, or null if the data is missing
	 */
	public static MediaConfig parseKandyWebSocketConfiguration(JSONObject data) {
		KandyLog.d("KandyWebSocketConfigurationResponseHandler", "parseKandyWebSocketConfiguration: data: " + data);
		if (null == data) {
			KandyLog.w("KandyWebSocketConfigurationResponseHandler", "parseKandyWebSocketConfiguration:  empty data");
			return null;
		}

		// The result is null in three cases: null data, no push_configuration key, or a value
		// under that key that is not a JSON object.
		if (!data.has("push_configuration")) {
			KandyLog.e("KandyWebSocketConfigurationResponseHandler", "parseResponse:  missing push_configuration in JSON response");
			return null;
		}
		
		JSONObject push_configuration;
		
		try{
			push_configuration = data.getJSONObject("push_configuration");
		}catch(JSONException e){
			KandyLog.e("KandyWebSocketConfigurationResponseHandler", "parseResponse:  missing push_configuration in JSON response");
			return null;
		}
		
		// From here on the result is never null; a field that is missing or has the wrong type
		// keeps MediaConfig's own default.
		MediaConfig media = new MediaConfig();
		
		try {
			media.setActive(push_configuration.getBoolean("is_enabled"));
		} catch (JSONException e) {
			KandyLog.w("KandyWebSocketConfigurationResponseHandler", "parseResponse:  " + e.getLocalizedMessage());
		}
		
		try {
			// data_server_url goes to the label and data_server_port to the priority.
			media.setLabel(push_configuration.getString("data_server_url"));
		} catch (JSONException e) {
			KandyLog.w("KandyWebSocketConfigurationResponseHandler", "parseResponse:  " + e.getLocalizedMessage());
		}
		
		try {
			media.setPriority(push_configuration.getInt("data_server_port"));
		} catch (JSONException e) {
			KandyLog.w("KandyWebSocketConfigurationResponseHandler", "parseResponse:  " + e.getLocalizedMessage());
		}
		
		try {
			// The keep-alive maximum and minimum go to timeout and retries, the reconnection
			// maximum and minimum to port and buffer size.
			media.setTimeout(push_configuration.getInt("keep_alive_interval_max"));
		} catch (JSONException e) {
			KandyLog.w("KandyWebSocketConfigurationResponseHandler", "parseResponse:  " + e.getLocalizedMessage());
		}
		
		try {
			media.setRetries(push_configuration.getInt("keep_alive_interval_min"));
		} catch (JSONException e) {
			KandyLog.w("KandyWebSocketConfigurationResponseHandler", "parseResponse:  " + e.getLocalizedMessage());
		}
		
		try {
			media.setPort(push_configuration.getInt("reconnection_interval_max"));
		} catch (JSONException e) {
			KandyLog.w("KandyWebSocketConfigurationResponseHandler", "parseResponse:  " + e.getLocalizedMessage());
		}
		
		try {
			media.setBufferSize(push_configuration.getInt("reconnection_interval_min"));
		} catch (JSONException e) {
			KandyLog.w("KandyWebSocketConfigurationResponseHandler", "parseResponse:  " + e.getLocalizedMessage());
		}
		
		try {
			media.setSecure(push_configuration.getBoolean("is_secure"));
		} catch (JSONException e) {
			KandyLog.w("KandyWebSocketConfigurationResponseHandler", "parseResponse:  " + e.getLocalizedMessage());
		}
		
		return media;
	}
}
