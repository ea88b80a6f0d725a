/*
 * Creates request objects, but first hands out any instance placed in a one-shot slot by a setter.
 * Each create method returns the stored object if one was set, ignoring its own arguments, and
 * otherwise builds a new one. Either way the slot is cleared, so an injected object is returned
 * only once. For example, after setRestPostRequest(r), the first createRestPostRequest call
 * returns r and the next one builds a fresh request from its arguments. The tmp fields keep the
 * last object returned.
 */
package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

public class RestRequestFactory {

	private static RestPostRequest restPostRequest;
	private static RestPostRequest tmpRestPostRequest;
	
	private static RestGetRequest restGetRequest;
	private static RestGetRequest tmpRestGetRequest;
	
	private static RestPutRequest restPutRequest;
	private static RestPutRequest tmpRestPutRequest;
	
	private static RestDeleteRequest restDeleteRequest;
	private static RestDeleteRequest tmpRestDeleteRequest;
	
	private static RestRequestHttpParameters restRequestHttpParameters;
	private static RestRequestHttpParameters tmpRestRequestHttpParameters;
	
	public static RestPostRequest createRestPostRequest(JSONObject messageBody, String serviceUrl) {
		
		if(restPostRequest == null) {
			restPostRequest = new RestPostRequest(messageBody, serviceUrl);
		}
		
		tmpRestPostRequest = restPostRequest;
		// Clearing the slot means a later call never returns an object that was already handed
		// out.
		restPostRequest = null;
		
		return tmpRestPostRequest;
	}
	
	public static void setRestPostRequest(RestPostRequest restPostRequest) {
		RestRequestFactory.restPostRequest = restPostRequest;
	}
	
	public static RestGetRequest createRestGetRequest(RestRequestHttpParameters httpParameters, String serviceUrl) {
		
		if(restGetRequest == null) {
			restGetRequest = new RestGetRequest(httpParameters, serviceUrl);
		}
		
		tmpRestGetRequest = restGetRequest;
		restGetRequest = null;
		
		return tmpRestGetRequest;
	}
	
	public static void setRestGetRequest(RestGetRequest restGetRequest) {
		RestRequestFactory.restGetRequest = restGetRequest;
	}
	
	public static RestPutRequest createRestPutRequest(JSONObject messageBody, String serviceUrl) {

		if(restPutRequest == null) {
			restPutRequest = new RestPutRequest(messageBody, serviceUrl);
		}
		
		tmpRestPutRequest = restPutRequest;
		restPutRequest = null;
		
		return tmpRestPutRequest;
	}
	
	public static void setRestPutRequest(RestPutRequest restPutRequest) {
		RestRequestFactory.restPutRequest = restPutRequest;
	}
	
	public static RestDeleteRequest createRestDeleteRequest(String serviceUrl) {
		
		if(restDeleteRequest == null) {
			restDeleteRequest = new RestDeleteRequest(serviceUrl);
		}
		
		tmpRestDeleteRequest = restDeleteRequest;
		restDeleteRequest = null;
		
		return tmpRestDeleteRequest;
	}
	
	public static void setRestDeleteRequest(RestDeleteRequest restDeleteRequest) {
		RestRequestFactory.restDeleteRequest = restDeleteRequest;
	}
	
	/**
	 * No setter exists for this slot, so it is always null here and each call returns a new, empty
	 * parameter list.
	 */
	public static RestRequestHttpParameters createRestRequestHttpParameters() {
		
		if(restRequestHttpParameters == null) {
			restRequestHttpParameters = new RestRequestHttpParameters();
		}
		
		tmpRestRequestHttpParameters = restRequestHttpParameters;
		restRequestHttpParameters = null;
		
		return tmpRestRequestHttpParameters;
	}
}
