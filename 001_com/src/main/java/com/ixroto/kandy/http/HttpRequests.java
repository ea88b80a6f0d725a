/*
 * Sends HTTP requests and turns each outcome into a call on a ResponseHandler. post, get, put and
 * delete run untracked on the master pool, upload and download run through the master pool's UUID
 * tracking so cancel can stop them, and executeAsync picks a pool by priority. Each task ends in
 * doExecute, which checks for an access token, appends the query string, builds the request with
 * createRequest and runs it on the worker thread. It then maps the status code and JSON body to
 * parseResponse or handleFailure, and some codes also notify the access module.
 */
package com.ixroto.kandy.http;

import android.text.TextUtils;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.api.utils.KandyTransferDataCanceledException;
import com.ixroto.kandy.base.ErrorCode;
import com.ixroto.kandy.base.FileDownloadHandler;
import com.ixroto.kandy.base.ResponseHandler;
import com.ixroto.kandy.base.UploadHandler;
import com.ixroto.kandy.network.HttpConstants.HttpMethod;
import com.ixroto.kandy.core.KandyCore;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequests {

	private static final String TAG = HttpRequests.class.getSimpleName();
	
	/**
	 * A non-null body sets the JSON accept and content-type headers; a non-null file becomes the
	 * request body, and handler must then be an UploadHandler, whose listener is passed to that
	 * body.
	 */
	private final static HttpClientWrapper createRequest(HttpMethod httpMethod, String baseUrl, String requestPath, JSONObject bodyData, File file, ResponseHandler handler){
		HttpClientWrapper httpClient = new HttpRequest(baseUrl, requestPath);
		httpClient.setMethod(httpMethod);
	
		if(bodyData != null){
			httpClient.addHeader("accept", "application/json");
			httpClient.addHeader("Content-Type", "application/json");
			httpClient.setBody(bodyData.toString());
		}
		
		if(file != null){
			RequestBody mpEntity = new RequestBody(file, ((UploadHandler)handler).getListener());
			httpClient.setRequestBody(mpEntity);
		}
		
		return httpClient;
	}
	
	public final static void execute(HttpMethod httpMethod, String baseUrl, String requestPath, QueryParams params, JSONObject bodyData, ResponseHandler handler){
		doExecute(httpMethod, baseUrl, requestPath, params, bodyData, null, handler, true);
	}

	/**
	 * Runs synchronously on the caller's thread and reports every outcome through handler; once
	 * the token check passes, handler must be non-null because the later failure paths call it
	 * without checking.
	 */
	private final static void doExecute(HttpMethod httpMethod, String baseUrl, String requestPath, QueryParams params, JSONObject bodyData, File file, ResponseHandler handler, boolean withToken){

		// Millisecond timestamp used only to pair this request's log lines with its response; two
		// requests started in the same millisecond share it.
		long requestId = System.currentTimeMillis();

		// A null params object, or a key parameter that is absent or empty, fails with 510 before
		// any network work.
		if(!hasAccessToken(params)){
			String responseReason = "invalid access token";
			KandyLog.e(TAG, "execute:  error:" + responseReason);
			if (handler != null) {
				// error
				handler.handleFailure(510,
						responseReason);
			}
			return;
		}

		// This adds to the caller's QueryParams object, so the pair stays in it after the call.
		params.add("client_timestamp", System.currentTimeMillis()+"");
		// the query string carries the access token, so only the path is logged
		KandyLog.d(TAG, "requestId: " + requestId + " execute: method: " + httpMethod + " URL: " + baseUrl + "/" + requestPath + " body: "
				+ bodyData);
		// Example: path users with params key=abc and client_timestamp=1 becomes
		// users?key=abc&client_timestamp=1.
		requestPath = requestPath + "?" + params.encode();
		
		if(baseUrl == null || requestPath == null){
			String responseReason = "failed to send request cause missing URL";
			KandyLog.e(TAG, "execute:  error:" + responseReason);
			if (handler != null) {
				// error
				handler.handleFailure(501,
						responseReason);
			}
			
			return;
		}

		HttpClientWrapper httpClient = createRequest(httpMethod, baseUrl, requestPath, bodyData, file, handler);
		
		int responseCode;
		String responseReason;
		String responseData = null;
		JSONObject response;
		try {
			httpClient.execute();
			responseCode = httpClient.getResponseCode();
			responseReason = httpClient.getResponseMessage();
			responseData = httpClient.getResponseData();
			KandyLog.d(TAG, "requestId: " + requestId + " execute: " + " responseCode: " + responseCode
					+ " responseReason: " + responseReason + " responseBody: " + responseData);
			
			// Only 200 counts as transport success; the outcome then depends on the JSON status
			// field, not on the HTTP code.
			if(responseCode == 200){
				
				// A streamed response skips JSON parsing and goes to the handler with its content
				// length, so the handler must then be a FileDownloadHandler.
				if (httpClient.isStreamed()) {
					 FileDownloadHandler fileHandler =  (FileDownloadHandler) handler;
					 fileHandler.writeStream(httpClient.getResponseStream(), httpClient.getContentLength());
				}
				else {
				if (responseData != null) {
					 	// Stays 501 if parsing fails before the status field is read, so a body of
					 	// abc reports 501 with a message that starts with a space.
					 	int status = 501;
					 	String message = "";
					 	
			            try {
			            	response = new JSONObject(responseData);
			            	status = response.getInt("status");
			            	
			            	if(response.has("message"))
				            	message =  response.getString("message");

			            	//Success
			            	if (status == ErrorCode.OK.getCode()) {

			            		// Stays null when the body has no result field, so parseResponse
			            		// must accept null.
			            		JSONObject result = null;

			            		if(response.has("result")) {
									result = response.getJSONObject("result");
								}

			            		handler.parseResponse(result);
			            	}
			            	//Failed
			            	else {
			            		// An application-level failure passes the body's status, not the
			            		// HTTP code, together with the message field or an empty string.
			            		handler.handleFailure(status, message);
			            	}

			            } catch (JSONException e) {
			            	KandyLog.e(TAG, "execute:  " + e.getLocalizedMessage(), e);
			            	handler.handleFailure(status, message + " " + e.getLocalizedMessage());
			            }
			            
			      }else {
			        	// A 200 with no body is reported as 501.
			        	String reason = "empty json on response: " + responseCode + " responseData:" + responseData;
			        	//error
			            handler.handleFailure(501, reason);
			      }
				}
			}
            else if(responseCode == 403){
	        	// 403, 419 and 426 follow one pattern: a null body becomes an empty string, the
	        	// access module, which must implement KandyConnectServiceNotificationListener, is
	        	// notified first, and then the handler gets the HTTP code and reason.
	        	if(responseData == null)
	        		responseData = "";

	        	((KandyConnectServiceNotificationListener)KandyCore.getInstance().getModules().getAccessModule()).onInvalidUser(responseData);
	        	handler.handleFailure(responseCode, responseReason);
	        }
	        else if(responseCode == 419){
	        	if(responseData == null)
	        		responseData = "";
	        	
	        	((KandyConnectServiceNotificationListener)KandyCore.getInstance().getModules().getAccessModule()).onSessionExpired(responseData);
	        	handler.handleFailure(responseCode, responseReason);
	        }
	        else if(responseCode == 426){
	        	if(responseData == null)
	        		responseData = "";

				KandyConnectServiceNotificationListener listener = (KandyConnectServiceNotificationListener)KandyCore.getInstance().getModules().getAccessModule();
				listener.onSDKNotSupported(responseData);
	        	handler.handleFailure(responseCode, responseReason);
	        }
			else if(responseCode == 6410){
				((KandyConnectServiceNotificationListener)KandyCore.getInstance().getModules().getAccessModule()).onCertificateError(responseReason);
				// For 6410 the access module receives the reason text, not the body, before the
				// handler gets the same code and reason.
				handler.handleFailure(responseCode, responseReason);
			}
            else {
                // Any other code: a JSON body goes to the three-argument handleFailure, a non-JSON
                // body is reported as 501 with the code and body in the reason, and a null body
                // passes the HTTP code and reason.
                if(responseData != null){
					try {
						response = new JSONObject(responseData);
						handler.handleFailure(responseCode, responseReason, response);
					} catch (JSONException e) {
						String reason = "failed create json from response:" + responseCode + " responseData:" + responseData;
						KandyLog.w(TAG, "execute:  " + e.getLocalizedMessage() + " responseReason:" + reason, e);
						//error
						handler.handleFailure(501, reason);
						return;
					}
                }
                else {
                	handler.handleFailure(responseCode, responseReason);
                }
            }
			
		} catch (IllegalArgumentException e){
			// IllegalArgumentException and a cancelled transfer both report 501 with the exception
			// text; any other IOException reports 1408.
			KandyLog.e(TAG, "execute: IllegalArgumentException: " + e.getLocalizedMessage(), e);
			handler.handleFailure(501,
					"http execution failed " + e.getLocalizedMessage());
		} catch (KandyTransferDataCanceledException e) {
			KandyLog.e(TAG, "excecute: KandyTransferDataCanceledException: " + e.getLocalizedMessage(), e);
			handler.handleFailure(501,
					"http execution failed " + e.getLocalizedMessage());
		} catch (IOException e) {
			KandyLog.e(TAG, "excecute: IOException: " + e.getLocalizedMessage(), e);
			handler.handleFailure(1408, e.getLocalizedMessage());
		}
	}

	/**
	 * Only the key parameter is checked, and only for being present and non-empty; its value is
	 * not validated here.
	 */
	private static boolean hasAccessToken(QueryParams params) {
		if(params == null){
			return false;
		}

		return !TextUtils.isEmpty(params.getParam("key"));
	}
	
	public final static void post(final String baseUrl, final String requestPath, final QueryParams params, final JSONObject bodyData, final ResponseHandler handler){	
		// Fire-and-forget on the master pool's raw executor: no UUID is tracked, so cancel cannot
		// stop this request.
		MasterExecutor.getInstance().getExecutor().execute(new Runnable(){

			@Override
			public void run() {
				execute(HttpMethod.POST, baseUrl, requestPath, params, bodyData, handler);
			}
			
		});
	}

    public final static void upload(final UUID mid, final String baseUrl, final String requestPath, final QueryParams params, final JSONObject bodyData,
			final File file, final ResponseHandler handler){
	    // Tracked under mid on the master pool, so cancel can interrupt the upload; handler must
	    // be an UploadHandler because a file is passed.
	    MasterExecutor.getInstance().execute(mid, new Runnable(){
		    
        	@Override
    		public void run() {
        		doExecute(HttpMethod.POST, baseUrl, requestPath, params, bodyData, file, handler, true);
    		}
        	
    	});
    }

	public final static void get(final String baseUrl, final String requestPath, final QueryParams params, final JSONObject bodyData, final ResponseHandler handler){	
		MasterExecutor.getInstance().getExecutor().execute(new Runnable(){

			@Override
			public void run() {
				execute(HttpMethod.GET, baseUrl, requestPath, params, bodyData, handler);
			}
			
		});
	}
	
	public final static void download(final UUID mid, final String baseUrl, final String requestPath, final QueryParams params, final JSONObject bodyData, final ResponseHandler handler) {
	     KandyLog.d(TAG, "HttpRequestMasterExecutor.getInstance().download(): uuid: " + mid); 
	     // Unlike get, this is tracked under mid so it can be cancelled; handler must be a
	     // FileDownloadHandler if the response is streamed.
	     MasterExecutor.getInstance().execute(mid, new Runnable() {
                @Override
                public void run() {
                    execute(HttpMethod.GET, baseUrl, requestPath, params, bodyData, handler);
                }
	        });
	}
	
	public final static void put(final String baseUrl, final String requestPath, final QueryParams params, final JSONObject bodyData, final ResponseHandler handler){	
		MasterExecutor.getInstance().getExecutor().execute(new Runnable(){

			@Override
			public void run() {
				execute(HttpMethod.PUT, baseUrl, requestPath, params, bodyData, handler);
			}
			
		});
	}
	
	public final static void delete(final String baseUrl, final String requestPath, final QueryParams params, final JSONObject bodyData, final ResponseHandler handler){	
		MasterExecutor.getInstance().getExecutor().execute(new Runnable(){

			@Override
			public void run() {
				execute(HttpMethod.DELETE, baseUrl, requestPath, params, bodyData, handler);
			}
			
		});
	}
	
	/**
	 * Only affects tasks started through upload or download; other requests have no UUID entry, so
	 * the listener gets failure code 70000.
	 */
	public final static void cancel(UUID uuid, KandyResponseCancelListener listener){
		MasterExecutor.getInstance().cancel(uuid, listener);
	}
	
	public final static void executeAsync(CancelableExecutor.Priority priority,final HttpMethod httpMethod, final String baseUrl, final String path, final QueryParams params,
			final JSONObject jsonObject, final ResponseHandler handler) {

		// A null priority throws from the switch in ExecutorSelector before anything is queued.
		ExecutorService selectedExecutor = ExecutorSelector.select(priority);
		switch(httpMethod) {
		case DELETE:
			selectedExecutor.execute(new Runnable(){
				@Override
				public void run() {
					execute(HttpMethod.DELETE, baseUrl, path, params, jsonObject, handler);
				}	
			});
			break;
		case GET:
			selectedExecutor.execute(new Runnable(){
				@Override
				public void run() {
					execute(HttpMethod.GET, baseUrl, path, params, jsonObject, handler);
				}	
			});

			break;
		case POST:
			selectedExecutor.execute(new Runnable(){
				@Override
				public void run() {
					execute(HttpMethod.POST, baseUrl, path, params, jsonObject, handler);
				}	
			});

			break;
		case PUT:
			selectedExecutor.execute(new Runnable(){
				@Override
				public void run() {
					execute(HttpMethod.PUT, baseUrl, path, params, jsonObject, handler);
				}	
			});

			break;
		
		// Any other method only logs a warning, so the handler is never called for it.
		default:
			KandyLog.w(TAG, "executeAsync:  UnKnown method type");
			break;
		}
	}
}
