/*
 * Base class for one call session, shared by concrete incoming and outgoing call types that
 * implement sendCallRequestToServer. Each public control method posts its work onto the task
 * thread through threadDispatcher and returns at once. Video start and stop, hold, unhold and
 * transfer are handed to operationExecutor as operation objects. Mute, unmute, camera switching
 * and end call check the call state and act on webRTCCall directly. Outcomes reach the
 * CallApplicationListener through dispatchCallback or dispatchNotification, while callState, the
 * stored mediaState, the muted flag and the audit timer are the state these paths share.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCall;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.models.CallControlWrapper;
import com.ixroto.mobile.impl.services.call.operations.ExecutorInterruptionHandler;
import com.ixroto.mobile.impl.services.call.operations.ExecutorStates;
import com.ixroto.mobile.impl.services.call.operations.HoldLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.OperationExecutor;
import com.ixroto.mobile.impl.services.call.operations.TransferLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.UnholdLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.VideoStartLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.VideoStopLocalOfferOperation;
import com.ixroto.mobile.impl.utilities.CallAudioManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.JsonParser;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * webRTCCall is never assigned in this class, so a subclass must set it before anything that
 * reaches it runs, including setCallId, the video view setters, mute, dispose and getMediaState on
 * a live call.
 */
public abstract class Call implements CallInterface {

    private static final String TAG = "Call";
    private String callerAddress;
    private String calleeAddress;
    private String callerName = "";
    private String callId = null;
    protected VideoView remoteVideoView;
    protected VideoView localVideoView;
    /**
     * The same CallState instance is returned by getCallState for the whole call. Its fields
     * change only inside the notification task posted by setCallState.
     */
    private CallState callState = new CallState();
    /**
     * The last media state reported to the listener, replaced only by setMediaState. getMediaState
     * does not read it and builds a fresh snapshot from webRTCCall instead.
     */
    private MediaState mediaState = new MediaState();
    /**
     * Not read in this class; kept only for the getter and setter below.
     */
    protected MediaState previousMediaState = new MediaState();
    /**
     * A shared singleton, so every call posts tasks, callbacks and notifications through the same
     * dispatcher.
     */
    protected CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();

    protected WebRTCCall webRTCCall;
    /**
     * Runs the local-offer operations built by videoStart, videoStop, holdCall, unHoldCall and
     * transferCall. dispose checks its state before tearing down webRTCCall.
     */
    protected OperationExecutor operationExecutor = new OperationExecutor(this);
    protected CallApplicationListener callApplicationInterface;
    // video options
    protected boolean isVoiceEnabled;
    protected boolean isVideoEnabled;
    /**
     * Set only on the mute and unmute success paths and returned by isMute. It is kept apart from
     * mediaState.localAudio, which mute and unMute read instead.
     */
    protected boolean muted;
    /**
     * The remote session description; canReceiveVideo treats null as no video.
     */
    protected String remoteSDP = null;

    // sending audit to web service
    private Timer auditTimer = null;
    /**
     * Filled in by dispose from CallServiceProvider, and used there to remove this call and count
     * the calls left.
     */
    private CallServiceBase callService;

