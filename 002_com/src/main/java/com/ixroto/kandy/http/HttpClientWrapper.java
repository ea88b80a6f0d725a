/*
 * Builds and runs one HTTP request over HttpURLConnection and keeps the outcome in fields that the
 * getters read afterwards. A caller sets the URL through the constructor, then optionally sets the
 * method, headers and either a string body or a RequestBody, and finally calls execute. execute
 * applies the connection policy and opens either a certificate-pinned HTTPS connection or a plain
 * one. It then writes any body and records the status code and message. A 200 reply is either read
 * fully into a string or, for media downloads picked out by isMediaResponse, left open as a stream
 * for the caller.
 */
package com.ixroto.kandy.http;

import android.os.Build;

import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.network.HttpConstants;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.cloud.storage.CloudStorageService;
import com.ixroto.kandy.data.persistence.ConnectionPolicy;
import com.ixroto.kandy.http.security.pinning.PinnedTrustManager;
import com.ixroto.kandy.http.security.pinning.PinningContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public abstract class HttpClientWrapper {
    /**
     * Null until the two-argument constructor sets it; execute refuses to run while it is null.
     */
    protected URL url = null;
    private String body;
    private String responseData;
    private String method = null;
    /**
     * Besides real HTTP statuses this can hold 6410, which is set when building the pinned TLS
     * context fails; HttpRequestHelper maps that code to a certificate error notification.
     */
    protected int responseCode;
    private String responseMessage;
    private long contentLength;
    private HashMap<String, String> headers;
    private RequestBody requestBody = null;
    /**
     * Set only when a 200 reply is handed over as a stream, so responseData stays unset in that
     * case.
     */
    private boolean streamed = false;

    /**
     * Nothing in this class closes it after execute returns; whoever reads it finishes with it.
     */
    private InputStream responseStream;

    /**
     * Create an HTTP wrapper instance.
     * @param baseUrl base URL.
     * @param urlString the URL you wish to request.
     */
    public HttpClientWrapper(String baseUrl, String urlString) {
        super();
        try {
            url = new URL(baseUrl + File.separator + urlString);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("you must set url before calling execute " +
                    e.getLocalizedMessage());
        }
    }

    /**
     * Create an HTTP wrapper.
     */
    public HttpClientWrapper() {
    }

    /**
     * Get the response result data.
     * @return the response result.
     */
    public final String getResponseData() {
        return responseData;
    }

    /**
     * Get the response stream.
     * @return the response stream.
     */
    public final InputStream getResponseStream() {
        return responseStream;
    }

    /**
     * Get the content length.
     * @return the content length.
     */
    public final long getContentLength() {
        return contentLength;
    }

    /**
     * Get the HTTP response code.
     * @return the HTTP response code.
     */
    public final int getResponseCode() {
        return responseCode;
    }

    /**
     * Get the HTTP response message.
     * @return the HTTP response message.
     */
    public final String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Set the HTTP body.
     * @param body the HTTP body.
     */
    public final void setBody(String body) {
        this.body = body;
    }

    /**
     * Set the HTTP request body (used for upload)
     * @param requestBody instance
     */
    public final void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Execute the request.
     */
    public final void execute() throws IllegalArgumentException, IOException {
        if (url == null) {
            throw new IllegalArgumentException("you must set url before calling execute");
        }
        // The policy is applied before isPinningEnabled is read, so the branch below sees the
        // current setting.
        ConnectionPolicy.applyPolicy();
        HttpURLConnection conn;
        if (ConnectionPolicy.isPinningEnabled()) {
            try {
                String[] pins = KandyCore.getInstance().getPersistence().getPinnedHashes();
                // The scheme check runs before any connection is opened; this
                // IllegalArgumentException is not caught here and leaves execute.
                if (!url.getProtocol().equals("https")) {
                    throw new IllegalArgumentException(
                            "Attempt to construct pinned non-https connection!");
                }
                TrustManager[] trustManager = new TrustManager[1];
                // A single trust manager checks the server chain against the stored pin hashes,
                // and the socket factory built from it replaces the connection's default one.
                trustManager[0] = new PinnedTrustManager(PinningContext.getInstance(), pins);
                conn = (HttpsURLConnection) url.openConnection();
                SSLSocketFactory sslSocketFactory = TlsSocketFactory.
                        createSslSocketFactory("TLS", trustManager);
                ((HttpsURLConnection)conn).setSSLSocketFactory(sslSocketFactory);
            } catch (KeyManagementException e) {
                KandyLog.e("KandyHttpClientWrapper", "excecute:  " + e.getLocalizedMessage(), e);
                // Failure to build the TLS context ends execute without any network I/O; callers
                // learn of it only through this code and message.
                responseCode = 6410;
                responseMessage = e.getLocalizedMessage();
                return;
            } catch (NoSuchAlgorithmException e2) {
                KandyLog.e("KandyHttpClientWrapper", "excecute:  " + e2.getLocalizedMessage(), e2);
                responseCode = 6410;
                responseMessage = e2.getLocalizedMessage();
                return;
            }
        }
        else {
            // Without pinning, the connection gets the pre-KitKat TLS factory where needed; on
            // newer devices setupSslFactory does nothing.
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            TlsSocketFactory.setupSslFactory(conn);
        }
        // Connect timeout in milliseconds; no read timeout is set, so reading uses the connection
        // default.
        conn.setConnectTimeout(3000);

        if (headers != null) {
            Set<String> keysIterator = headers.keySet();
            for (String key : keysIterator) {
                // The HashMap keeps only the last value given to addHeader for each key, so each
                // header name is sent once.
                conn.addRequestProperty(key, headers.get(key));
            }
        }
        // Set req method
        if (method != null && !method.equalsIgnoreCase("GET")) {
            if (method.equalsIgnoreCase("POST") ||
                    method.equalsIgnoreCase("PATCH")) {
                // PATCH goes out as POST with an override header, because HttpURLConnection
                // rejects PATCH as a request method.
                if (method.equalsIgnoreCase("PATCH")) {
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                }
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                // A RequestBody takes precedence over a string body, so setting both uploads only
                // the RequestBody.
                if (requestBody != null) {
                    conn.addRequestProperty(requestBody.getContentType().getName(),
                            requestBody.getContentType().getValue());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The long overload of fixed-length mode is only used from KitKat on;
                        // older devices skip it and the connection decides how to send the body.
                        conn.setFixedLengthStreamingMode(requestBody.getContentLength());
                    }

                    final OutputStream outputStream = conn.getOutputStream();

                    requestBody.writeTo(conn.getOutputStream());

                    outputStream.close();

                    conn.connect();
                }
                else if (body != null && body.length() > 0) {
                    try {
                        conn.setRequestMethod("POST");
                        // The POST string body is encoded as UTF-8, while the PUT branch below
                        // uses the platform default charset.
                        final OutputStreamWriter wr = new OutputStreamWriter(
                                conn.getOutputStream(),
                                "UTF-8");
                        wr.write(body.toString());
                        wr.flush();
                        wr.close();
                    } catch (UnsupportedEncodingException e) {
                        KandyLog.e("KandyHttpClientWrapper",
                                "excecute:  " + e.getLocalizedMessage(), e);
                    }
                }
            }
            else if (method.equalsIgnoreCase("PUT")) {
                conn.setRequestMethod("PUT");
                // A PUT with no body still sends the method, just without output enabled.
                if (body != null && body.length() > 0) {
                    conn.setDoOutput(true);
                    final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(body);
                    wr.close();
                }
            }
            else if (method.equalsIgnoreCase("DELETE")) {
                conn.setRequestMethod("DELETE");
            }
            else {
                // Any other method, such as HEAD, ends execute with this exception before a
                // response is read.
                throw new IllegalArgumentException("HttpClientWrapper - currntly only support for GET " +
                        "and POST");
            }
        }
        try {
            // getResponseCode performs the exchange if it has not happened yet, so GET and DELETE
            // requests are actually sent here.
            responseCode = conn.getResponseCode();
            responseMessage = conn.getResponseMessage();
            // This is -1 when the server gives no length.
            contentLength = conn.getContentLength();
            // Only a 200 reply is read; for any other code responseData stays as it was, which is
            // null on a fresh instance.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream = conn.getInputStream();
                // Streaming keeps large downloads out of memory; the stream is handed to the
                // caller unread.
                if (isMediaResponse(conn)) {
                    // we don't read media responses, stream them
                    streamed = true;
                    responseStream = inputStream;
                }
                else {
                    // not media response pass data to listener
                    responseData = readStream(inputStream);
                }
            }
        } catch (Exception e) {
            KandyLog.e("KandyHttpClientWrapper", "excecute: Exception: " + e.getLocalizedMessage());
            // The code and message are queried again so the caller still gets a status; if the
            // connection cannot supply them, that IOException leaves execute.
            responseCode = conn.getResponseCode();
            responseMessage = conn.getResponseMessage();
        }
    }

    /**
     * Set the HTTP method.
     * @param method the HTTP method.
     */
    public final void setMethod(HttpConstants.HttpMethod method) {
        // Stored as the enum's string form and compared without regard to case in execute.
        this.method = method.toString();
    }

    /**
     * Add an HTTP header to the HTTP request.
     * @param key header name.
     * @param value header value.
     */
    public final void addHeader(String key, String value) {
        // Created lazily, so requests without headers skip the header loop.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

    /**
     *
     * @return true if a streamed response, false if not streamed.
     */
    public final boolean isStreamed() {
        return streamed;
    }

    /**
     * Check if the response is a media response.
     * @param conn the HTTP connection.
     * @return true if a media response, false if not.
     */
    private boolean isMediaResponse(HttpURLConnection conn) {
        // Only GET or unset-method requests whose URL contains the cloud storage download path are
        // candidates; everything else is read as text.
        if (!((url != null && url.toString().contains(CloudStorageService.downloadPath)) &&
                (method == null || method.equalsIgnoreCase("GET")))) {
            return false;
        }
        final String contentType = conn.getContentType();
        if (contentType == null) {
            return false;
        }
        KandyMessageMediaItemType type;
        try {
            // A content type that exactly names a media type, in any case, matches directly;
            // "image/png" becomes "IMAGE/PNG", fails valueOf and falls through to the prefix
            // checks.
            type = KandyMessageMediaItemType.valueOf(contentType.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            // not a media type name, match by content type prefix
            if (contentType.startsWith("location")) {
                type = KandyMessageMediaItemType.LOCATION;
            } else if (contentType.startsWith("image")) {
                type = KandyMessageMediaItemType.IMAGE;
            } else if (contentType.startsWith("video")) {
                type = KandyMessageMediaItemType.VIDEO;
            } else if (contentType.startsWith("audio")) {
                type = KandyMessageMediaItemType.AUDIO;
            } else if (contentType.startsWith("text/plain")) {
                type = KandyMessageMediaItemType.TEXT;
            } else if (contentType.startsWith("application")) {
                type = KandyMessageMediaItemType.FILE;
            } else if (contentType.contains("vcard")) {
                type = KandyMessageMediaItemType.CONTACT;
            } else {
                type = KandyMessageMediaItemType.UNKNOWN;
            }
        }
        // LOCATION, UNKNOWN and any type not listed here return false; "image/png" maps to IMAGE
        // and "application/json" maps to FILE, and both return true.
        if (type == KandyMessageMediaItemType.IMAGE ||
                type == KandyMessageMediaItemType.VIDEO ||
                type == KandyMessageMediaItemType.AUDIO ||
                type == KandyMessageMediaItemType.CONTACT ||
                type == KandyMessageMediaItemType.FILE ||
                type == KandyMessageMediaItemType.TEXT) {
            return true;
        }
        return false;
    }

    /**
     * Read the response stream.
     *
     * @param in The response stream.
     * @return the stream's lines joined into one string.
     * @throws IOException if reading the stream fails.
     */
    private static String readStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // readLine drops line terminators and nothing puts them back, so "a\nb" comes out as "ab";
        // bytes are decoded with the platform default charset.
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = r.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }
}
