/*
 * Builds Apache HttpClient request objects from the package's REST request types, then sends them
 * with HttpURLConnection or HttpsURLConnection on an AsyncTask and passes the outcome to a
 * RestResponseHandler. Each execute overload first checks that the network is available. It then
 * builds the method-specific request with its headers, adding a JSON body for POST and PUT, and
 * packs the request, service URL and handler into an Object array whose order the task relies on.
 * In the background, executeRequest copies the method, headers and body onto the connection, reads
 * the response or error stream into a RestResponse, and wraps failures as MobileException. On
 * completion the task sends the result or exception through the ThreadDispatcher to the handler's
 * parseRestResponse or parseException; one shared instance lives in a static field that
 * setInstance and reset can replace or clear.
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
import org.json.JSONObject;

/**
 * This class manages rest request and rest response routines.
 *
 */
public class RestManager {
	private final String TAG = "RestManager";
	/**
	 * Shared instance created lazily by getInstance; setInstance and reset write it without taking
	 * the lock that getInstance holds.
	 */
	private static RestManager manager;
	/**
	 * Shared by all tasks this manager creates, which use it to run the handler callback after a
	 * request completes.
	 */
	private ThreadDispatcher threadDispatcher = new ThreadDispatcher();

	/**
	 * Private, so outside code obtains the shared instance through getInstance.
	 */
	private RestManager() {

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; after reset stores
	 * null, the next call builds a fresh one.
	 */
	public synchronized static RestManager getInstance() {
		if (manager == null) {
			manager = new RestManager();
		}
		return manager;
	}

	/**
	 * Replaces the instance that getInstance returns; passing null behaves like reset.
	 */
	public static void setInstance(final RestManager restManager) {
		manager = restManager;
	}

	/**
	 * Clears the shared instance so that the next getInstance call creates a new manager.
	 */
	public static void reset() {
		manager = null;
	}

	/**
	 * Throws before anything is queued if the network check fails; otherwise it returns at once
	 * while the request runs in the background, and the result arrives only through the handler.
	 */
	public void execute(final RestDeleteRequest restDeleteRequest, final RestResponseHandler handler) throws Exception {
		executeCheck();
		HttpDelete httpDeleteRequest = getHttpDeleteRequest(restDeleteRequest.getServiceUrl(), restDeleteRequest);
		// Order matters: runRequest reads index 0 as the request, index 1 as the URL and index 2
		// as the handler.
		Object[] params = { httpDeleteRequest, restDeleteRequest.getServiceUrl(), handler };
		LogManager.log(LogLevel.INFO, TAG, "execute(RestDeleteRequest restDeleteRequest, RestResponseHandler handler) :: Method invoked");
		// A new task is used for each call, because an AsyncTask instance can be executed only
		// once.
		getBackgroundProcessor().execute(params);
	}

	/**
	 * GET variant; getHttpGetRequest has already appended the request's query parameters to the
	 * URL.
	 */
	public void execute(final RestGetRequest restGetRequest, final RestResponseHandler handler) throws Exception {
		executeCheck();
		HttpGet httpGetRequest = getHttpGetRequest(restGetRequest.getServiceUrl(), restGetRequest);
		Object[] params = { httpGetRequest, restGetRequest.getServiceUrl(), handler };
		LogManager.log(LogLevel.INFO, TAG, "execute(RestGetRequest restGetRequest, RestResponseHandler handler) :: Method invoked");
		getBackgroundProcessor().execute(params);
	}

	/**
	 * The JSON Content-Type and the UTF-8 body are added only when a message body exists; with a
	 * null body the POST is sent with its headers alone.
	 */
	public void execute(final RestPostRequest restPostRequest, final RestResponseHandler handler) throws Exception {
		executeCheck();
		HttpPost httpPostRequest = getHttpPostRequest(restPostRequest.getServiceUrl(), restPostRequest);
		JSONObject messageBody = restPostRequest.getMessageBody();
		if (messageBody != null) {
			httpPostRequest.addHeader(HTTP.CONTENT_TYPE, "application/json");
			httpPostRequest.setEntity(new StringEntity(messageBody.toString(), HTTP.UTF_8));
		}
		Object[] params = { httpPostRequest, restPostRequest.getServiceUrl(), handler };
		LogManager.log(LogLevel.INFO, TAG, "execute(RestPostRequest restPostRequest, RestResponseHandler handler) :: Method invoked");
		getBackgroundProcessor().execute(params);
	}

	/**
	 * Like the POST variant, but it also stores the serialized body on the handler so that
	 * parseRestResponse can include it in the log line for a failing status code.
	 */
	public void execute(final RestPutRequest restPutRequest, final RestResponseHandler handler) throws Exception {
		executeCheck();
		HttpPut httpPutRequest = getHttpPutRequest(restPutRequest.getServiceUrl(), restPutRequest);
		JSONObject messageBody = restPutRequest.getMessageBody();
		if (messageBody != null) {
			httpPutRequest.addHeader(HTTP.CONTENT_TYPE, "application/json");
			httpPutRequest.setEntity(new StringEntity(messageBody.toString(), HTTP.UTF_8));
			handler.requestBody = messageBody.toString();
		}
		Object[] params = { httpPutRequest, restPutRequest.getServiceUrl(), handler };
		LogManager.log(LogLevel.INFO, TAG, "execute(RestPutRequest restPutRequest, RestResponseHandler handler) :: Method invoked");
		getBackgroundProcessor().execute(params);
	}

	/**
	 * This method adds header parameters to REST requests.
	 *
	 * @param httpUriRequest
	 * @param restRequest
	 * @return
	 * @throws Exception
	 */
	private HttpUriRequest addHeaderParameters(final HttpUriRequest httpUriRequest, final RestRequest restRequest) throws Exception {
		// Iterate over all header parameters
		for (NameValuePair pair : restRequest.getMessageHeader().getMessageHeader()) {
			// add parameter to request
			httpUriRequest.addHeader(pair.getName(), pair.getValue());
		}
		// Returns the same object it received, so callers can cast it back to the concrete request
		// type.
		return httpUriRequest;
	}

	/**
	 * This method injects query items from RestGetRequest as GET parameters.
	 *
	 * @return
	 *
	 * @throws Exception
	 */
	@SuppressWarnings("null")
	private String addGetParameters(final RestGetRequest restGetRequest) throws Exception {
		// Get list of parameters from RestGetRequest
		List<NameValuePair> parameters = restGetRequest.getHttpParameters().getParams();
		// If parameter list is empty return empty String
		if (parameters.isEmpty()) {
			// For an empty list no '?' is added, so the URL is used exactly as given.
			return "";
		} else {
			// After the '?' the buffer length is 1, so the first pair gets no '&'. Example: pairs
			// (a, "1") and (b, "x y") give "?a=1&b=x+y". Only the values are URL-encoded; names
			// are appended as they are.
			StringBuffer buffer = new StringBuffer();
			// Start with '?' operator
			buffer.append("?");
			// Iterate over all parameters
			for (NameValuePair pair : parameters) {
				// Add '&' operator for following parameters
				// Add 'pair name' '=' 'pair value' string to buffer
				buffer.append((buffer.length() > 1 ? "&" : "") + pair.getName() + "=" + URLEncoder.encode(pair.getValue(), HTTP.UTF_8));
			}
			LogManager.log(LogLevel.INFO, TAG, "addGetParameters(RestGetRequest restGetRequest) :: Method invoked");
			return buffer.toString();
		}
	}

	/**
	 * This method executes REST requests. This is the base method that all
	 * other requests (GET, POST, PUT, DELETE) call for executing rest request.
	 *
	 * @param request
	 * @param serviceUrl
	 * @return
	 * @throws Exception
	 */
	private RestResponse executeRequest(final HttpUriRequest request, final String serviceUrl) throws MobileException {
		// Exactly one of these two connections gets opened, chosen by Config.requestHttpProtocol,
		// and every later step branches on which one is non-null.
		HttpURLConnection httpUrlConnection = null;
		HttpsURLConnection httpsUrlConnection = null;
		SSLContext sslContext = null;
		RestResponse result = new RestResponse();

		URL url;
		try {
			// The Apache request supplies only the URI, method, headers and entity here; it is not
			// sent through an HTTP client.
			url = request.getURI().toURL();
		} catch (MalformedURLException e) {
			throw new MobileException(4007, e.getMessage());
		}

		try {
			// When plain HTTP is not requested, an HTTPS connection is opened. With certificate
			// values configured, the same loaded key store serves both as the key store for the
			// client key and as the trust store for the server.
			if (!Config.requestHttpProtocol) {
				if (Config.certificateValues != null) {
					final KeyStore p12 = KeyStore.getInstance(Config.certificateValues.STORE_TYPE);
					p12.load(new FileInputStream(Config.certificateValues.KEY_STORE_FILE), Config.certificateValues.STORE_PASSWORD.toCharArray());

					final KeyManagerFactory mKeyManagerFactory = KeyManagerFactory.getInstance("X509");
					mKeyManagerFactory.init(p12, Config.certificateValues.KEY_PASSWORD.toCharArray());

					final TrustManagerFactory mTrustManagerFactory = TrustManagerFactory.getInstance("X509");
					mTrustManagerFactory.init(p12);

					sslContext = SSLContext.getInstance("TLS");
					// A null SecureRandom makes the provider use its default source of randomness.
					sslContext.init(mKeyManagerFactory.getKeyManagers(), mTrustManagerFactory.getTrustManagers(), null);
				}
				// The cast assumes the URL scheme matches the chosen protocol; a mismatch raises
				// ClassCastException, which the catch below turns into MobileException 4009.
				httpsUrlConnection = (HttpsURLConnection) url.openConnection();
				if (Config.certificateValues != null) {
					httpsUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
				}
			} else {
				httpUrlConnection = (HttpURLConnection) url.openConnection();
			}
		} catch (Exception ex) {
			// At most one connection can exist at this point; whichever one does is released
			// before the failure is rethrown.
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			} else if (httpsUrlConnection != null) {
				httpsUrlConnection.disconnect();
			}
			throw new MobileException(4009, ex.getLocalizedMessage());
		}
		// The method and headers are taken from the Apache request and copied onto the connection
		// below.
		String httpMethod = request.getMethod();
		Header[] headers = request.getAllHeaders();

		InputStream inputStream = null;
		String entity = null;
		String responseBody = "";

		/**
		 * parse entity
		 */
		try {
			// Only POST and PUT enable output and read their entity into a String; DELETE and GET
			// are sent without a body.
			if (httpMethod.equals("POST")) {
				if (httpsUrlConnection != null) {
					httpsUrlConnection.setDoOutput(true);
				} else {
					httpUrlConnection.setDoOutput(true);
				}
				if (((HttpPost) request).getEntity() != null) {
					// EntityUtils.toString reads the StringEntity back as text using the entity's
					// charset.
					entity = EntityUtils.toString(((HttpPost) request).getEntity());
				}
			} else if (httpMethod.equals("PUT")) {
				if (httpsUrlConnection != null) {
					httpsUrlConnection.setDoOutput(true);
				} else {
					httpUrlConnection.setDoOutput(true);
				}
				if (((HttpPut) request).getEntity() != null) {
					entity = EntityUtils.toString(((HttpPut) request).getEntity());
				}
			}
			if (httpsUrlConnection != null) {
				httpsUrlConnection.setRequestMethod(httpMethod);
				// Timeouts are in milliseconds: 30 seconds to read and 20 seconds to connect.
				httpsUrlConnection.setReadTimeout(30000);
				httpsUrlConnection.setConnectTimeout(20000);
			} else {
				httpUrlConnection.setRequestMethod(httpMethod);
				httpUrlConnection.setReadTimeout(30000);
				httpUrlConnection.setConnectTimeout(20000);
			}

			/**
			 * setting up header values
			 */
			for (Header header : headers) {
				// setRequestProperty replaces any earlier value for the same name, so a header
				// that appears twice is sent with its last value only; for example, the
				// Content-Type that POST adds replaces the identical default one.
				if (httpsUrlConnection != null) {
					httpsUrlConnection.setRequestProperty(header.getName(), header.getValue());
				} else {
					httpUrlConnection.setRequestProperty(header.getName(), header.getValue());
				}
			}

			/**
			 * sending entity
			 */
			if (entity != null) {
				// Writing the body opens the connection, so the method, timeouts and headers must
				// all be set before this point.
				if (httpsUrlConnection != null) {
					writeOutputStreamAndFlush(httpsUrlConnection, entity);
				} else {
					writeOutputStreamAndFlush(httpUrlConnection, entity);
				}
			}

			// getInputStream throws for error status codes such as 4xx and 5xx; the error stream
			// then supplies the server's error body so that it still reaches the handler.
			try {
				if (httpsUrlConnection != null) {
					inputStream = httpsUrlConnection.getInputStream();
				} else {
					inputStream = httpUrlConnection.getInputStream();
				}
			} catch (IOException e) {
				if (httpsUrlConnection != null) {
					inputStream = httpsUrlConnection.getErrorStream();
				} else {
					inputStream = httpUrlConnection.getErrorStream();
				}
			}

			// Null when neither stream is available, for example an error status with no body. The
			// request headers, with the Authorization value masked, and the body are traced, then
			// MobileException 4012 is thrown.
			if (inputStream == null) {
				if (httpsUrlConnection != null) {
					LogManager.log(LogLevel.WARNING, TAG, "input stream can not be accessed. Error code : " + httpsUrlConnection.getResponseCode());
				} else {
					LogManager.log(LogLevel.WARNING, TAG, "input stream can not be accessed. Error code : " + httpUrlConnection.getResponseCode());
				}
				LogManager.log(LogLevel.TRACE, TAG, "Error Debug : ");
				LogManager.log(LogLevel.TRACE, TAG, "  -> Headers");
				for (Header header : headers) {
					// credentials are masked in the log
					String headerValue = "Authorization".equalsIgnoreCase(header.getName()) ? "****" : header.getValue();
					LogManager.log(LogLevel.TRACE, TAG, "      " + header.getName() + " = " + headerValue);
				}
				LogManager.log(LogLevel.TRACE, TAG, "  -> Body");
				LogManager.log(LogLevel.TRACE, TAG, "      " + entity);
				if (httpsUrlConnection != null) {
					LogManager.log(LogLevel.TRACE, TAG, "  -> Error Code : " + httpsUrlConnection.getResponseCode());
				} else {
					LogManager.log(LogLevel.TRACE, TAG, "  -> Error Code : " + httpUrlConnection.getResponseCode());
				}

				MobileException ex = new MobileException(4012, "Input stream is NULL.");
				if (httpsUrlConnection != null) {
					httpsUrlConnection.disconnect();
				} else {
					httpUrlConnection.disconnect();
				}
				throw ex;
			}

			// The body is read in full and the stream closed before the connection is
			// disconnected.
			if (httpsUrlConnection != null) {
				responseBody = this.convertStreamToString(inputStream);
				httpsUrlConnection.disconnect();
				/* Set RestResponse parameters */
				result.setResponseCode(httpsUrlConnection.getResponseCode());
				result.setResponseBody(responseBody);
				/* Parse header parameters */
				RestHeader responseHeader = new RestHeader();
				Map<String, List<String>> headers1 = httpsUrlConnection.getHeaderFields();
				Set<String> headerField1 = headers1.keySet();
				Iterator<String> iterator = headerField1.iterator();
				/* the first header field holds the status line */
				result.setReasonPhrase(headers1.get(iterator.next()).get(0));

				// Each remaining header keeps only its first value, so for a repeated header such
				// as Set-Cookie only one value is copied.
				while (iterator.hasNext()) {
					String key = iterator.next();
					responseHeader.addHeaderItem(key, headers1.get(key).get(0));
				}
				result.setResponseHeader(responseHeader);
			} else {
				// Mirrors the HTTPS branch for a plain HTTP connection.
				responseBody = this.convertStreamToString(inputStream);
				httpUrlConnection.disconnect();
				/* Set RestResponse parameters */
				result.setResponseCode(httpUrlConnection.getResponseCode());
				result.setResponseBody(responseBody);
				/* Parse header parameters */
				RestHeader responseHeader = new RestHeader();
				Map<String, List<String>> headers1 = httpUrlConnection.getHeaderFields();
				Set<String> headerField1 = headers1.keySet();
				Iterator<String> iterator = headerField1.iterator();
				/* the first header field holds the status line */
				result.setReasonPhrase(headers1.get(iterator.next()).get(0));

				while (iterator.hasNext()) {
					String key = iterator.next();
					responseHeader.addHeaderItem(key, headers1.get(key).get(0));
				}
				result.setResponseHeader(responseHeader);
			}
		} catch (IOException e) {
			// An I/O failure after a connection exists, including a timeout set above, becomes
			// MobileException 4007 once the connection has been released.
			if (httpsUrlConnection != null) {
				httpsUrlConnection.disconnect();
			} else {
				httpUrlConnection.disconnect();
			}
			throw new MobileException(4007, e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * This method parse the server response to String.
	 *
	 *
	 * @param inputStream
	 * @return
	 */
	private String convertStreamToString(final InputStream inputStream) {
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;
		try {
			// The stream is decoded with the platform default charset and read line by line, so
			// every line, including the last, ends in a single "\n", and "\r\n" endings become
			// "\n"; an empty stream gives "".
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
		} catch (Exception ex) {
			// A read failure is only logged, and whatever was read up to that point is returned as
			// the body.
			LogManager.log(LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream) :: IOException : " + ex.getLocalizedMessage());
		} finally {
			try {
				// The stream is always closed here, so callers must not reuse it.
				inputStream.close();
			} catch (Exception ex) {
				LogManager.log(LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream) :: " + ex.getClass() + " : " + ex.getLocalizedMessage());
			}
		}
		return builder.toString();
	}

	/**
	 * This method inject HttpDelete request to URL
	 *
	 * @param serviceUrl
	 *
	 * @param restDeleteRequest
	 *
	 * @return
	 *
	 * @throws Exception
	 */
	protected HttpDelete getHttpDeleteRequest(final String serviceUrl, final RestDeleteRequest restDeleteRequest) throws Exception {
		// Construct HttpDelete object
		HttpDelete httpDeleteRequest = new HttpDelete(serviceUrl);
		// Add header values
		return (HttpDelete) addHeaderParameters(httpDeleteRequest, restDeleteRequest);
	}

	/**
	 * This method inject HttpGet request to URL, with the query parameters
	 * appended to the service URL.
	 *
	 * @param serviceUrl
	 *
	 * @param restGetRequest
	 *
	 * @return
	 *
	 * @throws Exception
	 */
	protected HttpGet getHttpGetRequest(final String serviceUrl, final RestGetRequest restGetRequest) throws Exception {
		// Construct HttpGet object
		HttpGet httpGetRequest = new HttpGet(serviceUrl + addGetParameters(restGetRequest));
		// Add header values
		return (HttpGet) addHeaderParameters(httpGetRequest, restGetRequest);
	}

	/**
	 * This method inject HttpPut request to URL.
	 *
	 * @param serviceUrl
	 *
	 * @param restPutRequest
	 *
	 * @return
	 *
	 * @throws Exception
	 */
	protected HttpPut getHttpPutRequest(final String serviceUrl, final RestPutRequest restPutRequest) throws Exception {
		// Construct HttpPut object
		HttpPut httpPutRequest = new HttpPut(serviceUrl);
		// Add header values
		return (HttpPut) addHeaderParameters(httpPutRequest, restPutRequest);
	}

	/**
	 * This method inject HttpPost request to URL.
	 *
	 * @param serviceUrl
	 *
	 * @param restPostRequest
	 *
	 * @return
	 *
	 * @throws Exception
	 */
	protected HttpPost getHttpPostRequest(final String serviceUrl, final RestPostRequest restPostRequest) throws Exception {
		// Construct HttpPost object
		HttpPost httpPostRequest = new HttpPost(serviceUrl);
		// Add header values
		return (HttpPost) addHeaderParameters(httpPostRequest, restPostRequest);
	}

	/**
	 * This method retrieves a new asynchronous task.
	 *
	 *
	 * @return
	 */
	protected ServiceAsyncTask getBackgroundProcessor() {
		// A fresh task is returned on every call, because execute can be invoked only once on an
		// AsyncTask.
		return new ServiceAsyncTask();
	}

	/**
	 * Serves HttpsURLConnection as well, since it is a subclass. The body is encoded with
	 * String.getBytes(), which uses the platform default charset, and the stream is closed even
	 * when the write fails.
	 */
	private void writeOutputStreamAndFlush(final HttpURLConnection httpUrlConnection, final String entity) throws IOException {
		OutputStream outputStream = null;
		try {
			outputStream = httpUrlConnection.getOutputStream();
			outputStream.write(entity.getBytes());
			outputStream.flush();
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Each execute overload calls this before building its request, so no task is created when the
	 * network is unavailable; the code 4012 is also used for a null response stream.
	 */
	protected void executeCheck() throws Exception {
        if (!NetworkUtility.getInstance().isNetworkAvailable()) {
            throw new MobileException(4012, "network is not available");
        }
    }

	/**
	 * This class holds the response or the exception of an asynchronous rest request
	 *
	 */
	protected class ServiceAsyncTaskResult {
		/**
		 * runRequest sets exactly one of these fields: the response on success or the exception on
		 * failure.
		 */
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
	 * The background step runs executeRequest and the completion step sends the outcome to the
	 * handler; the handler field links the two steps.
	 */
	class ServiceAsyncTask extends AsyncTask<Object, Void, ServiceAsyncTaskResult> {
		/**
		 * Assigned in runRequest on the worker thread and read in deliverResult; AsyncTask
		 * guarantees that fields set in the background step are visible in onPostExecute.
		 */
		RestResponseHandler handler;

		/**
		 * This method implements rest request execution asynchronously.
		 *
		 */
		protected ServiceAsyncTaskResult runRequest(Object... params) {
			// A params array in any other order fails here with ClassCastException.
			HttpUriRequest httpUriRequest = (HttpUriRequest) params[0];
			String serviceUrl = (String) params[1];
			handler = (RestResponseHandler) params[2];

			ServiceAsyncTaskResult result = new ServiceAsyncTaskResult();
			try {
				result.setResponse(executeRequest(httpUriRequest, serviceUrl));
			} catch (MobileException e) {
				LogManager.log(LogLevel.ERROR, TAG, "doInBackground(Object... params) :: Exception : " + e.getLocalizedMessage());
				result.setException(e);
			}
			return result;
		}

    	protected void deliverResult(final ServiceAsyncTaskResult result) {
    		// The handler callback is handed to the ThreadDispatcher instead of being called
    		// directly on the main thread where onPostExecute runs.
    		threadDispatcher.dispatchTask(new Runnable() {
    			@Override
    			public void run() {
    				LogManager.log(LogLevel.INFO, TAG, "onPostExecute(RestResponse response)");
    		    	// The exception takes priority, and the response is passed on only when no
    		    	// exception was recorded.
    		    	if (result.getException() != null) {
    		    		handler.parseException(result.getException());
    		    	} else {
    			    	handler.parseRestResponse(result.getResponse());
    		    	}
    			}
    		});
    	}

    	@Override
    	protected void onPostExecute(final ServiceAsyncTaskResult result) {
    		deliverResult(result);
    	}

    	/**
    	 * Runs on the AsyncTask worker thread; the network work must stay here because Android
    	 * does not allow it on the main thread.
    	 */
    	@Override
		protected ServiceAsyncTaskResult doInBackground(Object... params) {
    		return runRequest(params);
    	}
	}
}
