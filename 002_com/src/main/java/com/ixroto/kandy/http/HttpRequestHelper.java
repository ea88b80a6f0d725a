package com.ixroto.kandy.http;

import android.text.TextUtils;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.api.utils.KandyTransferDataCanceledException;
import com.ixroto.kandy.network.HttpConstants;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.response.handler.BaseResponseHandler;
import com.ixroto.kandy.response.handler.FileDownloadResponseHandler;
import com.ixroto.kandy.response.handler.UploadResponseHandler;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points that queue HTTP calls on the shared thread pools and report each outcome to
 * a BaseResponseHandler.
 */
public final class HttpRequestHelper {
    /**
     * Execute the HTTP request.
     * @param method the HTTP method.
     * @param baseUrl The base Url.
     * @param path Query path.
     * @param params The HTTP request parameters.
     * @param body The HTTP request body.
     * @param responseHandler The HTTP response handler.
     */
    public static final void execute2(final HttpConstants.HttpMethod method,
                                      final String baseUrl, final String path,
                                      final QueryParams params, final JSONObject body,
                                      final BaseResponseHandler responseHandler) {
        // A null file means there is no upload body, so any BaseResponseHandler works here.
        executeRequest(method, baseUrl, path, params, body,
                null, responseHandler);
    }

    /**
     * Execute the HTTP request, optionally uploading a file, and report the result to the handler.
     * @param method the HTTP method.
     * @param baseUrl The base Url.
     * @param path Query path.
     * @param params The HTTP request parameters, must contain the access token under "key".
     * @param body The HTTP request body.
     * @param file The file to upload, or null.
     * @param responseHandler The HTTP response handler.
     */
    private static final void executeRequest(HttpConstants.HttpMethod method, String baseUrl,
                                      String path, QueryParams params, JSONObject body,
                                      File file, BaseResponseHandler responseHandler) {

        final String tag = "HttpRequestHelper";
        boolean apiKeyPresent = false;

        // Without params there is no access token, so null params fail the same way as a missing
        // key.
        if (params != null) {
            apiKeyPresent = !TextUtils.isEmpty(params.getParam("key"));
        }
        if (!apiKeyPresent) {
            String errorMessage = "invalid access token";
            KandyLog.e(tag, "execute:  error:" + errorMessage);
            if(responseHandler != null) {
                // Later paths call the handler without a null check, so only this early failure
                // tolerates a null responseHandler.
                responseHandler.notifyFailure(10510, errorMessage);
            }
            return;
        }
        // The device id comes from the current session. When it is empty, the device_id parameter
        // is left out.
        String uuid = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        // These parameters are added to the caller's own QueryParams object, so reusing it for
        // another request carries them along.
        params.add("client_timestamp", "" + System.currentTimeMillis());
        if (!TextUtils.isEmpty(uuid))
            params.add("device_id", uuid);
        // The whole query string, including the token, becomes part of the request URL.
        // HttpClientWrapper joins it to baseUrl with File.separator.
        String urlString = path + "?" + params.encode();
        // A missing base URL is reported with code 10501 before any connection is attempted.
        if (!(urlString != null && baseUrl != null)) {
            String errorMessage = "failed to send request cause missing URL";
            KandyLog.e(tag, "execute:  error:" + errorMessage);
            if (responseHandler != null) {
                responseHandler.notifyFailure(10501, errorMessage);
            }
            return;
        }

        // A malformed URL throws IllegalArgumentException here, outside the try below, so it
        // propagates out of this method instead of reaching the handler.
        HttpRequest request = new HttpRequest(baseUrl, urlString);

        request.setMethod(method);

        // Only a JSON body sets the JSON accept and content-type headers; bodiless requests send
        // neither.
        if (body!= null) {
            request.addHeader("accept", "application/json");
            request.addHeader("Content-Type", "application/json");
            request.setBody(body.toString());
        }

        // For uploads the handler must be an UploadResponseHandler, because it is cast to obtain
        // the upload listener for the RequestBody.
        if (file != null) {
            RequestBody requestBody = new RequestBody(file,
                    ((UploadResponseHandler) responseHandler).getUploadListener());
            request.setRequestBody(requestBody);
        }

        // the query string carries the access token, so it is left out of the logs
        String loggedUrl = baseUrl + File.separator + path;

        try {
            // s is logged on both the sent and received lines, so it pairs them in the log.
            long s = System.currentTimeMillis();
            KandyLog.d(tag, "Request sent: " + s + " " + method + " " + loggedUrl + " Body: " + body);
            // Blocks this pool thread until the status and body are read, or until the response
            // stream is opened for a media download.
            request.execute();
            long e = System.currentTimeMillis();
            String executionTime = (e - s) + " ms ";
            String response = "";
            int code = request.getResponseCode();
            String reason = request.getResponseMessage();
            String responseReason = request.getResponseData();
            KandyLog.d(tag, "Request received: " + s + " " + method + " " + loggedUrl + " Body: " + body +
                    "\nResponse: " + executionTime + ": Code: " + code + " Reason: " + reason + " Body: " + responseReason);
            // Each branch notifies the handler at most once and returns. A streamed 200 hands the
            // stream to the handler instead of notifying.
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    // Streaming happens only for GETs on the cloud storage download path with a
                    // media content type. The handler must then be a FileDownloadResponseHandler,
                    // and it receives the open stream.
                    if (request.isStreamed()) {
                        ((FileDownloadResponseHandler)responseHandler).parseStream(request.getResponseStream(), request.getContentLength());
                    } else {
                        if (responseReason != null) {
                            JSONObject json = null;
                            // Stays 10501 when the body is not JSON or has no integer status, so
                            // parse failures are reported with that code.
                            int responseStatus = 10501;
                            try {
                                json = new JSONObject(responseReason);
                                responseStatus = json.getInt("status");
                                // A 200 whose JSON status is non-zero is still a failure, and the
                                // full JSON text goes to the handler.
                                if (responseStatus != 0) {
                                    response = json.toString();
                                    // Status 9023 also tells the service listener about an invalid
                                    // user before the failure is reported.
                                    if (responseStatus == 9023) {
                                        KandyConnectServiceNotificationListener notificationsListener = (KandyConnectServiceNotificationListener) KandyCore.getInstance().getModules().getAccessModule();
                                                notificationsListener.onInvalidUser(response);
                                    }
                                    responseHandler.notifyFailure(responseStatus, response);
                                    return;
                                }
                                // A missing result field passes null to parseResponse2, so
                                // handlers must accept a null result.
                                JSONObject result = null;
                                if (json.has("result")) {
                                    result = json.getJSONObject("result");
                                    }
                                responseHandler.parseResponse2(result);
                                return;
                            } catch (JSONException e2) {
                                KandyLog.e(tag, "execute:  " + e2.getLocalizedMessage(), e2);
                                // The parse error text is reported with 10501 unless a status had
                                // already been read.
                                responseHandler.notifyFailure(responseStatus, response + " " + e2.getLocalizedMessage());
                                return;
                            }
                        }
                        // A 200 with no body text is a failure, not an empty success.
                        responseHandler.notifyFailure(10501, "empty json on response: " + code + " responseData:" + responseReason);
                        return;
                    }
                    break;
                // 403 falls through to the 419 handling, so both are reported to the listener as
                // an expired session.
                case HttpURLConnection.HTTP_FORBIDDEN:

                case 419:
                    // The listener gets the body when present, otherwise the status message. The
                    // handler always gets the status message.
                    if (responseReason != null) {
                        response = responseReason;
                    } else {
                        response = reason;
                    }
                    KandyConnectServiceNotificationListener notificationsListener = (KandyConnectServiceNotificationListener) KandyCore.getInstance().getModules().getAccessModule();
                            notificationsListener.onSessionExpired(response);
                    responseHandler.notifyFailure(code, reason);
                    return;
                // 426 tells the listener the SDK is not supported, passing the body or an empty
                // string.
                case 426:
                    if (responseReason != null) {
                        response = responseReason;
                    } else {
                        response = "";
                    }
                    notificationsListener = (KandyConnectServiceNotificationListener) KandyCore.getInstance().getModules().getAccessModule();
                            notificationsListener.onSDKNotSupported(response);
                    responseHandler.notifyFailure(code, reason);
                    return;
                // 6410 is not an HTTP status. HttpClientWrapper sets it when the pinned TLS socket
                // factory cannot be built, with the exception text as the message.
                case 6410:
                    KandyConnectServiceNotificationListener notificationListener = (KandyConnectServiceNotificationListener) KandyCore.getInstance().getModules().getAccessModule();
                    notificationListener.onCertificateError(reason);
                    responseHandler.notifyFailure(code, reason);
                    return;
                default:
                    // For other statuses the body is only checked for JSON validity. A JSON body
                    // keeps the HTTP code, while a non-JSON body is reported as 10501 with the raw
                    // body appended.
                    if (responseReason != null) {
                        try {
                            new JSONObject(responseReason);
                            responseHandler.notifyFailure(code, reason);
                            return;
                        } catch (JSONException e2) {
                            String responseReason2 = "failed create json from response:" + code + " responseData:" + responseReason;
                            KandyLog.w(tag, "execute:  " + e2.getLocalizedMessage() + " responseReason:" + responseReason2, e2);
                            responseHandler.notifyFailure(10501, responseReason2);
                            return;
                        }
                    }
                    responseHandler.notifyFailure(code, reason);
                    return;
            }
        } catch (IllegalArgumentException e3) {
            KandyLog.e(tag, "execute: IllegalArgumentException: " + e3.getLocalizedMessage(), e3);
            responseHandler.notifyFailure(10501, "http execution failed " + e3.getLocalizedMessage());
        } catch (KandyTransferDataCanceledException e6) {
            KandyLog.e(tag, "excecute: KandyTransferDataCanceledException: "
                    + e6.getLocalizedMessage(), e6);
            responseHandler.notifyFailure(10501, "http execution failed "
                    + e6.getLocalizedMessage());
        } catch (IOException e5) {
            KandyLog.e(tag, "excecute: IOException: " + e5.getLocalizedMessage(), e5);
            responseHandler.notifyFailure(10501, e5.getLocalizedMessage());
        }
    }


    /**
     * Create a HTTP post operation and add it to the HTTP request queue.
     * @param baseUrl the base URL of the KandyCloud restful server.
     * @param path The HTTP post path.
     * @param urlParameters The post parameters.
     * @param messageCompose JSON object to send.
     * @param responseHandler listener for the response.
     */
    public static final void post(final String baseUrl, final String path,
                                  final QueryParams urlParameters,
                                  final JSONObject messageCompose,
                                  final BaseResponseHandler responseHandler) {

        // Runs on the shared five-thread pool, so the caller returns before the request is sent.
        HttpRequestMasterExecutor.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                execute2(HttpConstants.HttpMethod.POST, baseUrl, path, urlParameters, messageCompose, responseHandler);
            }
        });
    }

    /**
     * Create a HTTP patch operation and add it to the HTTP request queue.
     * @param baseUrl the base URL of the KandyCloud restful server.
     * @param path The HTTP patch path.
     * @param urlParameters The patch parameters.
     * @param messageCompose JSON object to send.
     * @param responseHandler listener for the response.
     */
    public static final void patch(final String baseUrl, final String path,
                                  final QueryParams urlParameters,
                                  final JSONObject messageCompose,
                                  final BaseResponseHandler responseHandler) {

        // HttpClientWrapper sends PATCH as a POST with an X-HTTP-Method-Override header.
        HttpRequestMasterExecutor.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                execute2(HttpConstants.HttpMethod.PATCH, baseUrl, path, urlParameters, messageCompose, responseHandler);
            }
        });
    }

    /**
     * Create a HTTP post operation uploading a file and enqueue it under the given request id.
     * @param uuid the request id.
     * @param baseUrl the base URL of the KandyCloud restful server.
     * @param path The HTTP post path.
     * @param urlParameters The post parameters.
     * @param file the file to upload.
     * @param responseHandler listener for the response.
     */
    public static final void upload(final UUID uuid, final String baseUrl, final String path,
                                  final QueryParams urlParameters,final File file,
                                  final BaseResponseHandler responseHandler) {

        // Keyed by uuid on the master pool; this is the same id that setCancelListener and cancel
        // take.
        HttpRequestMasterExecutor.getInstance().enqueue(uuid, new Runnable() {
            @Override
            public void run() {
                // Calls executeRequest directly because execute2 has no file parameter.
                // responseHandler must be an UploadResponseHandler.
                executeRequest(HttpConstants.HttpMethod.POST, baseUrl, path, urlParameters, null, file, responseHandler);
            }
        });
    }

    /**
     * Create a HTTP get operation and add it to the HTTP request queue.
     * @param baseUrl the base URL of the KandyCloud restful server.
     * @param path The HTTP get path.
     * @param urlParameters The get parameters.
     * @param responseHandler listener for the response.
     */
    public static final void get(final String baseUrl, final String path,
                                  final QueryParams urlParameters,
                                   final BaseResponseHandler responseHandler) {


        HttpRequestMasterExecutor.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                execute2(HttpConstants.HttpMethod.GET, baseUrl, path, urlParameters, null, responseHandler);
            }
        });
    }

    /**
     * Create a HTTP get operation and enqueue it under the given request id.
     * @param uuid the request id.
     * @param baseUrl the base URL of the KandyCloud restful server.
     * @param path The HTTP get path.
     * @param urlParameters The get parameters.
     * @param responseHandler listener for the response.
     */
    public static final void download2(final UUID uuid, final String baseUrl, final String path,
                                      final QueryParams urlParameters,
                                      final BaseResponseHandler responseHandler) {


        KandyLog.d("HttpRequestHelper","HttpRequestMasterExecutor.getInstance().download(): uuid: " + uuid);
        // Keyed by uuid like upload. The body is streamed to the handler only for the download
        // path with a media content type; the handler is then cast to FileDownloadResponseHandler.
        HttpRequestMasterExecutor.getInstance().enqueue(uuid, new Runnable() {
            @Override
            public void run() {
                execute2(HttpConstants.HttpMethod.GET, baseUrl, path, urlParameters, null, responseHandler);
            }
        });
    }

    /**
     * Create a HTTP put operation and add it to the HTTP request queue.
     * @param baseUrl the base URL of the KandyCloud restful server.
     * @param path The HTTP put path.
     * @param urlParameters The put parameters.
     * @param messageCompose JSON object to send.
     * @param responseHandler listener for the response.
     */
    public static final void put(final String baseUrl, final String path,
                                 final QueryParams urlParameters,
                                 final JSONObject messageCompose,
                                 final BaseResponseHandler responseHandler) {


        HttpRequestMasterExecutor.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                execute2(HttpConstants.HttpMethod.PUT, baseUrl, path, urlParameters, messageCompose, responseHandler);
            }
        });
    }

    /**
     * Create a HTTP delete operation and add it to the HTTP request queue.
     * @param baseUrl the base URL of the KandyCloud restful server.
     * @param path The HTTP delete path.
     * @param urlParameters The delete parameters.
     * @param responseHandler listener for the response.
     */
    public static final void delete(final String baseUrl, final String path,
                                    final QueryParams urlParameters,
                                    final BaseResponseHandler responseHandler) {

        // HttpClientWrapper writes no body for DELETE, even when one is passed through
        // executeAsync.
        HttpRequestMasterExecutor.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                execute2(HttpConstants.HttpMethod.DELETE, baseUrl, path, urlParameters, null, responseHandler);
            }
        });
    }



    /**
     * Create a HTTP operation and add it to the HTTP request queue or low priority task queue
     * @param priority request priority: 2 selects the low priority queue, anything else the normal queue.
     * @param method the HTTP method.
     * @param baseUrl the base URL of the KandyCloud restful server.
     * @param path The HTTP path.
     * @param urlParameters The request parameters.
     * @param messageCompose JSON object to send.
     * @param responseHandler listener for the response.
     */
    public static final void executeAsync(int priority,
                                          final HttpConstants.HttpMethod method,
                                          final String baseUrl, final String path,
                                          final QueryParams urlParameters,
                                          final JSONObject messageCompose,
                                          final BaseResponseHandler responseHandler) {
        ExecutorService executorService;

        // Unknown priorities hit the default label, which shares case 1 and uses the master pool.
        // Only 2 selects the three-thread low priority pool.
        switch (priority) {
            default:
            case 1:
                executorService = HttpRequestMasterExecutor.getInstance().getExecutorService();
                break;
            case 2:
                executorService = HttpRequestLowPriorityExecutor.getInstance().getExecutorService();
                break;
        }


        // PATCH has no case here, so it only logs a warning: no request is made and the handler is
        // never called.
        switch (method) {
            case DELETE :
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        execute2(HttpConstants.HttpMethod.DELETE, baseUrl, path, urlParameters, messageCompose, responseHandler);
                    }
                });
                break;
            case PUT:
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        execute2(HttpConstants.HttpMethod.PUT, baseUrl, path, urlParameters, messageCompose, responseHandler);
                    }
                });
                break;
            case GET :
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        execute2(HttpConstants.HttpMethod.GET, baseUrl, path, urlParameters, messageCompose, responseHandler);
                    }
                });
                break;
            case POST :
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        execute2(HttpConstants.HttpMethod.POST, baseUrl, path, urlParameters, messageCompose, responseHandler);
                    }
                });
                break;
            default:
                KandyLog.w("HttpRequestHelper", "executeAsync:  UnKnown method type");
        }

    }
}
