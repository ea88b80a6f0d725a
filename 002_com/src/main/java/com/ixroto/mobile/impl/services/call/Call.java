/*
 * Connects the application's call API to a WebRTC call and is extended by concrete call types.
 * Most public actions return at once. They post work to the call service's task thread, which then
 * queues an operation object on this call's OperationExecutor or does the work directly (mute,
 * unmute, join, views). Results and state changes go back to the application listener through the
 * dispatcher's callback and notification paths. setCallState controls every state change: once
 * ENDED, no later state is applied, and entering IN_CALL starts a periodic audit that disposes the
 * call after repeated failures. webRTCCall is not assigned here, so a subclass must set it before
 * the many methods that use it without a null check.
 */
package com.ixroto.mobile.impl.services.call;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.ProcessListener;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCall;
import com.ixroto.mobile.core.WebRTC.WebRTCCallInterface;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCStatisticsHandler;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.operations.CallUpdateOperation;
import com.ixroto.mobile.impl.services.call.operations.DisposeCallOperation;
import com.ixroto.mobile.impl.services.call.operations.EndCallOperation;
import com.ixroto.mobile.impl.services.call.operations.HoldLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.OperationExecutor;
import com.ixroto.mobile.impl.services.call.operations.TransferOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.UnholdLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.VideoStartLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.VideoStopLocalOfferOperation;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.StatsReport;

/**
 * Implementation for CallInterface.
 */
abstract public class Call implements CallInterface, WebRTCCallInterface {
    private static final String TAG = "Call";

    /**
     * Identifier of this call, given by the caller of the constructor or generated
     */
    protected String id = UUID.randomUUID().toString();

    /**
     * Server-side call id; null until setCallId, and separate from id, which getId returns.
     */
    private String callId = null;

    private String calleeAddress;

    private String callerAddress;

    private long callCreateTime;

    private String callerName = "";

    /**
     * Starts as INITIAL with default status 9900; setCallState updates this same object in place
     * rather than replacing it.
     */
    private CallState callState = new CallState(CallState.Type.INITIAL, "Reason not provided", 9900);

    private boolean isVoiceEnabled;

    private boolean isVideoEnabled;

    /**
     * Local audio and video the user wants; mute and unmute update its audio flag, and unHoldCall
     * reads both flags back.
     */
    public MediaAttributes preferedMediaAttributes = new MediaAttributes();

    /**
     * Last media state reported by WebRTC, replaced on each change; getMediaAttributes hides it
     * once the call has ENDED.
     */
    private MediaAttributes mediaAttributes = new MediaAttributes();

    protected WebRTCCall webRTCCall;

    protected CallApplicationListener callApplicationInterface;

    // Use setters and getters... No direct access to view outside call object!
    protected VideoView localVideoView;

    protected VideoView remoteVideoView;

    protected CallServiceThreadDispatcher threadDispatcher;

    protected OperationExecutor operationExecutor;

    /**
     * Remote session description that canReceiveVideo and canSendVideo scan; while it is null,
     * both report false.
     */
    protected String remoteSDP = null;

    /**
     * Changed only when mute or unmute succeeds, not by media state reports from WebRTC.
     */
    private boolean muted;

    /**
     * Built in the constructor while callId is still null; setCallId later gives it the real id
     * and schedules sending.
     */
    protected IceCandidateSender iceSender;

    private PropertyChangeSupport propertyChangeSupport;

    /**
     * Non-null only while auditing is running; initializeSendingAudit also uses it as a guard
     * against starting twice.
     */
    private Timer auditTimer = null;

    /**
     * Assigned only inside dispose, from the provider.
     */
    private CallServiceBase callService;

    /**
     * True only while the latest ICE connection state reported is FAILED; restartICE reads it.
     */
    private boolean shouldICERestart;

    Call() {
        threadDispatcher = CallServiceThreadDispatcher.getInstance();
        operationExecutor = new OperationExecutor();
        // callId is always null at this point, so the sender gets its real id later from
        // setCallId.
        iceSender = new IceCandidateSender(callId);
        propertyChangeSupport = new PropertyChangeSupport(this);
        shouldICERestart = false;
    }

