/*
 * Asks the server to join two existing call sessions into one and reports the outcome to the
 * application. The constructor stores the two session identifiers and sets the state to INITIAL.
 * sendCallRequestToServer then builds a JSON body with both identifiers and the local SDP, posts
 * it to /callControl through the shared RestManager, and sets the state to JOINING. The inner
 * ServiceRestResponseHandler receives the reply: on success it stores the returned session data as
 * this call's id, otherwise it calls joinFailed on the call application interface. Checked
 * exceptions raised while sending leave the method unchecked through sneakyThrow.
 */
package com.ixroto.mobile.implementation.services.call;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.CallStates;
import com.ixroto.mobile.api.services.call.JoinCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPostRequest;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JoinCall class is responsible for Joining two calls.
 *
 */
public class JoinCall extends Call implements JoinCallInterface
{

    /** The Constant TAG. */
    private static final String TAG = "JoinCall";

    /** The first call. */
    private String firstCall;

    /** The second call. */
    private String secondCall;

    /** The refer url. */
    private String referUrl;

    /** The from address. */
    private String fromAddress;

    /**
     * Instantiates a new join call.
     *
     * @param firstCall String
     * @param secondCall String
     */
    public JoinCall(String firstCall, String secondCall)
    {
        super();

        setFirstCall(firstCall);
        setSecondCall(secondCall);
        // Starts in INITIAL; sendCallRequestToServer moves it to JOINING once the request has been
        // handed to the RestManager.
        setCallState(CallStates.INITIAL);
    }

