/*
 * Singleton that queries country dialing information and reports the device's location to the
 * server. getCountryInfo builds query params from a constant token and, when telephony supplies
 * one, the mobile country code. It then GETs the country codes path and passes the parsed area
 * code or failure to the listener, logging both. requestLocation checks each required location
 * field, then the user token and the session device id, and POSTs the params' JSON to the device
 * location path. It stops at the first failed check.
 */
package com.ixroto.kandy.services;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.IKandyAreaCode;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.RequestUtils.AccessTokenType;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.location.LocationServiceBase;
import com.ixroto.kandy.location.request.CountryInfoRequest;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.telephony.TelephonyHelper;

import org.json.JSONObject;

public class LocationService extends LocationServiceBase {
	
	private static final String logTag = LocationService.class.getSimpleName();
	
	private static LocationService instance = null;
	
	private LocationService(){
		super();
		
		KandyLog.d(logTag, "initialize " + logTag);
	}

	public static synchronized LocationService getInstance(){
		if( instance == null ){
			instance = new LocationService();
		}
		return instance;
	}
	

	/**
	 * @return The host url that will be used for Kandy requests
	 */
	public String getHostUrl() {
		return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
	}
	
    private String getLocationUrl(){
    	return KandyConfig.version+"/devices/location";
    }
    
    private String getCountryCodesUrl() {
		return KandyConfig.version+"/domains/countrycodes";
	}
    
    /**
     * get the country codes from backend
     */
    	public void getCountryInfo( final KandyCountryInfoResponseListener listener ){
		
    		KandyLog.d(logTag, "getCountryCode: listener: " + listener );
    		
		// The country codes request uses a fixed access token
    	final String accessToken = "YOUR_ACCESS_TOKEN";
    	// Missing access token error
    	if (accessToken == null) {
    		KandyLog.e(logTag, "getCountryCode:  invalid accessToken");
    		if (listener != null){
    			listener.onRequestFailed( 510, "invalid access token");
    		}
    		return;
    	}
    	
    	final QueryParams params = RequestUtils.createParams( accessToken );
    	// MCC is added only when telephony returns one; without it, the request still goes out
    	// with just the token params.
    	String mcc = TelephonyHelper.getInstance().getMobileCountryCode();
    	if (mcc != null) {
    	    params.add("MCC", mcc);
    	}
    	
    	// The inner listener adds logging around forwarding, so responses are logged even when the
    	// caller passes a null listener.
    	HttpRequestHelper.get(getHostUrl(), getCountryCodesUrl(), params, new CountryInfoRequest(new KandyCountryInfoResponseListener() {
			
			@Override
			public void onRequestSuccess(IKandyAreaCode response) {
			    KandyLog.d(logTag, "onRequestSuccess: response: " + response);
				if (listener != null) {
					listener.onRequestSuccess(response);
				}
			}

			@Override
			public void onRequestFailed(int responseCode, String err) {
			    KandyLog.e(logTag, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
				if (listener != null) {
					listener.onRequestFailed(responseCode, err);
				}
			}
		}));
   }
    
    /**
     * Field checks run before the token and device lookups, each failing with 511 and a message
     * naming the missing field. A missing token then yields 510 and a missing device id 501.
     */
    public void requestLocation(final KandyLocationParams reportLocReqData,
			final KandyResponseListener listener) {
		if (reportLocReqData == null) {
			KandyLog.e(logTag, "reportLocation:  invalid location parmas");
			if (listener != null) {
				listener.onRequestFailed(
						511,
						" invalid location parmas");
			}
			return;
		}
		// check the mandatory params exist
		if (reportLocReqData.getLocation() == null) {
			KandyLog.e(logTag, "reportLocation:  invalid location");
			if (listener != null) {
				listener.onRequestFailed(
						511,
						"invalid location");
			}
			return;
		}
		if (reportLocReqData.getLocationStatus() == null) {
			KandyLog.e(logTag, "reportLocation:  invalid location status");
			if (listener != null) {
				listener.onRequestFailed(
						511,
						"invalid location status");
			}
			return;
		}
		if (reportLocReqData.getCountryNameShort() == null) {
			KandyLog.e(logTag, "reportLocation:  invalid country name short");
			if (listener != null) {
				listener.onRequestFailed(
						511,
						"invalid country name short");
			}
			return;
		}
		if (reportLocReqData.getCountryNameLong() == null) {
			KandyLog.e(logTag, "reportLocation:  invalid country name long");
			if (listener != null) {
				listener.onRequestFailed(
						511,
						"invalid country name long");
			}
			return;
		}
		// Get the current access token for this request
		final String accessToken = RequestUtils.getAccessToken(AccessTokenType.USER);
		// Missing access token error
		if (accessToken == null) {
			KandyLog.e(logTag, "reportLocation:  invalid accessToken");
			if (listener != null) {
				listener.onRequestFailed(
						510,
						"invalid access token");
			}
			return;
		}
		final String deviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
		// Missing device id error
		if (deviceId == null) {
			KandyLog.e(logTag, "reportLocation:  invalid device ID");
			if (listener != null) {
				listener.onRequestFailed(
						501,
						"invalid device ID");
			}
			return;
		}
		
		final QueryParams params = RequestUtils.createParams(	accessToken);
		params.add("device_id", deviceId);
		
		// convert KandyLocationParams to JSONObject
		final JSONObject message = reportLocReqData.toJSON();
		
		HttpRequestHelper.post(getHostUrl(), getLocationUrl(), params, message, new ResponseHandler(listener));
	}
}
