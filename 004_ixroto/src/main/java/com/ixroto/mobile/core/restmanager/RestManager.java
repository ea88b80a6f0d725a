/*
 * Sends REST calls (GET, POST, PUT, DELETE) off the calling thread and delivers each outcome to a
 * RestResponseHandler. Each execute overload checks the network, builds an Apache request object
 * from the Rest*Request, and starts a fresh RequestTask with a three-slot parameter array. The
 * task's executeRequest copies that request's URL, method, headers and body onto an
 * HttpURLConnection, optionally with a client-certificate TLS context from Config, and collects
 * code, body and headers into a RestResponse. The result or the MobileException is then passed
 * through the shared ThreadDispatcher to exactly one handler callback.
 */
package com.ixroto.mobile.core.restmanager;

import android.os.AsyncTask;

import com.ixroto.mobile.api.utilities.Constants;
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

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RestManager {

    /**
     * Process-wide instance, created lazily by getInstance and replaceable through setInstance or
     * reset.
     */
    private static RestManager manager;
    private final String TAG = "RestManager";
    /**
     * One dispatcher shared by every RequestTask this instance creates, used to hand results to
     * the handler.
     */
    private ThreadDispatcher threadDispatcher = new ThreadDispatcher();

    private RestManager() {
    }

    /**
     * Synchronized so two first callers cannot each create an instance; later calls return the
     * stored one.
     */
    public synchronized static RestManager getInstance() {
        if (manager == null)
            manager = new RestManager();
        return manager;
    }

    /**
     * Lets a different RestManager, such as a subclass that overrides the protected builder and
     * factory methods, become the instance getInstance returns.
     */
    public static void setInstance(RestManager restManager) {
        manager = restManager;
    }

    /**
     * Clearing the field makes the next getInstance call build a new default instance.
     */
    public static void reset() {
        manager = null;
    }

    /**
     * Throws before any request is built when executeCheck finds no network, so the handler is
     * never called in that case.
     */
    public void execute(RestDeleteRequest restDeleteRequest,
            RestResponseHandler handler) throws Exception {

        executeCheck();
        HttpDelete httpUriRequest = getHttpDeleteRequest(
                restDeleteRequest.getServiceUrl(), restDeleteRequest);

        // Slot order (request, URL, handler) must match the casts in RequestTask.doInBackground.
        Object[] params = new Object[3];
        params[0] = httpUriRequest;
        params[1] = restDeleteRequest.getServiceUrl();
        params[2] = handler;
        LogManager
                .log(Constants.LogLevel.INFO,
                        TAG,
                        "execute(RestDeleteRequest restDeleteRequest, RestResponseHandler handler) :: Method invoked");
        // A new task is made per call because an AsyncTask instance can be executed only once.
        getBackgroundProcessor().execute(params);
    }

    public void execute(RestGetRequest restGetRequest,
            RestResponseHandler handler) throws Exception {

        executeCheck();
        HttpGet httpUriRequest = getHttpGetRequest(
                restGetRequest.getServiceUrl(), restGetRequest);

        Object[] params = new Object[3];
        params[0] = httpUriRequest;
        params[1] = restGetRequest.getServiceUrl();
        params[2] = handler;
        LogManager
                .log(Constants.LogLevel.INFO,
                        TAG,
                        "execute(RestGetRequest restGetRequest, RestResponseHandler handler) :: Method invoked");
        getBackgroundProcessor().execute(params);
    }

    /**
     * Same flow as the GET and DELETE overloads, plus an optional JSON body.
     */
    public void execute(RestPostRequest restPostRequest,
            RestResponseHandler handler) throws Exception {

        executeCheck();
        HttpPost httpUriRequest = getHttpPostRequest(
                restPostRequest.getServiceUrl(), restPostRequest);
        JSONObject jsonObject = restPostRequest.getMessageBody();
        // Without a message body no Content-Type header or entity is added, so executeRequest
        // writes no output for this POST.
        if (jsonObject != null) {
            httpUriRequest.addHeader("Content-Type", "application/json");
            // The JSON text is stored as a UTF-8 entity; executeRequest later turns it back into a
            // string to send.
            StringEntity entity = new StringEntity(jsonObject.toString(),
                    "UTF-8");
            httpUriRequest.setEntity(entity);
        }

        Object[] params = new Object[3];
        params[0] = httpUriRequest;
        params[1] = restPostRequest.getServiceUrl();
        params[2] = handler;
        LogManager
                .log(Constants.LogLevel.INFO,
                        TAG,
                        "execute(RestPostRequest restPostRequest, RestResponseHandler handler) :: Method invoked");
        getBackgroundProcessor().execute(params);
    }

    public void execute(RestPutRequest restPutRequest,
            RestResponseHandler handler) throws Exception {
        executeCheck();
        HttpPut httpUriRequest = getHttpPutRequest(
                restPutRequest.getServiceUrl(), restPutRequest);
        // The PUT body is handled exactly as the POST body above.
        JSONObject jsonObject = restPutRequest.getMessageBody();
        if (jsonObject != null) {
            httpUriRequest.addHeader("Content-Type", "application/json");
            StringEntity entity = new StringEntity(jsonObject.toString(),
                    "UTF-8");
            httpUriRequest.setEntity(entity);
        }
        Object[] params = new Object[3];
        params[0] = httpUriRequest;
        params[1] = restPutRequest.getServiceUrl();
        params[2] = handler;
        LogManager
                .log(Constants.LogLevel.INFO,
                        TAG,
                        "execute(RestPutRequest restPutRequest, RestResponseHandler handler) :: Method invoked");
        getBackgroundProcessor().execute(params);
    }

    /**
     * Copies every name/value pair from the request's RestHeader onto the Apache request; the
     * object is changed in place, which is why callers can ignore the return value.
     */
    private HttpUriRequest addHeaderParameters(HttpUriRequest httpRequest,
            RestRequest restRequest) throws Exception {

        RestHeader restHeader = restRequest.getMessageHeader();
        List<? extends NameValuePair> headerParams = restHeader.getMessageHeader();
        for (NameValuePair pair : headerParams) {
            httpRequest.addHeader(pair.getName(), pair.getValue());
        }
        LogManager
                .log(Constants.LogLevel.INFO,
                        TAG,
                        "addHeaderParameters(HttpUriRequest request, RestRequest restRequest) :: Method invoked");
        return httpRequest;
    }

    /**
     * Builds the query string appended to the GET URL; an empty parameter list yields "" so the
     * URL is left unchanged. For pairs (a, 1) and (b, "x y") the result is "?a=1&b=x+y": values
     * are URL-encoded as UTF-8, names are appended as given.
     */
    private String addGetParameters(RestGetRequest restGetRequest)
            throws Exception {

        List<? extends NameValuePair> list = restGetRequest.getHttpParameters().getParams();
        if (list.isEmpty()) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("?");

        for (NameValuePair pair : list) {
            // The buffer holds only "?" before the first pair, so length 1 means no separator yet;
            // every later pair gets "&".
            final String connector = buffer.length() > 1 ? "&" : "";
            buffer.append(connector + pair.getName() + "="
                    + URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        LogManager
                .log(Constants.LogLevel.INFO, TAG,
                        "addGetParameters(RestGetRequest restGetRequest) :: Method invoked");
        return buffer.toString();
    }

    /**
     * 30 * 1000 ms = 30 seconds, applied as the read timeout on each connection.
     */
    private static final int HTTP_TIMEOUT = 30 * 1000;

    /**
     * Runs on the background thread; turns the Apache request into an HttpURLConnection call and
     * returns a filled RestResponse, or throws MobileException for a bad URL, a failed setup, an
     * error status or an I/O failure.
     */
    private RestResponse executeRequest(HttpUriRequest httpRequest, String url)
            throws MobileException {
        HttpURLConnection connection = null;
        RestResponse serviceResponse = new RestResponse();
        URL serverURL = null;
        try {
            serverURL = httpRequest.getURI().toURL();
        } catch (MalformedURLException e) {
            throw new MobileException(7,
                    e.getMessage());
        }
        try {
            // When HTTP is not requested the connection is opened as HTTPS, with a custom TLS
            // context only if certificate values are configured.
            if (!Config.requestHttpProtocol) {
                SSLContext sslContext = null;

                if (Config.certificateValues != null) {

                    // The key store file, its type and its password all come from
                    // Config.certificateValues.
                    KeyStore keyStore = KeyStore
                            .getInstance(Config.certificateValues.STORE_TYPE);
                    keyStore.load(new FileInputStream(
                            Config.certificateValues.KEY_STORE_FILE),
                            Config.certificateValues.STORE_PASSWORD
                                    .toCharArray());

                    KeyManagerFactory kmf = KeyManagerFactory
                            .getInstance("X509");
                    kmf.init(keyStore,
                            Config.certificateValues.KEY_PASSWORD.toCharArray());

                    TrustManagerFactory tmf = TrustManagerFactory
                            .getInstance("X509");
                    // The same key store supplies both the client keys and the trusted
                    // certificates.
                    tmf.init(keyStore);
                    sslContext = SSLContext.getInstance("TLS");
                    // A null SecureRandom lets SSLContext use its default source of randomness.
                    sslContext.init(kmf.getKeyManagers(),
                            tmf.getTrustManagers(), null);
                }

                // The cast requires the URL to open an HTTPS connection; otherwise the
                // ClassCastException is caught below and reported as a MobileException.
                connection = (HttpsURLConnection) serverURL.openConnection();

                if (Config.certificateValues != null) {
                    ((HttpsURLConnection) connection)
                            .setSSLSocketFactory(sslContext.getSocketFactory());
                }
            } else
                connection = (HttpURLConnection) serverURL.openConnection();

        } catch (Exception e) {
            // Any setup failure (key store load, factory init, cast, open) is wrapped in one
            // MobileException after closing the connection if it was created.
            if (connection != null) {
                connection.disconnect();
            }
            throw new MobileException(
                    9,
                    e.getLocalizedMessage());
        }

        String requestMethod = httpRequest.getMethod();
        Header[] headers = httpRequest.getAllHeaders();
        HttpEntity response = null;
        String messageBodyString = null;
        try {

            // Only POST and PUT enable output and read their entity back into a string; GET and
            // DELETE leave messageBodyString null, so nothing is written.
            if (requestMethod.equals("POST")) {
                connection.setDoOutput(true);
                response = ((HttpPost) httpRequest).getEntity();
                messageBodyString = response != null ? EntityUtils.toString(response) : null;
            } else if (requestMethod.equals("PUT")) {
                connection.setDoOutput(true);
                response = ((HttpPut) httpRequest).getEntity();
                messageBodyString = response != null ? EntityUtils.toString(response) : null;
            }

            // Method, timeout and headers must be set before the body is written, because
            // HttpURLConnection rejects these changes once the connection is established.
            connection.setRequestMethod(requestMethod);
            connection.setReadTimeout(HTTP_TIMEOUT);
            for (Header header : headers) {
                connection.setRequestProperty(header.getName(),
                        header.getValue());
            }

            if (messageBodyString != null) {
                writeOutputStreamAndFlush(connection, messageBodyString);
            }
            InputStream stream = null;
            try {
                // HttpURLConnection throws IOException here for error statuses (400 and above) as
                // well as for transport failures, so this branch covers both.
                stream = connection.getInputStream();
            } catch (IOException e) {
                LogManager.log(Constants.LogLevel.WARNING,
                        TAG,
                        "input stream can not be accessed : "
                                + e.getLocalizedMessage()
                                + " Error code : "
                                + connection.getResponseCode());

                LogManager.log(Constants.LogLevel.TRACE, TAG, "Errpr Debug : ");
                LogManager.log(Constants.LogLevel.TRACE, TAG, "  -> Headers");
                for (Header header : headers) {
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "      "
                            + header.getName() + " = " + header.getValue());
                }
                LogManager.log(Constants.LogLevel.TRACE, TAG, "  -> Body");
                LogManager.log(Constants.LogLevel.TRACE, TAG, "      "
                        + messageBodyString);
                LogManager.log(Constants.LogLevel.TRACE, TAG,
                        "  -> Error Code : " + connection.getResponseCode());

                e.printStackTrace();
                InputStream errorStream = connection.getErrorStream();
                // The server's error body, if any, is appended to the exception message so the
                // handler can see it.
                String errorBody = errorStream != null ? convertStreamToString(errorStream) : "";
                connection.disconnect();
                throw new MobileException(
                        12,
                        e.getLocalizedMessage()
                                + " - Error : "
                                + errorBody);
            }
            // The body is read fully and the stream closed before disconnecting; the status code
            // and header fields are read afterwards from the same connection object.
            String responseBody = convertStreamToString(stream);
            connection.disconnect();

            serviceResponse.setResponseCode(connection.getResponseCode());
            serviceResponse.setResponseBody(responseBody);
            RestHeader header = new RestHeader();
            // Header names map to lists of values; only the first value of each is kept.
            Map<String, List<String>> mapHeaders = connection.getHeaderFields();
            Iterator<String> keySet = mapHeaders.keySet().iterator();
            // the first header entry is taken as the reason phrase
            serviceResponse.setReasonPhrase(mapHeaders.get(keySet.next())
                    .get(0));
            // Every remaining key after the first becomes a header item on the response.
            while (keySet.hasNext()) {
                String key = keySet.next();
                header.addHeaderItem(key, mapHeaders.get(key).get(0));
            }

            serviceResponse.setResponseHeader(header);

        } catch (IOException e) {
            connection.disconnect();
            throw new MobileException(7,
                    e.getLocalizedMessage());
        }

        return serviceResponse;
    }

    /**
     * Reads the stream line by line as text, appending "\n" after each line, so "a\r\nb" becomes
     * "a\nb\n" and an empty stream gives "". A read error is logged and the text read so far is
     * returned; the stream is closed in every case.
     */
    private String convertStreamToString(InputStream is) {
        LogManager.log(Constants.LogLevel.INFO, TAG,
                "convertStreamToString(InputStream inputStream) :: Method invoked");
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (Exception e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG,
                    "convertStreamToString(InputStream inputStream) :: IOException : "
                            + e.getLocalizedMessage());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG,
                        "convertStreamToString(InputStream inputStream) :: IOException : "
                                + e.getLocalizedMessage());
            }
        }
        return sb.toString();
    }

    /**
     * The builders below are protected so a subclass can change how requests are formed; each
     * returns a request with the RestRequest's headers already added.
     */
    protected HttpDelete getHttpDeleteRequest(String serviceUrl,
            RestDeleteRequest restDeleteRequest) throws Exception {
        HttpDelete httpUriRequest = new HttpDelete(serviceUrl);
        addHeaderParameters(httpUriRequest, restDeleteRequest);
        return httpUriRequest;
    }

    protected HttpGet getHttpGetRequest(String serviceUrl,
            RestGetRequest restGetRequest) throws Exception {
        // The query string from addGetParameters is appended directly to serviceUrl, so serviceUrl
        // should not already contain a "?" part.
        HttpGet httpUriRequest = new HttpGet(serviceUrl
                + addGetParameters(restGetRequest));
        addHeaderParameters(httpUriRequest, restGetRequest);
        return httpUriRequest;
    }

    protected HttpPut getHttpPutRequest(String serviceUrl,
            RestPutRequest restPutRequest) throws Exception {
        HttpPut httpUriRequest = new HttpPut(serviceUrl);
        addHeaderParameters(httpUriRequest, restPutRequest);
        return httpUriRequest;
    }

    protected HttpPost getHttpPostRequest(String serviceUrl,
            RestPostRequest restPostRequest) throws Exception {
        HttpPost httpUriRequest = new HttpPost(serviceUrl);
        addHeaderParameters(httpUriRequest, restPostRequest);
        return httpUriRequest;
    }

    /**
     * Factory for the background task, overridable so a subclass can supply a different task.
     */
    protected RequestTask getBackgroundProcessor() {
        return new RequestTask();
    }

    /**
     * Runs executeRequest off the main thread and then forwards the outcome to the handler.
     */
    class RequestTask extends AsyncTask<Object, Void, RequestResult> {

        /**
         * Set in doInBackground from the third parameter and read later by dispatchResult.
         */
        RestResponseHandler handler = null;

        /**
         * Never throws: a MobileException is stored in the result instead of escaping, so
         * onPostExecute always runs.
         */
        @Override
        protected RequestResult doInBackground(Object... params) {
            HttpUriRequest request = (HttpUriRequest) (params[0]);
            String url = (String) (params[1]);
            handler = (RestResponseHandler) (params[2]);
            RestResponse response = null;
            RequestResult result = new RequestResult();
            try {
                response = executeRequest(request, url);
                result.setResponse(response);
            } catch (MobileException e) {
                LogManager
                        .log(Constants.LogLevel.ERROR,
                                TAG,
                                "doInBackground(Object... params) :: Exception : "
                                        + e.getLocalizedMessage());
                result.setException(e);
            }
            LogManager
                    .log(Constants.LogLevel.INFO,
                            TAG,
                            "doInBackground(Object... params) :: Background process was successfull");
            return result;
        }

        /**
         * AsyncTask calls this on the main thread after doInBackground returns.
         */
        protected void onPostExecute(RequestResult result) {
            dispatchResult(result);
        }

        protected void dispatchResult(final RequestResult result) {
            // The handler is called from the Runnable given to the shared dispatcher, not directly
            // from onPostExecute.
            threadDispatcher.dispatchTask(new Runnable() {

                @Override
                public void run() {
                    LogManager.log(Constants.LogLevel.INFO, TAG,
                            "onPostExecute(RestResponse response)");
                    // Exactly one callback runs: onException when an exception was stored,
                    // otherwise onFinish with the response.
                    if (result.getException() != null) {
                        handler.onException(result.getException());
                    } else {
                        handler.onFinish(result.getResponse());
                    }
                }
            });
        }

    }

    /**
     * Holds either the response or the exception of one request, carrying the outcome from the
     * background step to the dispatch step.
     */
    class RequestResult {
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
     * Writes the body with String.getBytes(), which uses the platform's default charset, then
     * flushes and closes the output stream.
     */
    private void writeOutputStreamAndFlush(HttpURLConnection httpUrlConnection,
            String requestBody) throws IOException {
        OutputStream out = httpUrlConnection.getOutputStream();

        out.write(requestBody.getBytes());
        out.flush();
        out.close();
    }

    /**
     * Throws MobileException when NetworkUtility reports no network; every execute overload calls
     * it first.
     */
    protected void executeCheck() throws Exception {
        if (!NetworkUtility.getInstance().isNetworkAvailable()) {
            throw new MobileException(12,
                    "network is not available");
        }
    }

}