    /*
     * Send Join call Request to server
     * @see com.ixroto.mobile.implementation.services.call.Call#sendCallRequestToServer()
     */
    @Override
    public void sendCallRequestToServer()
    {
        try
        {
            // The handler is given this object, so its callbacks report the same JoinCall that
            // made the request.
            ServiceRestResponseHandler restResponse = new ServiceRestResponseHandler(this);

            try
            {
                // The request body is built before execute runs, so a JSONException from it
                // reaches the catch below before anything is sent.
                getRestManager().execute(createPostRequestForJoinCall(), restResponse);
                // Only reached when execute returns without throwing; any failure above leaves the
                // call state as it was.
                setCallState(CallStates.JOINING);
            }
            catch (JSONException e)
            {
                // JSON failures and all other exceptions are wrapped the same way, as a
                // MobileException with code 7 carrying the original message.
                throw new MobileException(7, e.getMessage());
            }
            catch (Exception e)
            {
                throw new MobileException(7, e.getMessage());
            }

        }
        catch (Throwable throwable)
        {
            // The throw keyword here only satisfies the compiler: sneakyThrow throws on its own,
            // so the MobileException reaches the caller unchanged without being declared.
            throw sneakyThrow(throwable);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixroto.mobile.implementation.services.call.Call#handleException(com.ixroto.mobile.api.utilities.exception.MobileException)
     */
    @Override
    public void handleException(MobileException mobileException)
    {

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixroto.mobile.implementation.services.call.Call#sendRespondCallUpdateToServer()
     */
    @Override
    public void sendRespondCallUpdateToServer()
    {

    }

    /**
     * Gets the first call.
     *
     * @return the first call
     */
    public String getFirstCall()
    {
        return firstCall;
    }

    /**
     * Sets the first call.
     *
     * @param firstCall
     *            String
     */
    public void setFirstCall(String firstCall)
    {
        this.firstCall = firstCall;
    }

    /**
     * Gets the second call.
     *
     * @return the second call
     */
    public String getSecondCall()
    {
        return secondCall;
    }

    /**
     * Sets the second call.
     *
     * @param secondCall
     *            String
     */
    public void setSecondCall(String secondCall)
    {
        this.secondCall = secondCall;
    }

    /**
     * Gets the refer url.
     *
     * @return the refer url
     */
    public String getReferUrl()
    {
        return referUrl;
    }

    /**
     * Sets the refer url.
     *
     * @param referUrl
     *            String
     */
    public void setReferUrl(String referUrl)
    {
        this.referUrl = referUrl;
    }

    /**
     * Gets the from address.
     *
     * @return the from address
     */
    public String getFromAddress()
    {
        return fromAddress;
    }

    /**
     * Sets the from address.
     *
     * @param fromAddress
     *            String
     */
    public void setFromAddress(String fromAddress)
    {
        this.fromAddress = fromAddress;
    }

    /**
     * Creates the json for join post request.
     *
     * @return the JSON object
     */
    private JSONObject createJsonForJoinPostRequest() throws JSONException
    {

        JSONObject rootJObject = new JSONObject();

        JSONObject jObject = new JSONObject();

        // The SDP comes from the base class and is logged at TRACE level before it is added to the
        // body.
        String sdp = getLocalSDP();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "SDP will be sent for Join:\n" + sdp);

        // The two stored identifiers go in as firstSessionData and secondSessionData; with
        // org.json, a null value leaves its key out of the object.
        jObject.put("firstSessionData", getFirstCall());
        jObject.put("secondSessionData", getSecondCall());


        jObject.put("sdp", sdp);
        jObject.put("type", "join");

        // The finished body has the shape
        // {"callControlRequest":{"firstSessionData":..,"secondSessionData":..,"sdp":..,"type":"join"}}.
        rootJObject.put("callControlRequest", jObject);

        return rootJObject;
    }

    /**
     * Creates the post request for join call.
     *
     * @return the rest post request
     */
    private RestPostRequest createPostRequestForJoinCall() throws JSONException
    {
        // Posts the join body to the /callControl path; building the body may throw JSONException,
        // which sendCallRequestToServer wraps.
        return new RestPostRequest(createJsonForJoinPostRequest(), "/callControl");
    }

    /**
     * The Class ServiceRestResponseHandler.
     */
    protected class ServiceRestResponseHandler implements RestResponseHandler
    {

        /** The call. */
        private CallInterface	call;

        /**
         * Instantiates a new service rest response handler.
         *
         * @param call
         *            CallInterface
         */
        public ServiceRestResponseHandler(CallInterface call)
        {
            // Holds the call passed to the application callbacks; because this is an inner class,
            // setCallId and getCallApplicationInterface still act on the enclosing JoinCall.
            this.call = call;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ixroto.mobile.core.restmanager.RestResponseHandler#onFinish(com.ixroto.mobile.core.restmanager.RestResponse)
         */
        @Override
        public void onFinish(RestResponse restResponse)
        {
            // Any HTTP status other than 200 is a failure whose message carries the reason phrase,
            // for example "Join call failed :: Not Found".
            if (restResponse.getResponseCode() != 200)
            {
                // Each application callback is wrapped so that an exception from application code
                // is logged instead of escaping into the RestManager.
                try
                {
                    getCallApplicationInterface().joinFailed(this.call, new MobileError(4, "Join call failed :: " + restResponse.getReasonPhrase()));
                }
                catch (Exception ex)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
                }
            }
            else
            {
                try
                {
                    // A body that is not JSON, or one missing the callControlResponse, statusCode
                    // or sessionData key, throws JSONException and ends in joinFailed below.
                    JSONObject rootJObject = new JSONObject(restResponse.getResponseBody());

                    // Only a statusCode of 0 counts as success; for
                    // {"callControlResponse":{"statusCode":0,"sessionData":"s1"}} the call id
                    // becomes "s1" before joinSucceeded is called.
                    if (rootJObject.getJSONObject("callControlResponse").getInt("statusCode") == 0)
                    {
                        String sessionData = rootJObject.getJSONObject("callControlResponse").getString("sessionData");

                        setCallId(sessionData);
                        try
                        {
                            getCallApplicationInterface().joinSucceeded(this.call);
                        }
                        catch (Exception ex)
                        {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
                        }
                    }
                    else
                    {
                        // A 200 reply with a nonzero statusCode fails with a fixed message and no
                        // further detail.
                        try
                        {
                            getCallApplicationInterface().joinFailed(this.call, new MobileError(4, "Join call failed"));
                        }
                        catch (Exception ex)
                        {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
                        }
                    }
                }
                catch (JSONException e)
                {
                    try
                    {
                        getCallApplicationInterface().joinFailed(this.call, new MobileError(4, "Join call failed :: " + e.getMessage()));
                    }
                    catch (Exception ex)
                    {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
                    }
                }

            }

        }

        /*
         * (non-Javadoc)
         *
         * @see com.ixroto.mobile.core.restmanager.RestResponseHandler#onException(java.lang.Exception)
         */
        @Override
        public void onException(Exception e)
        {
            // A MobileException keeps its own code and message; any other exception is reported
            // with code 7 and its localized message.
            if (e instanceof MobileException)
            {
                try
                {
                    getCallApplicationInterface().joinFailed(call, new MobileError((MobileException) e));
                }
                catch (Exception ex)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
                }
            }
            else
            {
                try
                {
                    getCallApplicationInterface().joinFailed(call, new MobileError(7, "Join call failed : " + e.getLocalizedMessage()));
                }
                catch (Exception ex)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
                }

            }

        }

    }

    /**
     * Gets the rest manager.
     *
     * @return the rest manager
     */
    public RestManager getRestManager()
    {
        // Returns the process-wide RestManager instance on each call; sendCallRequestToServer
        // reaches the server only through this method.
        return RestManager.getInstance();
    }

    /**
     * Rethrows the given throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Casting to the type parameter T lets a checked Throwable be thrown from a method that
        // declares none, since generic casts are not checked at run time; the method never returns
        // normally.
        throw (T) thrown;
    }

}