    /*
     * This method responsible for sending videoStart request to webServer
     */
    @Override
    public void videoStart() {
        // The outcome is reported by the operation through the executor, not by this method. The
        // caller returns before the operation has even been built.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "videoStart is called");

                VideoStartLocalOfferOperation operation = new VideoStartLocalOfferOperation(Call.this);
                operationExecutor.execute(operation);
            }
        });
    }

    /*
     * This method responsible for sending videoStop request to webServer
     */
    @Override
    public void videoStop() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "VideoStop is called");

                VideoStopLocalOfferOperation operation = new VideoStopLocalOfferOperation(Call.this);
                operationExecutor.execute(operation);
            }
        });
    }

    /*
     * This method responsible for sending holdCall request to webServer
     */
    @Override
    public void holdCall() {
        // Same pattern as videoStart: the hold offer is built and run on the task thread.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "holdCall is called");

                HoldLocalOfferOperation operation = new HoldLocalOfferOperation(Call.this);
                operationExecutor.execute(operation);
            }
        });
    }

    /*
     * This method responsible for sending unHoldCall request to webServer
     */
    @Override
    public void unHoldCall() {
        // Mirrors holdCall with the unhold operation.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "unHoldCall is called");

                UnholdLocalOfferOperation operation = new UnholdLocalOfferOperation(Call.this);
                operationExecutor.execute(operation);
            }
        });
    }

    /*
     * This method responsible for mute local audio. unlink voice between local side and remote side
     */
    @Override
    public void mute() {
        // All checks and the WebRTC toggle run on the task thread, and every result is reported
        // through muteSucceeded or muteFailed as a callback.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "mute is called");

                // The already-muted check comes before the state check, so a call that is already
                // muted gets this error even when its state would also be rejected.
                if (getMediaState().localAudio == false) {
                    muteFailed(new MobileError(5, "current state is already mute"));
                    return;
                }

                // Mute is allowed only while IN_CALL or REMOTELY_HELD. For example, a call that is
                // ON_HOLD fails here with code 5 and webRTCCall is left untouched.
                if (getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.REMOTELY_HELD) {
                    muteFailed(new MobileError(
                            5,
                            "mute is not suitable operation for current call state :" + getCallState().getType()));
                } else if (webRTCCall.setAudioEnabled(false) == false) {
                    // setAudioEnabled returning false means WebRTC refused the change; muted and
                    // the media state stay as they were.
                    muteFailed(new MobileError(
                            13,
                            "mute failed from webRTC"));
                } else {
                    muteSucceeded();
                }
            }
        });
    }

    private void muteSucceeded() {
        LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "Mute call succeeded local audio state :" + getMediaState().localAudio);
        // muted is set before mediaStateChanged, so isMute is already true when the listener hears
        // of the new media state.
        muted = true;
        // getMediaState now reads localAudio false from WebRTC, which differs from the stored
        // state. mediaStateChanged therefore replaces it and posts a mediaStatusChanged
        // notification.
        mediaStateChanged(getMediaState());
        // The mute and unmute callbacks pass this call as a second argument to dispatchCallback,
        // while the end-call callbacks use the one-argument form.
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.muteCallSucceed(Call.this);
            }
        },this);
    }

    private void muteFailed(final MobileError error) {
        LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.ERROR, TAG, "Mute call can not be done. Error : " + error.getErrorMessage());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.muteCallFailed(Call.this, error);
            }
        },this);

    }

    /*
     * This method responsible for resume unMute local audio. link voice between local side and remote side
     */
    @Override
    public void unMute() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "unMute is called");

                // Mirror of mute: already unmuted is rejected first, then the state is checked
                // against IN_CALL and REMOTELY_HELD, then WebRTC audio is turned on.
                if (getMediaState().localAudio == true) {
                    unMuteFailed(new MobileError(5, "current state is already unmute"));
                    return;
                }

                if (getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.REMOTELY_HELD) {
                    unMuteFailed(new MobileError(
                            5,
                            "unMute is not suitable operation for current call state :" + getCallState().getType()));
                } else if (webRTCCall.setAudioEnabled(true) == false) {
                    unMuteFailed(new MobileError(
                            13,
                            "unMute failed from webRTC"));
                } else {
                    unMuteSucceeded();
                }
            }
        });
    }

    private void unMuteSucceeded() {
        LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "unMute call succeeded local audio state :" + getMediaState().localAudio);
        // Cleared before the media-state notification, so isMute is false by the time the listener
        // is told.
        muted = false;
        mediaStateChanged(getMediaState());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.unMuteCallSucceed(Call.this);
            }
        },this);
    }

    private void unMuteFailed(final MobileError error) {
        LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.ERROR, TAG, "unMute call can not be done. Error : " + error.getErrorMessage());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.unMuteCallFailed(Call.this, error);
            }
        },this);
    }

    /*
     * This method responsible for sending endCall request to server
     */
    @Override
    public void endCall() throws MobileException {

        // The state check runs on the task thread, not the caller's thread. The declared
        // MobileException is never thrown by this body.
        Runnable endCallTask = new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "endCall is called");
                // Ending is refused only from ENDED or INITIAL. For example, from IN_CALL the
                // state is set to ENDED with reason text and status code 9901, and then the
                // request is sent.
                if ((getCallState().getType() != CallState.Type.ENDED) &&
                        (getCallState().getType() != CallState.Type.INITIAL)) {
                    setCallState(CallState.Type.ENDED, "Ended by local user", 9901);
                    // The state change is only posted as a notification, so the request is sent
                    // while callState may still report the old type.
                    sendEndCallRequest();
                } else {
                    endCallFailed(new MobileError(
                            5,
                            "Current state is not suitable for end call"));
                }
            }
        };
        threadDispatcher.dispatchTask(endCallTask);
    }

    protected void sendEndCallRequest() {

        // Without a callId the server cannot be asked, and the method returns before any dispose
        // or listener callback.
        if (callId == null) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "will not send end call request to server since callId is null");
            return;
        }

        LogManager.log(Constants.LogLevel.INFO, TAG, "sending end call request to server");

        // The result handler runs in the REST layer's response callback, and each path through it
        // ends in dispose.
        RequestAdapterFactory.createRequestAdapter().sendEndCallRequest(this, new RestResponseHandler() {

            @Override
            public void onFinish(RestResponse restResponse) {

                // A missing response or body still disposes local resources, and then reports
                // endCallFailed with code 4.
                if ((restResponse == null) || (restResponse.getResponseBody() == null)) {
                    dispose();
                    endCallFailed(new MobileError(
                            4,
                            "RestResponse for end call is null"));
                } else {
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "result code for send end call is " + restResponse.getResponseCode());
                    // The body is parsed as a CallControlWrapper, and the server's own status code
                    // is taken from its inner call-control response for the error check.
                    CallControlWrapper call = JsonParser.getFromJSON(restResponse.getResponseBody(), CallControlWrapper.class);
                    int statusCode = call.getCallControlResponse().getStatusCode();
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "status code for send end call is " + statusCode);

                    try {
                        // callControlErrorCheck returns only for HTTP 200 or 201. Any other code
                        // throws, and control skips to the catch.
                        callControlErrorCheck(restResponse.getResponseCode(), statusCode);
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "endCall request sent successfully. response : " + restResponse);
                        // Local teardown happens before the success callback, so the listener sees
                        // a call that is already removed from the service.
                        dispose();
                        endCallSucceeded();
                    } catch (MobileException e) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "endCall request failed." + "Exception description : " + e.getMessage());
                        dispose();
                    }
                }

            }

            @Override
            public void onException(Exception e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "endCall request failed." + "Exception description : " + e.getMessage());
                // A transport exception is handled like a rejected response: log, then dispose,
                // with no listener callback.
                dispose();
            }
        });
    }

    private void endCallSucceeded() {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.endCallSucceeded(Call.this);
            }
        });
    }

    private void endCallFailed(final MobileError error) {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.endCallFailed(Call.this, error);
            }
        });
    }

    /**
     * Teardown runs in this order: leave the call service, stop any running operation and then the
     * WebRTC call, stop the shared video sources if no call is left, cancel the audit timer, and
     * finally post the ENDED state.
     */
    public void dispose() {

        // The service is looked up again on every dispose and kept in the field for the size check
        // below. A null provider result skips both removal and the video-source check.
        callService = CallServiceProvider.createCallService();
        if (callService != null) {
            callService.removeCall(this);
        }

        // While an operation is still running, webRTCCall is disposed only in onFinish, after the
        // executor reports the interruption done. So the WebRTC call outlives this method in that
        // case.
        if (operationExecutor.getExecuterState() != ExecutorStates.IDLE) {
            operationExecutor.interruptExecutor(false, new ExecutorInterruptionHandler() {
                @Override
                public void onFinish() {
                    webRTCCall.dispose();
                }
            });
        } else {
            webRTCCall.dispose();
        }

        // removeCall ran first, so a size of 0 means this was the last call and the shared capture
        // sources can stop.
        if(callService != null && callService.calls.size() == 0){
            WebRTCCallManager.getInstance().stopVideoSources();
        }


        stopAudit();
        // The two-argument setCallState uses the default reason and code 9900. Because a
        // notification is sent only on a type change, a call already set to ENDED by endCall
        // produces no second callStatusChanged.
        setCallState(CallState.Type.ENDED);
        LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "Call is disposed!");
    }

    @Override
    public void switchAudioRoute(final Constants.AudioOutRoute newRoute) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // The speaker is turned on only for AR_SPEAKER; any other route turns it off.
                CallAudioManager.getInstance().activateSpeaker(newRoute == Constants.AudioOutRoute.AR_SPEAKER);
                // The route is written into the stored mediaState. mediaStateChanged does not
                // compare audioRoute, so a route change alone sends no mediaStatusChanged
                // notification.
                mediaState.audioRoute = newRoute;
                mediaStateChanged(getMediaState());

            }
        });
    }

    @Override
    public void switchCameraToPosition(final int position) throws MobileException {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                CallState.Type callStateType = getCallState().getType();

                // Camera switching needs an IN_CALL or REMOTELY_HELD call. Otherwise it only logs
                // and returns, and no listener callback is made.
                if (callStateType != CallState.Type.IN_CALL && callStateType != CallState.Type.REMOTELY_HELD) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "switchCaptureDeviceToPosition is " +
                            "not available in call state: " + getCallState().getType());
                    return;
                }

                // With local video off there is no active capture device to move, so the request
                // is dropped with a log entry.
                if (getMediaState().localVideo == false) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "switchCaptureDeviceToPosition is " +
                            "not available in when local video is off");
                    return;
                }

                try {
                    // A failure from WebRTC is logged only. The declared MobileException is never
                    // thrown to the caller, because everything runs inside the dispatched task.
                    webRTCCall.setCurrentCaptureDevicePosition(position);
                } catch (MobileException e) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Exception occurred while setCurrentCaptureDevicePosition", e);
                }


            }
        });

    }

    @Override
    public void join(final CallInterface anotherCall, final VideoView localVideoView, final VideoView remoteVideoView) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Join accepts IN_CALL, ON_HOLD and ON_DOUBLE_HOLD, which is a different set from
                // mute's. The failure callback here is invoked directly on the task thread, not
                // through dispatchCallback.
                if (getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.ON_HOLD && getCallState().getType() != CallState.Type.ON_DOUBLE_HOLD) {
                    callApplicationInterface.joinFailed(Call.this, new MobileError(
                            5,
                            "join is not available in call state: "
                                    + getCallState().getType()));
                    return;
                }

                ((CallService) CallServiceProvider.createCallService()).createJoinCall(Call.this, anotherCall, localVideoView, remoteVideoView);
            }
        });
    }

    @Override
    public void transferCall(final String newAddress) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // The target address goes into the transfer operation unchanged; any checks on it
                // belong to the operation.
                TransferLocalOfferOperation operation = new TransferLocalOfferOperation(Call.this, newAddress);
                operationExecutor.execute(operation);
            }
        });
    }

    @Override
    public String getCallerAddress() {
        return callerAddress;
    }

    @Override
    public String getCalleeAddress() {
        return calleeAddress;
    }

    public void setCalleeAddress(String calleeAddress) {
        this.calleeAddress = calleeAddress;
    }

    public void setCallerAddress(String callerAddress) {
        this.callerAddress = callerAddress;
    }

    // this function check if error exist in response of call control request
    public void callControlErrorCheck(int result, int statusCode) throws MobileException {
        // Maps the HTTP result and the server's status code to a MobileException. Only 200 and 201
        // return normally. For example, 400 with statusCode 27 throws code 2, 400 with 37 throws
        // code 3, any 404 throws code 7, and an unlisted code such as 302 falls to the default
        // with code 7.
        LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "callControlErrorCheck {" + result + "}{" + statusCode + "}");

        switch (result) {
            // Successful
            case 200:
                LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "callControlErrorCheck done, result is successfull, http : " + result);
                break;
            case 201:
                LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "callControlErrorCheck done, result is successfull, http : " + result);
                break;

            //Not valid request's parameters
            case 400:
                // Within HTTP 400 only statusCode 27 yields code 2; 35, 37, 38 and any other value
                // yield code 3, with different messages.
                switch (statusCode) {
                    case 37:
                        throw new MobileException(3, "callControlErrorCheck failed by invalid parameter value, http : " + result);
                    case 35:
                        throw new MobileException(3, "callControlErrorCheck failed by service not authorized, http : " + result);
                    case 38:
                        throw new MobileException(3, "callControlErrorCheck failed by malformed message in responseBody, http : " + result);
                    case 27:
                        throw new MobileException(2, "callControlErrorCheck failed by authorization exception, http : " + result);
                    default:
                        throw new MobileException(3, "callControlErrorCheck failed, http : " + result);
                }

            //unauthorized
            case 401:
                throw new MobileException(2, "callControlErrorCheck failed by credentials exception, http : " + result);

            //Forbiden
            case 403:
                throw new MobileException(2, "callControlErrorCheck failed by forbidden exception, http : " + result);

            // Not Found
            case 404:
                // Both branches throw code 7; statusCode 42 changes only the message.
                switch (statusCode) {
                    case 42:
                        throw new MobileException(7, "callControlErrorCheck failed by sip session exception, http : " + result);
                    default:
                        throw new MobileException(7, "callControlErrorCheck failed by non valid api request exception, http : " + result);
                }
            //Not supported Http method
            case 405:
                throw new MobileException(5, "callControlErrorCheck failed by not supported http method exception, http : " + result);

            // Internal server error
            case 500:
                throw new MobileException(4, "callControlErrorCheck failed by internal server exception, http : " + result);
            case 503:
                throw new MobileException(4, "callControlErrorCheck failed by service unavailable exception, http : " + result);

            default:
                throw new MobileException(7, "callControlErrorCheck failed, http : " + result);

        }
    }

    @Override
    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        // The id is forwarded to webRTCCall before it is stored here, so webRTCCall must already
        // exist when a callId arrives.
        webRTCCall.setCallId(callId);
        this.callId = callId;
    }

    @Override
    public void setLocalVideoView(VideoView localVideoView) {
        this.localVideoView = localVideoView;
        // The view is passed on to WebRTC right away, so setting it mid-call redirects rendering
        // without further steps.
        webRTCCall.setLocalVideoView(this.localVideoView);
    }

    @Override
    public void setRemoteVideoView(VideoView remoteVideoView) {
        this.remoteVideoView = remoteVideoView;
        webRTCCall.setRemoteVideoView(this.remoteVideoView);
    }

    /*
    * Getters & Setters
    */
    protected CallApplicationListener getCallApplicationInterface() {
        return callApplicationInterface;
    }

    protected void setCallApplicationInterface(
            CallApplicationListener callApplicationInterface) {
        this.callApplicationInterface = callApplicationInterface;
    }

    public void mediaStateChanged(MediaState newMediaState) {

        // Only localAudio, remoteVideo, localVideo and captureDevicePosition are compared, so a
        // new state that differs in other fields alone is ignored.
        if (newMediaState.localAudio != mediaState.localAudio || newMediaState.remoteVideo != mediaState.remoteVideo
                || newMediaState.localVideo != mediaState.localVideo || newMediaState.captureDevicePosition != mediaState.captureDevicePosition) {
            setMediaState(newMediaState);
        }
    }

    private void setMediaState(MediaState newMediaState) {

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Current Media State : local audio : " + newMediaState.localAudio + "localVideo : " + newMediaState.localVideo + "remoteVideo : " + newMediaState.remoteVideo);
        // The field is replaced before the notification is posted, and the task reads the field
        // when it runs. If another change lands first, the listener receives the newer state.
        mediaState = newMediaState;

        threadDispatcher.dispatchNotification(new Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().mediaStatusChanged(mediaState, callId);
            }
        });

    }

    @Override
    public CallState getCallState() {
        return callState;
    }

    @Override
    public MediaState getMediaState() {

        // Once ENDED, a fixed all-off state with camera position -1 is returned, and webRTCCall is
        // not read after the call has ended.
        if (getCallState().getType() == CallState.Type.ENDED) {

            MediaState mediaState = new MediaState();

            mediaState.localAudio = false;
            mediaState.localVideo = false;
            mediaState.remoteVideo = false;
            mediaState.captureDevicePosition = -1;

            return mediaState;
        }

        // A new object is built on every call from WebRTC's live values, so callers never share
        // the stored mediaState. audioRoute is not copied into it.
        MediaState mediaState = new MediaState();
        WebRTCMediaState webRTcMediaState = webRTCCall.getMediaState();

        mediaState.localAudio = webRTcMediaState.localAudio;
        mediaState.localVideo = webRTcMediaState.localVideo;
        mediaState.remoteVideo = webRTcMediaState.remoteVideo;
        mediaState.captureDevicePosition = webRTcMediaState.captureDevicePosition;

        return mediaState;
    }

    @Override
    public boolean isMute() {
        return muted;
    }

    public void setCallState(CallState.Type newState) {
        setCallState(newState, "Reason not provided", 9900);
    }

    /**
     * The string code is accepted only if it is an optional minus sign followed by 1 to 10 digits.
     * For example, "486" becomes 486, while null or "busy" becomes 9900. A ten-digit value above
     * the int range, such as "9999999999", passes the pattern, but Integer.parseInt throws
     * NumberFormatException.
     */
    public void setCallState(CallState.Type newState, String reason, String statusCode) {
        int statusCodeInt;
        if (statusCode != null && statusCode.matches("^-?\\d{1,10}$")) {
            statusCodeInt = Integer.parseInt(statusCode);
        } else {
            statusCodeInt = 9900;
        }
        setCallState(newState, reason, statusCodeInt);
    }

    public void setCallState(final CallState.Type newState, final String reason, final int statusCodeInt) {

        // The audit starts on the caller's thread before the state notification runs. Repeated
        // IN_CALL transitions, for example after unhold, are harmless because
        // initializeSendingAudit returns if a timer exists.
        if (newState == CallState.Type.IN_CALL)
        {
            initializeSendingAudit();
        }

        threadDispatcher.dispatchNotification(new Runnable() {
            @Override
            public void run() {
                // Only the type is compared, so a call with the same type but a new reason or code
                // changes nothing and sends no callback.
                if (callState.getType() != newState) {
                    callState.setType(newState);
                    callState.setReason(reason);
                    callState.setStatusCode(statusCodeInt);
                    callApplicationInterface.callStatusChanged(Call.this);
                }
            }
        });
    }

    /**
     * Always false here.
     */
    public boolean paused() {
        return false;
    }

    /**
     * Always false here.
     */
    public boolean resumed() {
        return false;
    }

    // Starts the periodic call audit timer if audit is enabled in the configuration
    public void initializeSendingAudit() {

        // A running timer is kept as is, so there is at most one audit timer per call until
        // stopAudit clears it.
        if (auditTimer != null) {
            return;
        }

        // Audit needs Config.isAudit true and a frequency of at least 1 second; otherwise no timer
        // is created.
        if ((Config.isAudit == false) || (Config.auditFrequence < 1)) {
            LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.WARNING, TAG, "Call audit can not be initialized. because of audit configuration ");
            return;
        }

        // The setting is in seconds. For example, 30 becomes 30000 ms, so the first audit is sent
        // 30 s after IN_CALL and then every 30 s.
        int auditFrequenceMS = Config.auditFrequence * 1000;
        auditTimer = new Timer();

        TimerTask AuditAsyncTask = new TimerTask() {

            @Override
            public void run() {

                // Each tick runs on the Timer's own thread, not the dispatcher. It gets a fresh
                // adapter, and the response is only logged, never acted on.
                RequestAdapterFactory.createRequestAdapter().sendAuditCallRequest(Call.this, new RestResponseHandler() {

                    @Override
                    public void onFinish(RestResponse restResponse) {
                        LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "Audit sent! Response Code : " + restResponse.getResponseCode());
                    }

                    @Override
                    public void onException(Exception exception) {
                        LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.ERROR, TAG, "Audit send Exception!: ", exception);
                    }

                });

            }
        };

        LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "Initializing send call audit ");
        auditTimer.schedule(AuditAsyncTask, auditFrequenceMS, auditFrequenceMS);
    }

    public void stopAudit() {

        if (auditTimer != null) {
            LogManager.log(com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE, TAG, "Stopping send call audit ");

            // Nulling the field after cancel lets a later initializeSendingAudit start a new
            // timer.
            auditTimer.cancel();
            auditTimer = null;
        }
    }

    @Override
    public boolean isVoiceEnabled() {
        return isVoiceEnabled;
    }

    @Override
    public void setVoiceEnabled(boolean voiceEnabled) {
        this.isVoiceEnabled = voiceEnabled;
    }

    @Override
    public boolean isVideoEnabled() {
        return isVideoEnabled;
    }

    @Override
    public void setVideoEnabled(boolean videoEnabled) {
        this.isVideoEnabled = videoEnabled;
    }

    @Override
    public void setCallerName(String name) {
        callerName = name;
    }

    public String getCallerName() {
        return callerName;
    }

    @Override
    public boolean canReceiveVideo() {

        if (remoteSDP == null) {
            return false;
        }

        // Any occurrence of the "m=video" media line in the remote SDP counts, whatever its port
        // or direction.
        if (remoteSDP.contains("m=video")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isReceivingVideo() {
        // Goes through getMediaState, so it is false once the call is ENDED, whatever WebRTC still
        // holds.
        return getMediaState().remoteVideo;
    }

    @Override
    public boolean isSendingVideo() {
        return getMediaState().localVideo;
    }

    @Override
    public boolean canSendVideo() {

        // The local SDP is read from WebRTC on each call, so the answer follows the current local
        // offer or answer.
        String localSDP = webRTCCall.getLocalSDP();

        if (localSDP == null) {
            return false;
        }

        if (localSDP.contains("m=video")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean sendDTMF(char tone) {
        // The tone is passed straight to WebRTC, which returns the success result.
        return webRTCCall.sendDTMF(tone);
    }

    /**
     * Implemented by the concrete call types to start the call on the server with the given media
     * constraints and extra headers.
     */
    public abstract void sendCallRequestToServer(String mediaConstraints, Map<String, String> headers) throws MobileException;

    public WebRTCCall getWebRTCCall() {
        return webRTCCall;
    }

    public CallServiceThreadDispatcher getThreadDispatcher() {
        return threadDispatcher;
    }

    public MediaState getPreviousMediaState() {
        return previousMediaState;
    }

    public OperationExecutor getOperationExecutor() {
        return operationExecutor;
    }

    public void setPreviousMediaState(MediaState previousMediaState) {
        this.previousMediaState = previousMediaState;
    }

    public CallApplicationListener getCallApplicationListener() {
        return callApplicationInterface;
    }
}
