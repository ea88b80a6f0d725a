/*
 * Sends an Apache HttpUriRequest through HttpURLConnection and turns the reply into a
 * RestResponse. execute converts the request URI to a URL and opens an HTTPS connection unless
 * Config.requestHttpProtocol is set. When certificate values are configured, the HTTPS socket
 * factory is built from a keystore. It then copies the method, headers and any POST or PUT body
 * onto the connection, reads the success or error stream through convertStreamToString2, and fills
 * in the response code, body, reason phrase and headers. Failures surface as MobileException.
 */
package com.ixroto.mobile.core.RestManager;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.TLSSocketFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Holds no state; execute is the only entry point, and convertStreamToString2 serves it.
 */
final class RestRequestExecutor {

    /**
     * A RestResponse is returned even for HTTP error statuses, as long as either the normal stream
     * or the error stream can be read; only a missing stream or an I/O failure raises an
     * exception.
     */
    static RestResponse execute(HttpUriRequest httpRequest) throws MobileException {
        HttpURLConnection urlConnection = null;

        SSLContext sslContext = null;

        RestResponse restResponse = new RestResponse();
        URL url;
        try {
            url = httpRequest.getURI().toURL();
        } catch (MalformedURLException e1) {
            // A URI that cannot become a URL fails with 4007 before any connection is opened.
            throw new MobileException(4007, e1.getMessage());
        }

        try {

            // In this branch the opened connection is cast to HttpsURLConnection, so an http URL
            // fails the cast and ends up as a 4009 error from the catch below.
            if (!Config.requestHttpProtocol) {
                if (Config.certificateValues != null) {
                    // One keystore serves both as the client key store and as the trust store;
                    // STORE_PASSWORD opens the file and KEY_PASSWORD unlocks the private key.
                    KeyStore keyStore = KeyStore.getInstance(Config.certificateValues.STORE_TYPE);
                    keyStore.load(new FileInputStream(Config.certificateValues.KEY_STORE_FILE), Config.certificateValues.STORE_PASSWORD.toCharArray());

                    KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                    kmf.init(keyStore, Config.certificateValues.KEY_PASSWORD.toCharArray());

                    final TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                    tmf.init(keyStore);

                    sslContext = SSLContext.getInstance("TLS");
                    // Passing null as the SecureRandom lets the platform choose its default
                    // randomness source.
                    sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                }

                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                // The default factory is always wrapped first; when certificate values exist it is
                // replaced below with one built on the keystore-based context.
                httpsUrlConnection.setSSLSocketFactory(new TLSSocketFactory(httpsUrlConnection.getSSLSocketFactory()));
                urlConnection = httpsUrlConnection;
                if (Config.certificateValues != null) {
                    // sslContext is non-null here because it was built under the same
                    // certificateValues check above.
                    TLSSocketFactory factory = new TLSSocketFactory(sslContext.getSocketFactory());
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(factory);
                }

            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
        } catch (Exception e) {
            // urlConnection is non-null only when opening succeeded and a later step, such as
            // setting the socket factory, threw.
            if (urlConnection != null)
                urlConnection.disconnect();
            throw new MobileException(4009, e.getLocalizedMessage());
        }

        String method = httpRequest.getMethod();
        Header[] allHeaders = httpRequest.getAllHeaders();

        String requestBody = null;
        try {
            // Only POST and PUT send a body, and the casts rely on the method name matching the
            // request class; GET, DELETE and other methods send none.
            if (method.equals("POST")) {
                // Write data
                urlConnection.setDoOutput(true);
                requestBody = EntityUtils.toString(((HttpPost) httpRequest).getEntity());
            } else if (method.equals("PUT")) {
                // Write data
                urlConnection.setDoOutput(true);
                requestBody = EntityUtils.toString(((HttpPut) httpRequest).getEntity());
            }
            // JSON Content-Type is set only when kandyVersion is null or "none"; headers copied
            // later from the request replace it if they use the same name.
            if (Config.kandyVersion == null || Config.kandyVersion.equals("none")) {
                urlConnection.setRequestProperty("Content-Type", "application/json");
            }
            urlConnection.setRequestMethod(method);
            // Set a read timeout
            urlConnection.setReadTimeout(30000);
            // Set a connect timeout
            urlConnection.setConnectTimeout(20000);

            for (Header header : allHeaders) {
                urlConnection.setRequestProperty(header.getName(), header.getValue());
            }

            // getBytes() uses the platform default charset, so non-ASCII bodies depend on the
            // device setting.
            if (requestBody != null) {
                OutputStream o = null;
                try {
                    o = urlConnection.getOutputStream();
                    o.write(requestBody.getBytes());
                    o.flush();
                } finally {
                    if (o != null)
                        o.close();
                }

            }

            // HttpURLConnection throws from getInputStream for error statuses such as 404 or 500,
            // and the server's error body is then read from getErrorStream instead.
            InputStream in;
            try {
                in = urlConnection.getInputStream();
            } catch (IOException e) {
                in = urlConnection.getErrorStream();
            }

            // The error stream is null when the server sent no body, so this branch logs the
            // request for debugging and gives up.
            if (in == null) {
                LogManager.log(LogLevel.WARNING, "ContentValues", "input stream can not be accessed. Error code : " + urlConnection.getResponseCode());
                LogManager.log(LogLevel.TRACE, "ContentValues", "Error Debug : ");

                LogManager.log(LogLevel.TRACE, "ContentValues", "  -> Headers");
                for (Header header : allHeaders) {
                    LogManager.log(LogLevel.TRACE, "ContentValues", "      " + header.getName() + " = " + header.getValue());
                }
                LogManager.log(LogLevel.TRACE, "ContentValues", "  -> Body");
                LogManager.log(LogLevel.TRACE, "ContentValues", "      " + requestBody);
                LogManager.log(LogLevel.TRACE, "ContentValues", "  -> Error Code : " + urlConnection.getResponseCode());

                MobileException e = new MobileException(4012, "Input stream is NULL.");
                urlConnection.disconnect();
                throw e;
            } else {
                // The body is read fully before disconnect; the status code and header fields read
                // afterwards come from the response already received.
                String responseBody = convertStreamToString2(in);
                urlConnection.disconnect();

                restResponse.setResponseCode(urlConnection.getResponseCode());
                restResponse.setResponseBody(responseBody);

                RestHeader restHeader = new RestHeader();

                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                Iterator<String> iterator = headers.keySet().iterator();

                // The first header entry holds the status line
                String key = iterator.next();
                restResponse.setReasonPhrase(headers.get(key).get(0));

                // Only the first value of each header is kept, so a header sent more than once
                // loses its later values.
                while (iterator.hasNext()) {
                    key = iterator.next();
                    restHeader.addHeaderItem(key, headers.get(key).get(0));
                }

                restResponse.setResponseHeader(restHeader);
            }
        } catch (Exception e) {
            // Any failure while sending or reading is reported as 4007 after the connection is
            // dropped.
            urlConnection.disconnect();
            throw new MobileException(4007, e.getLocalizedMessage());
        }

        return restResponse;
    }

    /**
     * Reads the stream line by line and appends "\n" after every line, so "a\r\nb" becomes
     * "a\nb\n" and an empty stream yields "". A read error is logged and the text read so far is
     * returned. The stream is closed in every case, and decoding uses the platform default
     * charset.
     */
    private static String convertStreamToString2(InputStream inputStream) {
        String line = "";
        StringBuilder total = new StringBuilder();

        try {
            // Wrap a BufferedReader around the InputStream
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));

            // Read response until the end
            while ((line = rd.readLine()) != null) {
                total.append(line).append("\n");
            }
        } catch (Exception e) {
            LogManager.log(LogLevel.ERROR, "ContentValues", "convertStreamToString(InputStream inputStream) :: IOException : " + e.getLocalizedMessage());
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                LogManager.log(LogLevel.ERROR, "ContentValues", "convertStreamToString(InputStream inputStream) :: " + e.getClass() + " : " + e.getLocalizedMessage());
            }
        }

        return total.toString();
    }

}