    Call(String roomId) {
        this();
        // A null roomId keeps the random UUID, so id is set either way.
        if (roomId != null) {
            this.id = roomId;
        }
    }

    @Override
    public void videoStart() {
        // The caller returns at once; on the task thread the request becomes an operation queued
        // on this call's executor, and that operation does the media change.
        this.threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "videoStart is called for call " + getCallId());

                VideoStartLocalOfferOperation videoCall = new VideoStartLocalOfferOperation(Call.this);
                Call.this.operationExecutor.addOperationToQueue(videoCall);
            }
        });
    }

    @Override
    public void videoStop() {
        this.threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "VideoStop is called for call " + getCallId());

                VideoStopLocalOfferOperation videoCall = new VideoStopLocalOfferOperation(Call.this);
                Call.this.operationExecutor.addOperationToQueue(videoCall);
            }
        });
    }

    @Override
    public void holdCall() {
        this.threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "holdCall is called for call " + getCallId());

                HoldLocalOfferOperation videoCall = new HoldLocalOfferOperation(Call.this);
                Call.this.operationExecutor.addOperationToQueue(videoCall);
            }
        });
    }

    @Override
    public void unHoldCall() {
        this.threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "unHoldCall is called for call " + getCallId());
                // Passes the preferred flags so unhold restores what the user last chose; for
                // example, after a successful mute the preferred local audio is false, so the call
                // resumes with audio still off.
                UnholdLocalOfferOperation videoCall = new UnholdLocalOfferOperation(
                        Call.this,
                        Call.this.preferedMediaAttributes.getLocalAudio(),
                        Call.this.preferedMediaAttributes.getLocalVideo()
                );
                Call.this.operationExecutor.addOperationToQueue(videoCall);
            }
        });
    }

    @Override
    public void mute() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "mute is called for call " + getCallId());
                // Checks are ordered: audio already off, then state must be IN_CALL or
                // REMOTELY_HELD, then WebRTC must accept; the first two fail with 4005 and a
                // WebRTC refusal fails with 4013.
                if (!Call.this.getMediaAttributes().getLocalAudio()) {
                    muteFailed(new MobileError(4005, "current state is already mute"));
                } else if (Call.this.getCallState().getType() == CallState.Type.IN_CALL
                        || Call.this.getCallState().getType() == CallState.Type.REMOTELY_HELD) {
                    if (!Call.this.webRTCCall.setAudioEnabled(false)) {
                        muteFailed(new MobileError(4013, "mute failed from webRTC"));
                    } else {
                        muteSucceeded();
                    }
                } else {
                    muteFailed(new MobileError(4005, "mute is not suitable operation for current call state :" + Call.this.getCallState().getType()));
                }
            }
        });
    }

    private void muteSucceeded() {
        // Runs on the task thread; muted and the preferred audio flag are updated before the
        // callback is posted, so the listener already sees isMute() as true.
        LogManager.log(LogLevel.TRACE, TAG, "Mute call succeeded local audio state :" + Call.this.getMediaAttributes().getLocalAudio());
        muted = true;
        preferedMediaAttributes.setLocalAudio(false);

        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.muteCallSucceed(Call.this);
            }
        }, this);
    }

    private void muteFailed(final MobileError error) {
        // Leaves muted and the preferred attributes unchanged, so a failed mute has no local
        // effect.
        LogManager.log(LogLevel.ERROR, TAG, "Mute call can not be done. Error : " + error.getErrorMessage());

        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.muteCallFailed(Call.this, error);
            }
        }, this);

    }


    /*
     * Unmute an audio.
     */
    @Override
    public void unMute() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "unMute is called for call " + getCallId());
                // Mirror of mute: fails with 4005 when audio is already on or the state is not
                // IN_CALL or REMOTELY_HELD, and with 4013 when WebRTC refuses.
                if (Call.this.getMediaAttributes().getLocalAudio()) {
                    unMuteFailed(new MobileError(4005, "current state is already unmute"));
                } else if (Call.this.getCallState().getType() == CallState.Type.IN_CALL
                        || Call.this.getCallState().getType() == CallState.Type.REMOTELY_HELD) {
                    if (!Call.this.webRTCCall.setAudioEnabled(true)) {
                        unMuteFailed(new MobileError(4013, "unMute failed from webRTC"));
                    } else {
                        unMuteSucceeded();
                    }
                } else {
                    unMuteFailed(new MobileError(4005, "unMute is not suitable operation for current call state :" + Call.this.getCallState().getType()));
                }
            }
        });
    }

    private void unMuteSucceeded() {
        LogManager.log(LogLevel.TRACE, TAG, "unMute call succeeded local audio state :" + Call.this.getMediaAttributes().getLocalAudio());
        // Clears the flag and restores preferred local audio to true before notifying the
        // listener.
        muted = false;
        preferedMediaAttributes.setLocalAudio(true);

        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.unMuteCallSucceed(Call.this);
            }
        }, this);
    }

    private void unMuteFailed(final MobileError error) {
        LogManager.log(LogLevel.ERROR, TAG, "unMute call can not be done. Error : " + error.getErrorMessage());

        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.unMuteCallFailed(Call.this, error);
            }
        }, this);
    }

    @Override
    public void endCall() throws MobileException {
        // Ends with status 9901 and endingByLocalUser set to false.
        endCall(new CallState(CallState.Type.ENDED, "Reason not provided", 9901), false);
    }

    @Override
    public void endCall(String reason) throws MobileException {
        // A null reason falls back to endCall(), so the flag is false; any given reason, even an
        // empty one, sets endingByLocalUser to true.
        if (reason == null) {
            endCall();
        } else {
            endCall(new CallState(CallState.Type.ENDED, reason, 9901), true);
        }
    }

    protected void endCall(final CallState state, final boolean endingByLocalUser) throws MobileException {

        // This log reads callState on the caller's thread; the operation itself is queued from a
        // ThreadManager thread, not from threadDispatcher.
        LogManager.log(LogLevel.TRACE, TAG, "endCall api triggered with callId:" + this.callId + " and call state: " + this.callState.getType());
        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "endCall is called for call " + getCallId());
                EndCallOperation endCall = new EndCallOperation(Call.this, state, true, endingByLocalUser);
                Call.this.operationExecutor.addOperationToQueue(endCall);
            }
        });
    }


    /**
     * Order matters: the call is removed from the service first, so the active-call count below no
     * longer includes it and shared WebRTC sources are released only when this was the last call.
     */
    public void dispose(CallState cs) {
        LogManager.log(LogLevel.TRACE, TAG, "Disposing call " + getCallId());

        this.callService = CallServiceProvider.createCallService();

        if (this.callService != null) {
            callService.removeCall(this);
        }

        webRTCCall.dispose();

        if (callService != null && callService.getActiveCalls().count() == 0) {
            WebRTCCallManager.getInstance().releaseSources();
        }

        this.localVideoView = null;
        this.remoteVideoView = null;
        this.iceSender.stop();

        stopAudit();

        // State is set last, after the resources are freed; if the call is already ENDED,
        // setCallState discards this and no notification is sent.
        this.setCallState(cs);

        LogManager.log(LogLevel.TRACE, TAG, "Call is disposed!");
    }


    @Override
    public void setCaptureDevice(int preferedCamera, Camera.Size videoResolution, ProcessListener processListener) {
        // Camera path: index 0 or 1 with no projection intent.
        setCaptureDevice(preferedCamera, null, videoResolution, processListener);
    }

    @Override
    public void setCaptureDevice(Intent intent, ProcessListener processListener) {
        // Screen-capture path: -1 marks the call as using the intent instead of a camera.
        setCaptureDevice(-1, intent, null, processListener);
    }

    @Override
    public void changeVideoResolution(final int width, final int height) {
        // Forwards width and height on the task thread without checking them.
        this.threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                webRTCCall.changeVideoResolution(width, height);
            }
        });
    }

    private void setCaptureDevice(final int preferedCamera, final Intent mediaProjectionPermissionResultData, final Camera.Size videoResolution, final ProcessListener mediaListener) {
        LogManager.log(LogLevel.TRACE, TAG, "setCaptureDevice for call " + getCallId());

        // Captured on the calling thread so triggerSetCaptureDeviceCallback can post the result
        // back to that thread's looper.
        final Looper looper = Looper.myLooper();
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                // Only -1, 0 and 1 are accepted; for example, 2 fails at once with 4006 and WebRTC
                // is not touched.
                if (preferedCamera != -1 && preferedCamera != 0 && preferedCamera != 1) {
                    LogManager.log(LogLevel.ERROR, TAG, "Invalid camera position, mobilesdk supports only front and back camera");
                    triggerSetCaptureDeviceCallback(mediaListener, looper, new MobileError(4006, "Invalid camera position."));
                    return;
                }

                try {
                    // The camera result comes later through the switch handler, so this branch
                    // returns and skips the success report at the end.
                    if (preferedCamera >= 0 && mediaProjectionPermissionResultData == null) {
                        webRTCCall.setCaptureDevice(preferedMediaAttributes.getLocalVideo(), preferedCamera, videoResolution, new CameraVideoCapturer.CameraSwitchHandler() {

                            @Override
                            public void onCameraSwitchDone(boolean isFrontCamera) {
                                triggerSetCaptureDeviceCallback(mediaListener, looper, null);
                            }

                            @Override
                            public void onCameraSwitchError(String s) {
                                LogManager.log(LogLevel.ERROR, TAG, s);
                                triggerSetCaptureDeviceCallback(mediaListener, looper, new MobileError(4006, s));
                            }
                        });
                        return;
                    } else if (preferedCamera == -1) {
                        webRTCCall.setCaptureDevice(mediaProjectionPermissionResultData);
                    } else {
                        triggerSetCaptureDeviceCallback(mediaListener, looper, new MobileError(4006, "Invalid setCaptureDevice parameter"));
                        return;
                    }
                } catch (MobileException e) {
                    triggerSetCaptureDeviceCallback(mediaListener, looper, new MobileError(e));
                    return;
                }

                triggerSetCaptureDeviceCallback(mediaListener, looper, null);
            }
        });

    }

    /**
     * A null listener means nothing is posted; a null error is reported as success.
     */
    private void triggerSetCaptureDeviceCallback(final ProcessListener mediaListener, Looper looper, final MobileError error) {
        if (mediaListener != null) {
            threadDispatcher.dispatchToThisLooper(looper, new Runnable() {
                @Override
                public void run() {

                    if (error != null) {
                        mediaListener.onFailed(error);
                    } else {
                        mediaListener.onSuccess();
                    }
                }
            });
        }
    }

    @Override
    public void join(final CallInterface otherCall, final VideoView videoView, final VideoView localVideo) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Join is triggered from call " + getCallId());

                // Join is allowed only in IN_CALL, ON_HOLD or ON_DOUBLE_HOLD; in any other state
                // joinFailed is called directly on the task thread.
                if (Call.this.getCallState().getType() != CallState.Type.IN_CALL &&
                        Call.this.getCallState().getType() != CallState.Type.ON_HOLD &&
                        Call.this.getCallState().getType() != CallState.Type.ON_DOUBLE_HOLD) {
                    callApplicationInterface.joinFailed(Call.this, new MobileError(4005, "join is not available in call state: " + Call.this.getCallState().getType()));
                    return;
                }

                // Casts the provider's result to CallService, which provides createJoinCall.
                CallService callService = (CallService) CallServiceProvider.createCallService();
                callService.createJoinCall(Call.this, otherCall, videoView, localVideo);
            }
        });
    }

    @Override
    public void transferCall(final String transferTo) {
        this.threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Transfer is triggered from call " + getCallId());

                // The target is passed through as given; it is not checked here.
                TransferOfferOperation transferCall = new TransferOfferOperation(Call.this, transferTo);
                Call.this.operationExecutor.addOperationToQueue(transferCall);
            }
        });
    }


    @Override
    public String getCallerAddress() {
        return this.callerAddress;
    }

    @Override
    public String getCalleeAddress() {
        return this.calleeAddress;
    }

    public void setCalleeAddress(String calleeAddress) {
        // A null value or an unchanged value is ignored; the event fires before the field is
        // updated, so a listener calling the getter during the event sees the old address.
        if (calleeAddress != null && !calleeAddress.equals(this.calleeAddress)) {
            this.propertyChangeSupport.firePropertyChange("calleeAddress", this.calleeAddress, calleeAddress);
            this.calleeAddress = calleeAddress;
        }
    }

    public void setCallerAddress(String callerAddress) {
        if (callerAddress != null && !callerAddress.equals(this.callerAddress)) {
            this.propertyChangeSupport.firePropertyChange("callerAddress", this.callerAddress, callerAddress);
            this.callerAddress = callerAddress;
        }
    }

    @Override
    public String getCallId() {
        return this.callId;
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * The id goes to WebRTC and the ICE sender, and sending is scheduled, before the blacklist
     * check; the field is also set even for a blacklisted id.
     */
    public boolean setCallId(String callId) {
        webRTCCall.setCallId(callId);
        iceSender.setCallId(callId);
        iceSender.scheduleSend();

        this.callId = callId;

        // A blacklisted id queues a dispose to ENDED with status 9901 and returns false; otherwise
        // the method returns true.
        if (CallService.getInstance().isBlackListed(callId)) {
            LogManager.log(LogLevel.TRACE, TAG, "Call is in the black list it will be dispose, callId: " + callId);
            CallState callState = new CallState(CallState.Type.ENDED, "Ended by local user", 9901);

            DisposeCallOperation disposeCallOperation = new DisposeCallOperation(this, callState, true);

            getOperationExecutor().addOperationToQueue(disposeCallOperation);
            return false;
        }

        return true;
    }

    @Override
    public void setLocalVideoView(final VideoView localVideoView) {
        this.threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Setting local view for call " + getCallId());

                // The field and the WebRTC view are set together on the task thread, so
                // getLocalVideoView can return the old view until this task runs.
                Call.this.localVideoView = localVideoView;
                Call.this.webRTCCall.setLocalVideoView(localVideoView);
            }
        });
    }

    public VideoView getLocalVideoView() {
        return this.localVideoView;
    }

    @Override
    public void setRemoteVideoView(final VideoView remoteVideoView) {
        this.threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Setting remote view for call " + getCallId());

                // Same rule as the local view: updated only when the task thread runs this task.
                Call.this.remoteVideoView = remoteVideoView;
                Call.this.webRTCCall.setRemoteVideoView(remoteVideoView);
            }
        });
    }

    public VideoView getRemoteVideoView() {
        return this.remoteVideoView;
    }

    /*
     * Listener of the call.
     */
    protected CallApplicationListener getCallApplicationInterface() {
        return this.callApplicationInterface;
    }

    /*
     * Set a listener for this call.
     */
    protected void setCallApplicationInterface(CallApplicationListener incomingCallApplicationInterface) {
        this.callApplicationInterface = incomingCallApplicationInterface;
    }

    @Override
    public CallState getCallState() {
        return this.callState;
    }

    @Override
    public MediaAttributes getMediaAttributes() {
        // After ENDED a fresh default object is returned on every call, so callers never see the
        // last live media state.
        if (getCallState().getType() == CallState.Type.ENDED) {
            return new MediaAttributes();
        }

        return mediaAttributes;
    }

    @Override
    public boolean isMute() {
        return muted;
    }

    public void setCallState(final CallState cs) {
        setCallState(cs.getType(), cs.getReason(), cs.getStatusCode());
    }

    public void setCallState(final CallState.Type callStateType) {
        setCallState(callStateType, "Reason not provided", 9900);
    }

    public void setCallState(final CallState.Type callStateType, String reason, String statusCode) {
        int finalStatusCode = 9900;
        // Accepts an optional minus sign and one to ten digits; for example, "486" becomes 486,
        // while null or "4xx" gives the default 9900.
        if (statusCode != null && statusCode.matches("^-?\\d{1,10}$")) {
            finalStatusCode = Integer.parseInt(statusCode);
        }

        setCallState(callStateType, reason, finalStatusCode);
    }

    public void setCallState(final CallState.Type callStateType, String reason, int statusCode) {
        // Runs before the transition check, so it happens even when the change is then discarded;
        // calling it again does nothing while a timer already exists.
        if (callStateType == CallState.Type.IN_CALL) {
            initializeSendingAudit();
        }

        // Applies when the type changes and the call has not ENDED, or when the call is still
        // INITIAL; for example, IN_CALL to IN_CALL is discarded, and ENDED blocks every later
        // state, including a second ENDED.
        if ((this.callState.getType() != callStateType &&
                this.callState.getType() != CallState.Type.ENDED) || this.callState.getType() == CallState.Type.INITIAL) {
            LogManager.log(LogLevel.TRACE, TAG, "Setting call state " + callStateType + " for call " + getCallId());

            // The listener gets this separate copy, while the shared callState object is updated
            // in place below.
            final CallState newState = new CallState(callStateType, reason, statusCode);

            this.callState.setType(callStateType);
            this.callState.setReason(reason);
            this.callState.setStatusCode(statusCode);

            threadDispatcher.dispatchNotification(new Runnable() {
                @Override
                public void run() {
                    callApplicationInterface.callStatusChanged(Call.this, newState);
                }
            });
        } else {
            LogManager.log(LogLevel.TRACE, TAG, "Discarding to set call state to " + callStateType + " because of current state is " + this.callState.getType() + " for call " + getCallId());
        }
    }

    public boolean paused() {
        return false;
    }

    public boolean resumed() {
        return false;
    }

    /**
     * Starts only when Config.isAudit is true and auditFrequence is positive; the frequency is in
     * seconds, so 30 gives a 30000 ms period, and the first audit goes out at once.
     */
    public void initializeSendingAudit() {
        if (auditTimer != null) {
            return;
        }

        if (Config.isAudit && Config.auditFrequence > 0) {
            final int interval = Config.auditFrequence * 1000;
            // Count of consecutive failures, shared between timer runs and response callbacks; a
            // success sets it back to zero.
            final AtomicInteger endCount = new AtomicInteger(0);

            auditTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    RequestAdapterFactory.createRequestAdapter().sendAuditCallRequest(Call.this,
                            new RestResponseHandler("callControlResponse", "CallService.CallAuditResponse") {
                                @Override
                                public void onFinish(RestResponse restResponse) {
                                    endCount.set(0);
                                    LogManager.log(LogLevel.TRACE, TAG, "Audit sent successfully  callId: " + getCallId());
                                }

                                @Override
                                public void onFail(MobileError mobileError) {
                                    LogManager.log(LogLevel.ERROR, TAG, "Audit send failed!: " + mobileError.getErrorMessage() + " Code:" + mobileError.getErrorCode() + " callId: " + getCallId());

                                    // Error code 42 ends the call on the first failure; any other
                                    // error ends it on the second failure in a row, when the count
                                    // first goes above 1.
                                    if (mobileError.getErrorCode() == 42 || endCount.incrementAndGet() > 1) {
                                        LogManager.log(LogLevel.WARNING, TAG, "Ending call because of audit error, FailCount:" + endCount.get());
                                        // dispose calls stopAudit, which cancels this timer, so no
                                        // further audits are sent after the call ends this way.
                                        Call.this.dispose(new CallState(CallState.Type.ENDED, "Audit could not be sent within interval", 9906));
                                    }
                                }
                            });
                }
            };

            LogManager.log(LogLevel.TRACE, TAG, "Initializing send call audit ");
            auditTimer.schedule(task, 0, interval);
        } else {

            LogManager.log(LogLevel.WARNING, TAG, "Call audit can not be initialized. because of audit configuration ");
        }
    }

    /**
     * Clearing the field lets a later entry into IN_CALL start a new timer.
     */
    public void stopAudit() {
        if (auditTimer != null) {
            LogManager.log(LogLevel.TRACE, TAG, "Stopping send call audit ");
            auditTimer.cancel();
            auditTimer = null;
        }
    }

    @Override
    public boolean isVoiceEnabled() {
        return this.isVoiceEnabled;
    }

    /**
     * Only stores the flag; within this class only the getter reads it.
     */
    @Override
    public void setVoiceEnabled(boolean isVoiceEnabled) {
        this.isVoiceEnabled = isVoiceEnabled;
    }

    @Override
    public boolean isVideoEnabled() {
        return this.isVideoEnabled;
    }

    @Override
    public void setVideoEnabled(boolean isVideoEnabled) {
        this.isVideoEnabled = isVideoEnabled;
    }

    @Override
    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallerName() {
        return this.callerName;
    }

    /**
     * DOTALL lets the pattern cross lines: from an m=video line, without reaching another m= line,
     * it looks for a=sendrecv or a=sendonly at a line end; remote sending means this side can
     * receive.
     */
    @Override
    public boolean canReceiveVideo() {
        if (remoteSDP == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("m=video(?:(?!m=).)*a=(sendrecv|sendonly)(?:\\r|\\n)", Pattern.DOTALL);
            return pattern.matcher(remoteSDP).find();
        }
    }

    /**
     * Looks for sendrecv or recvonly in the video section; for example, a remote video section
     * marked a=sendonly gives canReceiveVideo true and canSendVideo false.
     */
    @Override
    public boolean canSendVideo() {
        if (remoteSDP == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("m=video(?:(?!m=).)*a=(sendrecv|recvonly)(?:\\r|\\n)", Pattern.DOTALL);
            return pattern.matcher(remoteSDP).find();
        }
    }

    @Override
    public int getActiveCamera() {
        return webRTCCall.getCurrentCameraPosition();
    }

    @Override
    public Camera.Size getCameraResolution() {
        return webRTCCall.getCurrentVideoResolution();
    }

    /**
     * Unlike most methods, this runs on the caller's thread and returns WebRTC's answer directly.
     */
    @Override
    public boolean sendDTMF(char tone) {
        return webRTCCall.sendDTMF(tone);
    }

    @Override
    public void webRTCMediaStateChanged(WebRTCMediaState mediaState) {
        // Ignored when nothing changed, or when an incoming call is still INITIAL or RINGING, so
        // no media changes are reported before the call is answered.
        if (mediaAttributes.isEqualToCurrentMediaAttributes(mediaState)
                || (this instanceof IncomingCall
                && (callState.getType() == CallState.Type.RINGING
                || this.callState.getType() == CallState.Type.INITIAL))) {
            return;
        }

        mediaAttributes = new MediaAttributes(mediaState);

        // dispatch property changes (media state change)

        threadDispatcher.dispatchNotification(new Runnable() {
            @Override
            public void run() {
                // Returning a new MediaAttributes retrieved from mediaAttributes
                getCallApplicationInterface().mediaAttributesChanged(Call.this, new MediaAttributes(mediaAttributes));
            }
        });
    }

    @Override
    public void additionalInfo(String callId, String infoType, long time) {
        final Map<String, String> info = new HashMap<>();
        // The "action" key holds the callId parameter, while the "callId" key holds getId();
        // dumpDetailedInfo reads them back under the same keys.
        info.put("action", callId);
        info.put("type", infoType);
        info.put("callId", getId());
        // Stored as a string and parsed back to a long in dumpDetailedInfo.
        info.put("time", Long.toString(time));

        dumpDetailedInfo(info);

        threadDispatcher.dispatchNotification(new Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().
                        callAdditionalInfoChanged(Call.this, info);
            }
        });
    }

    private void dumpDetailedInfo(Map<String, String> info) {
        long time = Long.parseLong(info.get("time"));
        String callId = info.get("action");
        String type = info.get("type");
        String roomId = info.get("callId");
        // Only these two types reset the reference time; for example, callCreate at 1000 and a
        // later event at 1750 log 750, and before either event callCreateTime is 0, so the raw
        // time is logged.
        if (type.equals("callCreate") || type.equals("incomingCall")) {
            callCreateTime = time;
        }
        long diff = time - callCreateTime;
        LogManager.log(LogLevel.INFO, TAG, "Time from creating call till " + type + " is " + diff + "for callId" + roomId);

        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Writes every map entry as key:value followed by a comma and a newline; the order follows
        // the HashMap's iteration.
        for (Map.Entry<String, String> entry : info.entrySet()) {
            builder.append(entry.getKey()).append(":").append(entry.getValue()).append(",\n");
        }
        builder.append("}");
        LogManager.log(LogLevel.TRACE, TAG, "Detailed info is " + builder.toString());
    }

    public void addIceCandidate(ArrayList<HashMap<String, Object>> candidates) {
        // Passes remote candidates straight to WebRTC on the caller's thread.
        webRTCCall.addIceCandidate(candidates);
    }

    @Override
    public void onIceCandidate(JSONObject iceCandidate) {
        LogManager.log(LogLevel.TRACE, TAG, "Ice candidate received from PCObserverTrickle");

        // Candidates that arrive in these states are dropped here, not kept for later sending.
        if (this instanceof IncomingCall && (this.callState.getType() == CallState.Type.INITIAL
                || this.callState.getType() == CallState.Type.RINGING)) {
            // Do not send if it is an incoming call and it is not established yet
            return;
        }

        // Sending happens from the ICE sender, which setCallId configures and schedules.
        iceSender.addCandidate(iceCandidate);

        LogManager.log(LogLevel.TRACE, TAG, "Ice candidate received added to ICESender");
    }

    @Override
    public void getRTPStatistics(final RTPStatisticsHandler rtpStatisticsHandler) {
        // Capture the current looper so that the callback can be posted onto the looper when
        // the handler is called from WebRTC
        final Looper looper = Looper.myLooper();
        final WebRTCStatisticsHandler webRTCStatisticsHandler = new WebRTCStatisticsHandler() {
            @Override
            public void onReportReceived(final StatsReport[] stats) {
                // Makes one CallStatistic per report, keeping the order; an empty report array
                // still gives the handler an empty array.
                final CallStatistic[] callStatistics = new CallStatistic[stats.length];

                for (int i = 0; i < stats.length; i++) {
                    StatsReport statistic = stats[i];
                    CallStatistic callStatistic = new CallStatistic(statistic.id, statistic.type, statistic.timestamp, statistic.values);
                    callStatistics[i] = callStatistic;
                }

                threadDispatcher.dispatchToThisLooper(looper, new Runnable() {
                    @Override
                    public void run() {
                        rtpStatisticsHandler.onReportReceived(callStatistics);
                    }
                });
            }
        };

        // The statistics request is made on the task thread, while the result goes back to the
        // looper captured above.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                webRTCCall.getRTPStatistics(webRTCStatisticsHandler);
            }
        });
    }

    public WebRTCCall getWebRTCCall() {
        return this.webRTCCall;
    }

    public CallServiceThreadDispatcher getThreadDispatcher() {
        return threadDispatcher;
    }

    public OperationExecutor getOperationExecutor() {
        return this.operationExecutor;
    }

    public CallApplicationListener getCallApplicationListener() {
        return callApplicationInterface;
    }

    @Override
    public void addPropertyChangeListener(Constants.ChangeListenerKey key, PropertyChangeListener changeListener) {
        // key.toString() is the property name, so a listener gets events from the address setters
        // only if its key's string is "calleeAddress" or "callerAddress".
        this.propertyChangeSupport.addPropertyChangeListener(key.toString(), changeListener);
    }

    public void restartICE() {
        // Queues a call update with ICE restart only if the last ICE state was FAILED; otherwise
        // the request is only logged.
        if (shouldICERestart) {
            CallUpdateOperation callUpdateOperation = new CallUpdateOperation(this, true);
            operationExecutor.addOperationToQueue(callUpdateOperation);
        } else {
            LogManager.log(LogLevel.TRACE, TAG, "Restart has been triggered but condition is not valid for ICE restart" + getCallId());
        }
    }

    @Override
    public void didChangeIceConnectionState(WRTCConnectionState newState) {
        // Any state other than FAILED clears the flag, so a restart request after the connection
        // recovers is ignored.
        shouldICERestart = newState == WRTCConnectionState.FAILED;
    }
}
