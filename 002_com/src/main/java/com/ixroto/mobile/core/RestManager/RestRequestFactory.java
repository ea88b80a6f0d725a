/*
 * Hands out request objects for POST, GET, PUT and DELETE, and parameter lists, through static
 * create methods. Each create method returns an instance injected through the matching setter if
 * there is one, or else builds a new one from its arguments. The slot is cleared every time, so an
 * injected instance serves exactly one create call. Callers such as tests can preset the next
 * object that code under test will receive.
 */
package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

public class RestRequestFactory {

    /**
     * These slots hold a preset instance waiting for the next create call; each is null when none
     * is pending.
     */
    private static RestPostRequest restPostRequest;
    /**
     * The tmp fields only carry the value out after its slot has been cleared; nothing else reads
     * them.
     */
    private static RestPostRequest tmpRestPostRequest;
    private static RestGetRequest restGetRequest;
    private static RestGetRequest tmpRestGetRequest;
    private static RestPutRequest restPutRequest;
    private static RestPutRequest tmpRestPutRequest;
    private static RestDeleteRequest restDeleteRequest;
    private static RestDeleteRequest tmpRestDeleteRequest;
    private static RestRequestHttpParameters restRequestHttpParameters;
    private static RestRequestHttpParameters tmpRestRequestHttpParameters;

    /**
     * When a preset request is waiting, body and requestAddress are ignored and the preset is
     * returned as it is.
     */
    public static RestPostRequest createRestPostRequest(JSONObject body, String requestAddress) {
        if (restPostRequest == null) {
            restPostRequest = new RestPostRequest(body, requestAddress);
        }
        tmpRestPostRequest = restPostRequest;
        restPostRequest = null;
        return tmpRestPostRequest;
    }

    public static void setRestPostRequest(RestPostRequest restPostRequest) {
        RestRequestFactory.restPostRequest = restPostRequest;
    }

    public static RestGetRequest createRestGetRequest(RestRequestHttpParameters httpParameters, String requestAddress) {
        if (restGetRequest == null) {
            restGetRequest = new RestGetRequest(httpParameters, requestAddress);
        }
        tmpRestGetRequest = restGetRequest;
        restGetRequest = null;
        return tmpRestGetRequest;
    }

    public static void setRestGetRequest(RestGetRequest restGetRequest) {
        RestRequestFactory.restGetRequest = restGetRequest;
    }

    public static RestPutRequest createRestPutRequest(JSONObject body, String requestAddress) {
        if (restPutRequest == null) {
            restPutRequest = new RestPutRequest(body, requestAddress);
        }
        tmpRestPutRequest = restPutRequest;
        restPutRequest = null;
        return tmpRestPutRequest;
    }

    public static void setRestPutRequest(RestPutRequest restPutRequest) {
        RestRequestFactory.restPutRequest = restPutRequest;
    }

    public static RestDeleteRequest createRestDeleteRequest(String requestAddress) {
        if (restDeleteRequest == null) {
            restDeleteRequest = new RestDeleteRequest(requestAddress);
        }
        tmpRestDeleteRequest = restDeleteRequest;
        restDeleteRequest = null;
        return tmpRestDeleteRequest;
    }

    public static void setRestDeleteRequest(RestDeleteRequest restDeleteRequest) {
        RestRequestFactory.restDeleteRequest = restDeleteRequest;
    }

    /**
     * No setter exists for this slot, so it is always null on entry and a new empty parameter list
     * is returned each time.
     */
    public static RestRequestHttpParameters createRestRequestHttpParameters() {
        if (restRequestHttpParameters == null) {
            restRequestHttpParameters = new RestRequestHttpParameters();
        }
        tmpRestRequestHttpParameters = restRequestHttpParameters;
        restRequestHttpParameters = null;
        return tmpRestRequestHttpParameters;
    }
}
