/*
 * Sends HTTP DELETE, GET, POST and PUT requests on a background task and reports each outcome to a
 * RestResponseHandler. Each execute overload first checks the network. It then turns a RestRequest
 * into an Apache HttpUriRequest that carries its headers, plus a query string or JSON body, and
 * hands the request, its URL and the handler to a fresh RestTask. On the worker thread,
 * executeRequest replays that Apache request over HttpURLConnection or HttpsURLConnection, taking
 * the protocol and optional client certificate from Config, and either builds a RestResponse or
 * throws a MobileException. The task then passes the result through the shared ThreadDispatcher to
 * onFinish or onException. One shared instance is kept in a static field, which callers can
 * replace or clear.
 */
package com.ixroto.mobile.core.RestManager;

import android.os.AsyncTask;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Method Helper class for handling DELETE, GET, PUT and POST HTTP methods
 */
public class RestManager {

	/**
	 * Tag name of the class that used for logging
	 */
	private final String TAG = "RestManager";

	/**
	 * Manager Instance
	 */
	private static RestManager manager = null;

	/**
	 * ThreadDispatcher Instance
	 */
	private ThreadDispatcher threadDispatcher = new ThreadDispatcher();

	/**
	 * An instance can not be constructed using the dafault constructor.
	 * @see RestManager.getInstance()
	 */
	private RestManager() {

	}

	/**
	 * Constructs and returns an instance of itself. If there is already an instance, it returns the existing instance.
	 * This is a thread safe implementation.
	 * @return An instance of itself.
	 */
	public synchronized static RestManager getInstance() {
		// Lazy creation under the class lock, so concurrent first calls get one instance; it is
		// built here unless setInstance has already supplied one.
		if(manager == null) {
			manager = new RestManager();
		}

		return manager;
	}

	/**
	 * Replaces the shared instance without taking the getInstance lock. Any RestManager, including
	 * a subclass that overrides the protected builders, can be installed, and every later
	 * getInstance call returns it until reset.
	 */
	public static void setInstance(RestManager restManager) {
		manager = restManager;
	}

	/**
	 * Clears the shared instance so the next getInstance call builds a new default one.
	 */
	public static void reset() {
		manager = null;
	}

	/**
	 * Executes a DELETE request in an asynchronous fashion and invokes
	 * the passed RestResponseHandler callbacks to announce the outcome.
	 *
	 * @param restDeleteRequest An instance of a DELETE request.
	 * @param handler Response handler for the request
	 *
	 * @see RestManager.execute()
	 */
	public void execute(RestDeleteRequest restDeleteRequest, RestResponseHandler handler) throws Exception {
		// The check runs before any request object is built, so with no network the caller gets
		// MobileException 12 synchronously and the handler is never called.
		executeCheck();

		HttpDelete httpDeleteRequest = getHttpDeleteRequest(restDeleteRequest.getServiceUrl(), restDeleteRequest);
        // RestTask.executeInBackground casts these elements by index (request, URL, handler), so
        // every overload must keep this order.
        Object object[] = new Object[]{httpDeleteRequest, restDeleteRequest.getServiceUrl(), handler};
		LogManager.log(LogLevel.INFO, TAG, "execute(RestDeleteRequest restDeleteRequest, RestResponseHandler handler) :: Method invoked");
		// A new task is created per call, because an AsyncTask instance can be executed only once.
		getBackgroundProcessor().execute(object);
	}
	
	/**
	 * Executes a GET request in an asynchronous fashion and invokes
	 * the passed RestResponseHandler callbacks to announce the outcome.
	 *
	 * @param restGetRequest An instance of a GET request.
	 * @param handler Response handler for the request
	 *
	 * @see RestManager.execute()
	 */
	public void execute(RestGetRequest restGetRequest, RestResponseHandler handler) throws Exception {
		executeCheck();

		// The GET URL already has the encoded query string appended by getHttpGetRequest.
		HttpGet httpGetRequest = getHttpGetRequest(restGetRequest.getServiceUrl(), restGetRequest);
        Object object[] = new Object[]{httpGetRequest, restGetRequest.getServiceUrl(), handler};
		LogManager.log(LogLevel.INFO, TAG, "execute(RestGetRequest restGetRequest, RestResponseHandler handler) :: Method invoked");
		getBackgroundProcessor().execute(object);
	}

