/*
 * Call service whose working operations talk to REST endpoints: sending a forward acknowledgement
 * for a call, and associating or disassociating a DID number for the user. Each of these gets the
 * user access token, builds a query carrying it plus one operation parameter, and passes a
 * listener adapter to RestClient along with the host from KandyReportSettings. Paths are built
 * with UrlBuilder under Settings.VERSION. One shared instance comes from getInstance, and
 * isEnabled reports the call-service feature flag.
 */
package com.ixroto.kandy.registration;

import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.report.KandyReportSettings;
import com.ixroto.kandy.core.services.calls.CallServiceBase;
import com.ixroto.kandy.core.services.calls.listeners.ForwardAckListener;
import com.ixroto.kandy.core.services.calls.listeners.ForwardAckListenerAdapter;
import com.ixroto.kandy.rest.path.AccessTokenProvider;
import com.ixroto.kandy.rest.path.AccessTokenProvider.TokenType;
import com.ixroto.kandy.rest.path.ResponseListenerAdapter;
import com.ixroto.kandy.rest.path.UrlBuilder;
import com.ixroto.kandy.device.features.FeatureFlags;
import com.ixroto.kandy.http.QueryBuilder;
import com.ixroto.kandy.http.RestClient;

import org.apache.http.util.TextUtils;

public class CallService2 extends CallServiceBase {

    private static final String TAG = CallService2.class.getSimpleName();

    /**
     * Created lazily inside the class-locked getInstance, so concurrent first calls share one
     * instance.
     */
    private static CallService2 instance = null;

    private CallService2() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Creates a singleton instance of the Call Service
     *
     * @return The instance of the Call Service
     */
    public synchronized static CallService2 getInstance() {
        if (instance == null) {
            instance = new CallService2();
        }
        return instance;
    }

    @Override
    public IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee, KandyOutgingVoipCallOptions option) {
        KandyLog.d(TAG, "createVoipCall: callee: " + callee + " isStartVideo: " + option);
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyOutgoingCall createPstnCall(KandyRecord caller, String callee, KandyOutgoingPSTNCallOptions pstnCallOptions) {
        KandyLog.d(TAG, "createOutCall: callee: " + callee);
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyOutgoingCall createSipTrunkCall(KandyRecord caller, KandyRecord callee) {
        KandyLog.d(TAG, "createSIPTrunkCall: caller: " + caller + " callee: " + callee);
        throw new UnsupportedOperationException();
    }

    @Override
    public void rotateCameraOrientation(KandyVideoCallImageOrientation position) {
        KandyLog.d(TAG, "rotateCameraOrientationToPosition: orientation: " + position);
        throw new UnsupportedOperationException();
    }

    /**
     * The host is read from KandyReportSettings on every request, so a changed host applies to the
     * next call.
     */
    public String getServerUrl(){
        return KandyReportSettings.getInstance().getKandyHostURL();
    }


    @Override
    public void sendForwardAck(String callId, final ForwardAckListener resultListener) {
        KandyLog.d(TAG, "forwardACK call_id: " + callId);

        String token = AccessTokenProvider.getAccessToken(TokenType.USER);

        // With no user token the method only logs and returns, and resultListener is not called.
        if (token == null) {
            KandyLog.e(TAG, "forwardACK:  invalid accessToken");
            return;
        }

        QueryBuilder query = AccessTokenProvider.buildQuery(token);
        // call_id is added only when non-null. A null id sends a request that carries only the
        // token.
        if (callId != null) {
            query.addParameter("call_id", callId);
        }
        RestClient.doGet(getServerUrl(), getForwardUrl(), query, null, new ForwardAckListenerAdapter(resultListener));
    }

    @Override
    public boolean isSupported() {
        throw new UnsupportedOperationException();
    }

    /**
     * Resolves to Settings.VERSION + "/users/calls/forward".
     */
    public String getForwardUrl(){
        return new UrlBuilder().base().users().calls().forward().build();
    }

    /**
     * Indicate if Call service is enabled
     *
     * @return <code>true</code> if the CallServices is enabled, <code>false</code> otherwise
     */
    public boolean isEnabled() {
        // Reads the flag on each call, so the result follows the current FeatureFlags state.
        return FeatureFlags.getInstance().isCallServiceEnabled();
    }

    /**
     * Sending association request to portal
     * @param did DID number ot associate
     * @param result result listener
     */
    public void associateDid(String did, KandyResponseListener result){
        KandyLog.d(TAG, "associateDID: " + did);

        String token =  AccessTokenProvider.getAccessToken(TokenType.USER);

        // The token is checked before the DID, and both failures use code 60001. result is called
        // directly here, so callers must pass a non-null listener.
        if(token == null){
            KandyLog.e(TAG,"associateDID:  invalid accessToken");
            result.onRequestFailed(60001, "associateDID:  invalid accessToken");
            return;
        }

        // This TextUtils is the Apache one: it treats both null and "" as empty, and either one
        // fails the request before anything is sent.
        if(TextUtils.isEmpty(did)){
            KandyLog.e(TAG, "associateDID:  missing DID");
            result.onRequestFailed(60001, "associateDID:  missing DID");
            return;
        }

        QueryBuilder query = AccessTokenProvider.buildQuery(token);
        query.addParameter("did", did);

        // Association is a PUT on the associate URL with the number in the did query parameter.
        // disassociateDid sends a DELETE to the same URL.
        RestClient.doPut(getServerUrl(), getAssociateUrl(), query, null, new ResponseListenerAdapter(result));
    }

    /**
     * Sending disassociation request to portal
     * @param did DID number to disassociate
     * @param result result listener
     */
    public void disassociateDid(String did, KandyResponseListener result){
        KandyLog.d(TAG, "disassociateDID: " + did);

        String token =  AccessTokenProvider.getAccessToken(TokenType.USER);

        if(token == null){
            KandyLog.e(TAG,"disassociateDID:  invalid accessToken");
            result.onRequestFailed(60001, "disassociateDID:  invalid accessToken");
            return;
        }

        if(TextUtils.isEmpty(did)){
            KandyLog.e(TAG,"disassociateDID:  missing DID");
            result.onRequestFailed(60001, "disassociateDID:  missing DID");
            return;
        }

        QueryBuilder query = AccessTokenProvider.buildQuery(token);
        query.addParameter("did", did);

        RestClient.doDelete(getServerUrl(), getAssociateUrl(), query, null, new ResponseListenerAdapter(result));
    }

    /**
     * Resolves to Settings.VERSION + "/users/billing/dids/associate". One path serves both
     * association directions, and the HTTP method decides which.
     */
    private String getAssociateUrl() {
        return new UrlBuilder().base().users().billing().dids().associate().build();
    }

    public KandyCallSettings getSettings(){
        KandyLog.d(TAG, "getSettings");
        throw new UnsupportedOperationException();
    }
}
