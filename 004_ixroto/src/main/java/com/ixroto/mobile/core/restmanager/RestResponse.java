/*
 * Mutable holder that is filled one field at a time through setters, with no checks. Until a field
 * is set, the code reads as 0 and the others as null.
 */
package com.ixroto.mobile.core.restmanager;

/**
 * Holds what the server answered to a REST request: status code, status line, body and headers.
 */
public class RestResponse {

	/**
	 * Stored as the raw int the setter receives. Nothing here decides whether it means success or
	 * failure.
	 */
	private int responseCode;
	private String reasonPhrase;
	private String responseBody;
	private RestHeader responseHeader;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}

	public RestHeader getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(RestHeader responseHeader) {
		this.responseHeader = responseHeader;
	}
}