	/**
	 * Executes a POST request in an asynchronous fashion and invokes
	 * the passed RestResponseHandler callbacks to announce the outcome.
	 *
	 * @param restPostRequest An instance of a POST request.
	 * @param handler Response handler for the request
	 *
	 * @see RestManager.execute()
	 */
	public void execute(RestPostRequest restPostRequest, RestResponseHandler handler) throws Exception {
		executeCheck();

		HttpPost httpPostRequest = getHttpPostRequest(restPostRequest.getServiceUrl(), restPostRequest);
		
        JSONObject jsonObj = restPostRequest.getMessageBody();
        // A null body sends the request with no entity, so executeRequest writes nothing. The
        // default headers already carry Content-Type, so the list may hold that header twice.
        if (jsonObj != null) {
            httpPostRequest.addHeader("Content-Type", "application/json");
            // The JSON text is encoded as UTF-8; executeRequest turns this entity back into a
            // String before writing it.
            StringEntity stringEntity = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
            httpPostRequest.setEntity(stringEntity);
        }
        
        Object object[] = new Object[]{httpPostRequest, restPostRequest.getServiceUrl(), handler};
        LogManager.log(LogLevel.INFO, TAG, "execute(RestPostRequest restPostRequest, RestResponseHandler handler) :: Method invoked");
		getBackgroundProcessor().execute(object);
	}

	/**
	 * Executes a PUT request in an asynchronous fashion and invokes
	 * the passed RestResponseHandler callbacks to announce the outcome.
	 *
	 * @param restPutRequest An instance of a PUT request.
	 * @param handler Response handler for the request
	 *
	 * @see RestManager.execute()
	 */
	public void execute(RestPutRequest restPutRequest, RestResponseHandler handler) throws Exception {
		executeCheck();

		HttpPut httpPutRequest = getHttpPutRequest(restPutRequest.getServiceUrl(), restPutRequest);
		
        JSONObject jsonObj = restPutRequest.getMessageBody();
        // Body handling matches the POST overload: a null body sends the request with no entity.
        if (jsonObj != null) {
            httpPutRequest.addHeader("Content-Type", "application/json");
            StringEntity stringEntity = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
            httpPutRequest.setEntity(stringEntity);
        }
        
        Object Object[] = new Object[]{httpPutRequest, restPutRequest.getServiceUrl(), handler};
        LogManager.log(LogLevel.INFO, TAG, "execute(RestPutRequest restPutRequest, RestResponseHandler handler) :: Method invoked");
		getBackgroundProcessor().execute(Object);
	}
	
	/**
	 * Copies the RestRequest's headers onto the Apache request and returns the same object, so
	 * callers can cast it back to its concrete type.
	 */
	private HttpUriRequest addHeaderParameters(HttpUriRequest httpMethod, RestRequest restRequest) throws Exception {
        List<? extends NameValuePair> nameValuePairList = null;
        // Header pairs are copied in list order; addHeader keeps duplicates rather than replacing
        // them.
        nameValuePairList = restRequest.getMessageHeader().getMessageHeader();
        
		for (NameValuePair tmp : nameValuePairList) {
            httpMethod.addHeader(tmp.getName(), tmp.getValue());
        } 

		LogManager.log(LogLevel.INFO, TAG, "addHeaderParameters(HttpUriRequest request, RestRequest restRequest) :: Method invoked");
		return httpMethod ;
	}
	
