/*
 * Singleton REST helper for call-related requests to the configured host. Each network method
 * first gets a user access token from RequestUtils, reports a missing token or bad input to the
 * caller's listener and returns without sending anything. Otherwise it builds query parameters,
 * gets a path from UrlBuilder and sends an HTTP request through HttpRequests. The reply goes back
 * through SdpResponseHandler or SimpleResponseHandler to the listener passed in. The class extends
 * CallNotificationDispatcher and overrides its missed-call callback.
 */
package com.ixroto.kandy.providers.rest.account;

import android.text.TextUtils;

import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.SimpleResponseHandler;
import com.ixroto.kandy.base.UrlBuilder;
import com.ixroto.kandy.call.listeners.SdpResponseHandler;
import com.ixroto.kandy.call.listeners.SdpResponseListener;
import com.ixroto.kandy.calls.CallNotificationDispatcher;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.telephony.TelephonyInfo;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;

public class CallService2 extends CallNotificationDispatcher {

    private static final String TAG = CallService2.class.getSimpleName();
    /**
     * Lazily created single instance, read and written only inside the synchronized getInstance.
     */
    private static CallService2 instance = null;

    /**
     * Synchronized on the class, so concurrent first calls still create just one instance.
     */
    public static synchronized CallService2 getInstance() {
        if (instance == null)
            instance = new CallService2();
        return instance;
    }

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private CallService2() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    public IKandyOutgoingCall createVoipCall(KandyRecord callee, KandyRecord caller, KandyOutgingVoipCallOptions options) {
        throw new UnsupportedOperationException();
    }

    public IKandyOutgoingCall createPstnCall(KandyRecord callee, String dnis, KandyOutgoingPSTNCallOptions options) {
        throw new UnsupportedOperationException();
    }

    public IKandyOutgoingCall createCall(KandyRecord callee, KandyRecord caller) {
        throw new UnsupportedOperationException();
    }

    public void setVideoImageOrientation(KandyVideoCallImageOrientation orientation) {
        KandyLog.d(TAG, "rotateCameraOrientationToPosition: orientation: " + orientation);
        throw new UnsupportedOperationException();
    }

    /**
     * Get SDK HOST URL from configurations
     */
    public String getHostUrl() {
        // Read on every call rather than cached, so a change to the global host setting applies to
        // the next request.
        return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
    }

    /**
     * Sends a GET to the forward-ACK path with the call identifiers; SdpResponseHandler turns the
     * reply into callbacks on listener, which is null-checked here only on the token failure path.
     */
    public void sendSdpOffer(String callId, String unique_id, SdpResponseListener listener) {
        KandyLog.d(TAG, "forwardACK call_id: " + callId);
        String accessToken = RequestUtils.getAccessToken2(RequestUtils.AccessTokenType.USER);

        // With no token no request is sent, and the failure is reported with code 400.
        if (accessToken == null) {
            KandyLog.e(TAG, "forwardACK:  invalid accessToken");
            if (listener != null)
                listener.onRequestFailed(400, " invalid accessToken");
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);
        // When callId is null, neither call_id nor unique_id is added, and the GET still goes out
        // with only the token parameters.
        if (callId != null) {
            params.add("call_id", callId);
            // A null or empty unique_id falls back to the call id: callId "c1" with unique_id ""
            // sends call_id=c1 and unique_id=c1.
            unique_id = !TextUtils.isEmpty(unique_id) ? unique_id : callId;
            params.add("unique_id", unique_id);
        }
        HttpRequests.get(getHostUrl(), getAckPath(), params,
                null, new SdpResponseHandler(listener));

    }

    public boolean isVoipEnabled() {
        throw new UnsupportedOperationException();
    }

    /**
     * Get forward ACK path
     */
    public String getAckPath() {
        // A fresh UrlBuilder per call; the chain appends the base, users, calls and forward parts
        // in that order, and build() returns the joined path.
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.appendBaseUrl().users().calls().forward();
        return urlBuilder.build();
    }

    public boolean isPstnEnabled() {

        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance();
        if (telephonyInfo.isInCall()) {
            return true;
        }
        return false;
    }

