package com.ixroto.mobile.core.RestManager;

import android.os.AsyncTask;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * This class is responsible for handling requests and response for RESTCall 
 */
public class RestManager {

	private final String TAG = "RestManager";

	/** Class object */
	private static RestManager manager = null;

	private ThreadDispatcher threadDispatcher = new ThreadDispatcher();

	//private constructor to restrict the class from instantiation
	private RestManager() {

	}

	/**
	 * Returns the singleton instance, creating it if needed
	 */
	public static synchronized RestManager getInstance() {
		// Lazily creates the shared instance under the class lock.
		if (manager == null) {
			manager = new RestManager();
		}
		return manager;
	}

	/**
	 * setInstance swaps in another instance, such as a subclass. reset drops the current one so
	 * the next getInstance builds a fresh one.
	 */
	public static void setInstance(RestManager manager) {
		RestManager.manager = manager;
	}

	public static void reset() {
		manager = null;
	}

	public void execute(RestDeleteRequest deleteRequest,
			RestResponseHandler responseHandler) throws Exception {
		// Runs before any request object exists. When offline it throws NETWORK_FAILURE to the
		// caller directly instead of reporting through the handler.
		executeCheck();

		HttpDelete httpDelete = new HttpDelete(deleteRequest.getServiceUrl());
		// message header elements
		addHeaderParameters(httpDelete, deleteRequest);
		// request Observer that fetches the response from the server and
		// notifies responseHandler
		Object postReqObj[] = { httpDelete, responseHandler, null };
		// The array layout [request, handler, body] is read by index in executeRequest, so keep
		// this order. THREAD_POOL_EXECUTOR lets requests run in parallel instead of on AsyncTask's
		// default serial executor.
		getBackgroundProcessor().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, postReqObj);

	}

	public void execute(RestGetRequest getRequest,
			RestResponseHandler responseHandler) throws Exception {

		executeCheck();

		// addGetParameters starts with "?" whenever there are parameters, so serviceUrl must not
		// already carry a query string.
		HttpGet httpGet = new HttpGet(getRequest.getServiceUrl()
				+ addGetParameters(getRequest));
		// message header elements
		addHeaderParameters(httpGet, getRequest);
		// request Observer that fetches the response from the server and
		// notifies responseHandler
		Object obj[] = { httpGet, responseHandler, null };
		getBackgroundProcessor().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, obj);

	}

	public void execute(RestPostRequest postRequest,
			RestResponseHandler responseHandler) throws Exception {
		executeCheck();

		HttpPost httpPost = new HttpPost(postRequest.getServiceUrl());
		// message header elements

		addHeaderParameters(httpPost, postRequest);

		JSONObject jsonObj = postRequest.getMessageBody();

		if (jsonObj != null) {
			// The body is sent as UTF-8 JSON text; a null body sends no entity.
			httpPost.setEntity(new StringEntity(jsonObj.toString(), "UTF-8"));

		}

		// request Observer that fetches the response from the server and
		// notifies responseHandler
		Object postReqObj[] = { httpPost, responseHandler, (jsonObj != null) ? jsonObj.toString() : null };

		getBackgroundProcessor().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, postReqObj);

	}

	public void execute(RestPutRequest putRequest,
			RestResponseHandler responseHandler) throws Exception {
		executeCheck();

		HttpPut httpPut = new HttpPut(putRequest.getServiceUrl());
		// message header elements
		addHeaderParameters(httpPut, putRequest);

		JSONObject jsonObj = putRequest.getMessageBody();

		if (jsonObj != null) {
			httpPut.setEntity(new StringEntity(jsonObj.toString(), "UTF-8"));
			// Only PUT also stores the body on the handler; POST passes it only through the
			// parameter array.
			responseHandler.requestBody = jsonObj.toString();
		}

		// request Observer that fetches the response from the server and
		// notifies responseHandler
		Object postReqObj[] = { httpPut, responseHandler, (jsonObj != null) ? jsonObj.toString() : null };
		getBackgroundProcessor().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, postReqObj);

	}

	/**
	 * A class that holds either the exception raised or the response
	 */
	protected class ServiceAsyncTaskResult {
		/** to hold the exception occurred */
		private Exception exception;

		/**
		 * Left package-private and read directly in onPostExecute.
		 */
		RestResponse response;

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

	//To keep track of the request time in order to calculate the response time later.
	long requestTime;

	// inner class that handles the HTTP request.
	final class RequestTask extends
			AsyncTask<Object, Void, ServiceAsyncTaskResult> {
		/** to hold references of service response handler*/
		RestResponseHandler responseHandler;
		/**
		 * Sends the http request to server and collects the response
		 *
		 * @param parameters
		 *            - [0]-http request [1]-response handler
		 *            [2]-request body as string, may be null
		 * @return - the response or the exception raised
		 *
		 */
		private ServiceAsyncTaskResult executeRequest(Object... parameters) {
			// Indexes follow the array built in execute: 0 is the request, 1 is the handler, and 2
			// is the body.
			HttpUriRequest httpRequest = (HttpUriRequest) parameters[0];
			String reqBody = "";

			// retrieve message header elements
			String URI = httpRequest.getURI().toString();

			// The body is null for GET and DELETE and for a null JSON body; in that case the log
			// shows "null".
			reqBody = (String) parameters[2];

			responseHandler = (RestResponseHandler) parameters[1];
			requestTime = System.currentTimeMillis();

			LogManager.log(Constants.LogLevel.TRACE, TAG, "Request: Request sent: "+ requestTime +" "+httpRequest.getMethod()+" "+URI+"\r\nBody: "+reqBody);

			ServiceAsyncTaskResult taskResult = new ServiceAsyncTaskResult();
			// The result carries either a response or an exception. Only MobileException is caught
			// and stored for the handler.
			try {
				new RestRequestExecutor();
				taskResult.setResponse(RestRequestExecutor.execute(httpRequest));
			} catch (MobileException e) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Request: Request sent error:" +requestTime+ ", doInBackground(Object... params) :: Exception : " + e.getLocalizedMessage());
				taskResult.setException(e);
			}
			return taskResult;
		}

		/**
		 * Background thread that executes http request
		 * @param parameters - Holds the required parameters as an object
		 */
		@Override
		protected final ServiceAsyncTaskResult doInBackground(
				Object[] parameters) {

			return executeRequest(parameters);
		}

		/**
		 * method to be called after the background task performed
		 *
		 * @param result
		 *            - result of the background task done
		 */
		@Override
		protected final void onPostExecute(ServiceAsyncTaskResult result) {

			final ServiceAsyncTaskResult taskResult = result;
			// AsyncTask calls onPostExecute on the main thread; the handler callbacks are passed
			// to threadDispatcher instead of running here.
			threadDispatcher.dispatchTask(new Runnable() {

				@Override
				public final void run() {
					LogManager.log(Constants.LogLevel.INFO, TAG ,"onPostExecute(RestResponse response)");

					long responseTime = System.currentTimeMillis() - requestTime;
					// Check the exception first: when one was stored, the response is null and
					// must not be read.
					if (taskResult.getException() != null) {
						responseHandler.parseException(taskResult.getException());
					} else {
						LogManager.log(Constants.LogLevel.TRACE, TAG, "Response "+ responseTime + " ms: Response received:" +requestTime+" Code: " + taskResult.response.getResponseCode()+" Reason: " + taskResult.response.getReasonPhrase()+" Body: \r\n" + taskResult.response.getResponseBody());
						responseHandler.parseRestResponse(taskResult
								.getResponse());
					}
				}
			});
		}
	}

	/**
	 * Method to check whether device is connected to Network or not
	 * throws Exception - If device didn't connected to any network
	 */
	protected void executeCheck() throws Exception {
		// Protected, so a subclass can replace the connectivity check.
		if (!NetworkUtility.getInstance().isNetworkAvailable()) {
			throw new MobileException(Constants.ErrorCodes.NETWORK_FAILURE, "network is not available");
		}
	}

	/** Copies the header items of the rest request onto the http request */
	private HttpUriRequest addHeaderParameters(
			HttpUriRequest httpRequest, RestRequest RestRequest) throws Exception {
		List<BasicNameValuePair> headerParameters = RestRequest.getMessageHeader().getMessageHeader();
		for (NameValuePair headerParam : headerParameters) {
			// addHeader keeps duplicates; a name that was null arrives here as "".
			httpRequest.addHeader(headerParam.getName(), headerParam.getValue());
		}
		return httpRequest;
	}



	/**
	 * Method to get parameters of GetRequest
	 * 
	 * @param getRequestParam 	RequestParamObject for GetRequest
	 * @return string - returns getParams as string
	 * @throws Exception
	 *         - If a value cannot be encoded
	 */
	private String addGetParameters(
			RestGetRequest getRequestParam) throws Exception {
		List<? extends NameValuePair> queryParam = getRequestParam.getHttpParameters()
				.getParams();

		// An empty list adds nothing, not even "?".
		if (queryParam.isEmpty()) {
			return "";
		}

		StringBuffer buff = new StringBuffer();

		buff.append("?");
		for (NameValuePair param : queryParam) {
			// A length above 1 means a pair already follows "?", so only the first pair has no
			// "&". For example, a=1 and b="x y" give "?a=1&b=x+y". Only the values are encoded,
			// not the names.
			buff.append(((buff.length() > 1) ? "&" : "") + param.getName()
					+ "=" + URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		LogManager.log(Constants.LogLevel.INFO, "RestManager" ,"addGetParameters(RestGetRequest restGetRequest) :: Method invoked");
		return buff.toString();
	}

	protected RequestTask getBackgroundProcessor() {
		// An AsyncTask instance can run only once, so each request needs a new task. The method is
		// protected so a subclass can supply its own.
		RequestTask processor = new RequestTask();
		return processor;
	}

}