	/**
	 * Builds the query string, including its leading "?", from the GET parameters in list order.
	 * With no parameters it returns "", so the URL is left unchanged.
	 */
	private String addGetParameters(RestGetRequest restGetRequest) throws Exception {
        List<? extends NameValuePair> httpParameters = null;
        httpParameters = restGetRequest.getHttpParameters().getParams();
        
        if (httpParameters.isEmpty()) {
            return "";
        }
        
        StringBuffer s = new StringBuffer();

        s.append("?");
        
        for (NameValuePair tmp : httpParameters) {
            // The "?" makes the length 1, so only the first pair gets no "&". Values are
            // URL-encoded as UTF-8 but names are appended as given; for a=1 and q="x y" the result
            // is "?a=1&q=x+y".
            s.append((((s.length() > 1) ? "&" : "") + tmp.getName()
                    + "=" + URLEncoder.encode(tmp.getValue(), "UTF-8")));
        }

		LogManager.log(LogLevel.INFO, TAG, "addGetParameters(RestGetRequest restGetRequest) :: Method invoked");
		return s.toString();
    }

	/**
	 * Performs the request synchronously on the calling thread and returns its code, body, reason
	 * phrase and headers. Failures become MobileException: code 7 for a malformed URL or an I/O
	 * error, 9 when the connection or TLS setup fails, and 12 or 14 when getInputStream fails
	 * after the request was sent.
	 */
	private RestResponse executeRequest(HttpUriRequest httpRequest, String serviceUrl)  throws MobileException {
		HttpURLConnection httpUrlConnection = null;
		SSLContext sslContext = null;

		RestResponse restResponse = new RestResponse();

		URL serverUrl = null;

		try {
			// Only the URI of the Apache request is reused here; the method, headers and entity
			// are copied onto the connection further down.
			serverUrl = httpRequest.getURI().toURL();
		} catch (MalformedURLException e) {
			throw new MobileException(7, e.getMessage());
		}
		
		try {
			// When Config.requestHttpProtocol is true, a plain connection is opened. Otherwise the
			// connection is cast to HttpsURLConnection, and a ClassCastException for a non-HTTPS
			// URL is reported as code 9 by the catch below.
			if(Config.requestHttpProtocol) {
				httpUrlConnection = (HttpURLConnection) serverUrl.openConnection();
			} else {
				if(Config.certificateValues != null) {
					// One keystore serves as both the client key store (unlocked with
					// KEY_PASSWORD) and the trust store, so the server certificate must chain to
					// an entry in that keystore.
					KeyStore trustStore = KeyStore.getInstance(Config.certificateValues.STORE_TYPE);
					trustStore.load(new FileInputStream(Config.certificateValues.KEY_STORE_FILE), Config.certificateValues.STORE_PASSWORD.toCharArray());
					KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
					kmf.init(trustStore,Config.certificateValues.KEY_PASSWORD.toCharArray());
					TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
					tmf.init(trustStore);
					sslContext = SSLContext.getInstance("TLS");
					// sslContext is built and applied only when certificateValues is set;
					// otherwise the connection keeps its default socket factory.
					sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				}
				
				httpUrlConnection = (HttpsURLConnection) serverUrl.openConnection();
				if(Config.certificateValues != null) {
					((HttpsURLConnection)httpUrlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
				}
			}
		}catch(Exception e) {
			// Releases a connection that was opened before a later step, such as the socket
			// factory setup, failed.
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
			throw new MobileException(9, e.getLocalizedMessage());
		}
		
	    String httpMethod = httpRequest.getMethod();
	    
	    Header[] headerList = httpRequest.getAllHeaders();
		
	    HttpPost post = null;
	    HttpPut put = null;
	    String requestContent = null;
	    Map<String, List<String>> headerFields = null;
	    
	    String responseBody = "";
	    
		try {
		    // Only POST and PUT enable output and carry a body; every other method is sent without
		    // one.
		    if(httpMethod.equals("POST")) {
		    	post = (HttpPost) httpRequest ;
		    	httpUrlConnection.setDoOutput(true);
		    	
		    	if (post.getEntity() != null) {
		    		// The entity is read into a String here so it can be written once the method,
		    		// timeout and headers are set, and logged if the call fails.
		    		requestContent = EntityUtils.toString(post.getEntity());
		    	}
		    } else if(httpMethod.equals("PUT")) {
		    	put = (HttpPut) httpRequest ;
		    	httpUrlConnection.setDoOutput(true);
		    	
		    	if (put.getEntity() != null) {
		    		requestContent = EntityUtils.toString(put.getEntity());
		    	}
		    }

		    // The method, timeout and headers must all be set before the body is written, because
		    // the connection cannot be reconfigured once it is connected.
		    httpUrlConnection.setRequestMethod(httpMethod);
		    
		    // Read timeout of 30000 ms, that is 30 seconds.
		    httpUrlConnection.setReadTimeout(30000);
		    
		    // setRequestProperty replaces any earlier value, so when a name repeats in the header
		    // list the last value wins.
		    for (Header tmp : headerList) {
		    	httpUrlConnection.setRequestProperty(tmp.getName(), tmp.getValue());
			}
		    
		    // Getting the output stream connects, so the write must come after the settings above
		    // and before getInputStream.
		    if(requestContent  != null) {
		    	writeOutputStreamAndFlush(httpUrlConnection, requestContent);
		    }

			InputStream inputStream;
			
			try {
				// getInputStream throws IOException for HTTP error statuses (400 and up) as well
				// as for network failures; the catch below turns both into a MobileException.
				inputStream = httpUrlConnection.getInputStream();
			} catch (IOException e) {
				
				LogManager.log(LogLevel.WARNING, TAG, "input stream can not be accessed : " + e.getLocalizedMessage() + " Error code : " + httpUrlConnection.getResponseCode());
			
				LogManager.log(LogLevel.TRACE, TAG, "Errpr Debug : ");
				
				LogManager.log(LogLevel.TRACE, TAG, "  -> Headers");
				for (Header tmp : headerList) {
					// credentials are masked so they do not end up in the log
					String headerValue = "Authorization".equalsIgnoreCase(tmp.getName()) ? "****" : tmp.getValue();
					LogManager.log(LogLevel.TRACE, TAG, "      " + tmp.getName() + " = " + headerValue);
				}
				
				LogManager.log(LogLevel.TRACE, TAG, "  -> Body");
				LogManager.log(LogLevel.TRACE, TAG, "      " + requestContent);
			
				LogManager.log(LogLevel.TRACE, TAG, "  -> Error Code : " + httpUrlConnection.getResponseCode());
				
				// getErrorStream can return null, for example when there is no error body, so the
				// response body falls back to "".
				InputStream errorStream = httpUrlConnection.getErrorStream();
				responseBody = (errorStream != null) ? convertStreamToString(errorStream) : "";
				LogManager.log(LogLevel.TRACE, TAG, "  -> Resp Body : " + responseBody);
				
				// The default error is code 12 with the exception message and the server body; the
				// JSON checks below may replace it or add a retry delay.
				MobileException exc =  new MobileException(12, e.getLocalizedMessage() + " - Error : " + responseBody);
				
				try {
					// Any JSONException, such as a non-JSON body, a missing subscribeResponse or a
					// missing statusCode, is ignored. It leaves the current exception as it is and
					// skips the retryAfter check.
					JSONObject subscribeRespObj = (new JSONObject(responseBody)).getJSONObject("subscribeResponse");
					if (subscribeRespObj.getInt("statusCode") == 51) {
						// A statusCode of 51 swaps in code 14, which carries only the exception
						// message and not the server body.
						exc =  new MobileException(14, e.getMessage());
					}
					if (subscribeRespObj.has("retryAfter")) {
						// retryAfter is copied onto whichever exception was chosen above, so the
						// handler can read it from the exception.
						exc.retryAfter = subscribeRespObj.getInt("retryAfter");
					}
				} catch (JSONException exp) {
				}
				
				// The connection is closed before throwing. The outer catch handles only
				// IOException, so this MobileException goes straight to the caller.
				httpUrlConnection.disconnect();
				throw exc;
			}
			
			// convertStreamToString reads to the end and closes the stream before disconnect runs.
			responseBody = convertStreamToString(inputStream);
			httpUrlConnection.disconnect();
			
			restResponse.setResponseCode(httpUrlConnection.getResponseCode());
			restResponse.setResponseBody(responseBody);
	    	
	    	RestHeader responseHeader = new RestHeader();
	    	headerFields = httpUrlConnection.getHeaderFields();
	    	
	    	Set<String> keySet = headerFields.keySet();
	    	Iterator<String> keys = keySet.iterator();
	    	
	    	// the value of the first key is taken as the reason phrase
	    	restResponse.setReasonPhrase(headerFields.get(keys.next()).get(0));
	    	// Only the first value of each remaining header is stored; any further values for the
	    	// same name are dropped.
	    	while (keys.hasNext()) {
		    	String key = keys.next();
	    		responseHeader.addHeaderItem(key, headerFields.get(key).get(0));
			}
			
	    	restResponse.setResponseHeader(responseHeader);
		} catch (IOException e) {
			
			// I/O failures after the connection is open, such as writing the body or reading the
			// response, become code 7.
			httpUrlConnection.disconnect();
	    	throw new MobileException(7, e.getLocalizedMessage());
	    }

	    return restResponse;
	}

	/**
	 * Reads the whole stream line by line, decoding with the platform default charset, and closes
	 * it in every case. Each line gets "\n" appended, so a non-empty result ends in a newline and
	 * "\r\n" endings become "\n". A read error is logged, and the text read so far is returned
	 * rather than thrown.
	 */
	private String convertStreamToString(InputStream inputStream) {

		LogManager.log(LogLevel.INFO, TAG, "convertStreamToString(InputStream inputStream) :: Method invoked");
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		
		try {
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}
		} catch (Exception e) {
			LogManager.log(LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream) :: IOException : " + e.getLocalizedMessage());
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				LogManager.log(LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream) :: IOException : " + e.getLocalizedMessage());
			}
		}
			