    /**
     * Posts the given DID, passed in the parameter named KandyRecord, to the associate path.
     * listener is called without a null check, so callers must pass one; both validation failures
     * use code 60001 and send nothing.
     */
    public void subscribeToCallEvents(String KandyRecord, KandyResponseListener listener) {
        KandyLog.d(TAG, "associateDID: " + KandyRecord);
        String accessToken = RequestUtils.getAccessToken2(RequestUtils.AccessTokenType.USER);

        if (accessToken == null) {
            KandyLog.e(TAG, "associateDID:  invalid accessToken");
            listener.onRequestFailed(60001, "associateDID:  invalid accessToken");
            return;
        }

        // Checked after the token, so with neither a token nor a DID only the token error is
        // reported.
        if (TextUtils.isEmpty(KandyRecord)) {
            KandyLog.e(TAG, "associateDID:  missing DID");
            listener.onRequestFailed(60001, "associateDID:  missing DID");
            return;
        }
        QueryParams params = RequestUtils.createParams(accessToken);
        params.add("did", KandyRecord);

        HttpRequests.post(getHostUrl(), getAssociateDidPath(), params, null, new SimpleResponseHandler(listener));

    }

    /**
     * Same checks, error code and order as subscribeToCallEvents, but posts to the disassociate
     * path.
     */
    public void unsubscribeFromCallEvents(String KandyRecord, KandyResponseListener listener) {
        KandyLog.d(TAG, "disassociateDID: " + KandyRecord);
        String accessToken = RequestUtils.getAccessToken2(RequestUtils.AccessTokenType.USER);

        if (accessToken == null) {
            KandyLog.e(TAG, "disassociateDID:  invalid accessToken");
            listener.onRequestFailed(60001, "disassociateDID:  invalid accessToken");
            return;
        }
        if (TextUtils.isEmpty(KandyRecord)) {
            KandyLog.e(TAG, "disassociateDID:  missing DID");
            listener.onRequestFailed(60001, "disassociateDID:  missing DID");
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);
        params.add("did", KandyRecord);

        HttpRequests.post(getHostUrl(), getDisassociateDidPath(), params, null, new SimpleResponseHandler(listener));
    }

    /**
     * Sends a DELETE with the call id to the reject path and reports the outcome through listener,
     * always handing back the same call object that was passed in.
     */
    public void rejectCall(final IKandyCall call, final KandyCallResponseListener listener) {
        String accessToken = RequestUtils.getAccessToken2(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "rejectKandyCall:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(call, 60001, "rejectKandyCall:  missing accessToken");
            }
            return;
        }

        // Also rejects a call whose id is null or empty; when call itself is null, listener
        // receives null as the call.
        if (call == null || (call != null && TextUtils.isEmpty(call.getCallId()))) {
            KandyLog.e(TAG, "rejectKandyCall:  missing Active call or call Id");
            if (listener != null)
                listener.onRequestFailed(call, 60001, "rejectKandyCall:  missing call Id");
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);
        params.add("call_id", call.getCallId());

        // The anonymous KandyResponseListener adapts SimpleResponseHandler's callbacks, which
        // carry no call, to KandyCallResponseListener by attaching the captured call; both
        // callbacks tolerate a null listener.
        HttpRequests.delete(getHostUrl(), getRejectCallPath(), params, null,
                new SimpleResponseHandler(new KandyResponseListener() {

                    @Override
                    public void onRequestSucceded() {
                        if (listener != null) {
                            listener.onRequestSucceeded(call);
                        }
                    }

                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        KandyLog.e(TAG, "rejectKandyCall: " + err);
                        if (listener != null) {
                            listener.onRequestFailed(call, responseCode, err);
                        }
                    }
                }));
    }

    /**
     * Same UrlBuilder chain as getAckPath, but ending in reject() instead of forward().
     */
    private String getRejectCallPath() {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.appendBaseUrl().users().calls().reject();
        return urlBuilder.build();
    }

    /**
     * Differs from getDisassociateDidPath only in its last step, unmute() versus mute().
     */
    private String getAssociateDidPath() {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.appendBaseUrl()
                .users().didUsersLists().users().unmute();
        return urlBuilder.build();
    }

    private String getDisassociateDidPath() {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.appendBaseUrl().users().didUsersLists().users().mute();
        return urlBuilder.build();
    }

    public KandyCallSettings getCallSettings() {
        KandyLog.d(TAG, "getSettings");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onMissedCall(KandyMissedCallMessage call) {
        throw new UnsupportedOperationException();
    }
}
