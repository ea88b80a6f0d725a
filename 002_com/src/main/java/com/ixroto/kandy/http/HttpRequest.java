package com.ixroto.kandy.http;

/**
 * Create a Kandy HTTP request instance.
 */
public final class HttpRequest extends HttpClientWrapper {

    /**
     * Create a HTTP request instance.
     */
    public HttpRequest() {
        super();
    }

    /**
     * Create a HTTP request instance and set the Url path.
     * @param baseUrl base URL
     * @param urlString the URL string you wish to request.
     */
    public HttpRequest(String baseUrl, String urlString) {
        // Joins baseUrl and urlString with File.separator. A malformed result throws
        // IllegalArgumentException.
        super(baseUrl, urlString);
    }
}