		return stringBuilder.toString();
	}

	/**
	 * Constructs a DELETE request from the passed parameters.
	 *
	 * @param serviceUrl Destination URI. 
	 * @param restDeleteRequest DELETE request.
	 *
	 */
	protected HttpDelete getHttpDeleteRequest(String serviceUrl, RestDeleteRequest restDeleteRequest) throws Exception {
		// The DELETE carries only the request's headers and no body.
		return (HttpDelete) addHeaderParameters(new HttpDelete(serviceUrl), restDeleteRequest);
	}
	
	/**
	 * Constructs a GET request from the passed parameters.
	 *
	 * @param serviceUrl Destination URI. 
	 * @param restGetRequest GET request.
	 *
	 */
	protected HttpGet getHttpGetRequest(String serviceUrl, RestGetRequest restGetRequest) throws Exception {
		// The query string is appended before the Apache request parses the URL, so its URI
		// already holds the encoded parameters.
		return (HttpGet) addHeaderParameters(new HttpGet(serviceUrl + addGetParameters(restGetRequest)), restGetRequest);
	}

	/**
	 * Constructs a PUT request from the passed parameters.
	 *
	 * @param serviceUrl Destination URI. 
	 * @param restPutRequest PUT request.
	 *
	 */
	protected HttpPut getHttpPutRequest(String serviceUrl, RestPutRequest restPutRequest) throws Exception {
		return (HttpPut) addHeaderParameters(new HttpPut(serviceUrl), restPutRequest);
	}

	/**
	 * Constructs a POST request from the passed parameters.
	 *
	 * @param serviceUrl Destination URI. 
	 * @param restPostRequest POST request.
	 *
	 */
	protected HttpPost getHttpPostRequest(String serviceUrl, RestPostRequest restPostRequest) throws Exception {
		// Only the URL and headers are set here; execute adds the JSON entity afterwards.
		return (HttpPost) addHeaderParameters(new HttpPost(serviceUrl), restPostRequest);
	}

	/**
	 * Creates an asynchronous task that will carry out the REST request in the background.
	 * This implementation simply allocates an AsyncTask object.
	 *
	 * @return An instance of some subclass of an AsyncTask object
	 */
	protected RestTask getBackgroundProcessor() {
		// Protected so a subclass can return a different RestTask; each execute call invokes it
		// once.
		return new RestTask();
	}

	/**
	 * Carries one request's outcome from the worker thread to dispatchResult: either a response or
	 * an exception, and dispatchResult checks the exception first.
	 */
	class ExecutionResult {
		
		private RestResponse response;
		private Exception exception;

		public RestResponse getResponse() {
			return response;
		}
		public void setResponse(RestResponse response) {
			this.response = response;
		}
		public Exception getException() {
			return exception;
		}
		public void setException(Exception exception) {
			this.exception = exception;
		}
	}
	
	/**
	 * Runs one request per instance. doInBackground performs it on a worker thread, onPostExecute
	 * receives the result on the main thread, and dispatchResult forwards it to the handler
	 * through the ThreadDispatcher.
	 */
	class RestTask extends AsyncTask <Object, Void, ExecutionResult> {

		/**
		 * Set in executeInBackground because onPostExecute receives only the result, and read
		 * later by the dispatched Runnable.
		 */
		RestResponseHandler handler;
				
		/**
		 * Kept apart from doInBackground so the work can also be called directly. Only
		 * MobileException is caught, so any other exception escapes.
		 */
		protected ExecutionResult executeInBackground(Object... params) {

			HttpUriRequest httpMethod = (HttpUriRequest) params[0];
            String serviceURI = (String)(params[1]);

            this.handler = (RestResponseHandler) params[2];

            RestResponse restResponse = null;
			
			ExecutionResult executionResult = new ExecutionResult();
			
			try {
				// executeRequest opens the URL taken from the request's URI; serviceURI is passed
				// along with it.
				restResponse = executeRequest(httpMethod, serviceURI);
                executionResult.setResponse(restResponse);
			} catch (MobileException e) {
				LogManager.log(LogLevel.ERROR, TAG, "doInBackground(Object... params) :: Exception : " + e.getLocalizedMessage());
                executionResult.setException(e);
			}

            LogManager.log(LogLevel.INFO, TAG, "doInBackground(Object... params) :: Background process was successfull");
            return executionResult;
		}

		@Override
		protected ExecutionResult doInBackground(Object... params) {
			return this.executeInBackground(params);
		}

		@Override
		protected void onPostExecute(final ExecutionResult result) {
			this.dispatchResult(result);
		}

		protected void dispatchResult(final ExecutionResult result) {

			Runnable task = new Runnable() {
				@Override
				public void run() {

					LogManager.log(LogLevel.INFO, TAG, "onPostExecute(RestResponse response)");
					if (result.getException() != null) {
                        // Exactly one callback runs per request: onException when an exception was
                        // recorded, otherwise onFinish with the response.
                        handler.onException(result.getException());
                    }
					else {
                        handler.onFinish(result.getResponse());
                    }
				}
			};

			// The callback runs wherever ThreadDispatcher runs the task, not directly inside
			// onPostExecute.
			threadDispatcher.dispatchTask(task);
		}
	}
	
	/**
	 * Getting the output stream connects, so all request settings must already be in place. The
	 * body is encoded with the platform default charset, and the stream is closed after flushing.
	 */
	private void writeOutputStreamAndFlush(HttpURLConnection outputStream, String messageBody) throws IOException {
		OutputStream os = outputStream.getOutputStream();
		os.write(messageBody.getBytes());
		os.flush();
		os.close();
	}
	
	/**
	 * Protected so a subclass can change the network check; it throws MobileException 12 when
	 * NetworkUtility reports no network.
	 */
	protected void executeCheck() throws Exception {
		if (!NetworkUtility.getInstance().isNetworkAvailable()) {
			throw new MobileException(12, "network is not available");
		}
	}
}
