package com.ixroto.kandy.call.impl;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.call.contract.CallAnswerMode;
import com.ixroto.kandy.call.model.AbstractKandyCall;
import com.ixroto.kandy.call.model.CallActivityRecordData;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.ArrayList;

/**
 * Kandy SDK implementation of {@linkplain IKandyCall Kandy Calls} on top of
 * SPiDR call interfaces.
 */
public class CallImpl extends AbstractKandyCall implements IKandyIncomingCall, IKandyOutgoingCall,
        CallApplicationListener {

    /**
     * A TAG for logging.
     */
    private static final String TAG = CallImpl.class.getSimpleName();

    /**
     * SPiDR call object to perform operations.
     */
    private CallInterface spidrCall;

    /**
     * An interface for incoming Spidr call.
     */
    private IncomingCallInterface incomingCallInterface;

    /**
     * An interface for out going Spidr call.
     */
    private OutgoingCallInterface outgoingCallInterface;

    /**
     * Listener to know call is ended or not.
     */
    private KandyCallResponseListener endCallListener;

    /**
     * Listener to know call is put on hold or not.
     */
    private KandyCallResponseListener holdListener;

    /**
     * Listener to know call is put on un hold or not.
     */
    private KandyCallResponseListener unHoldListener;

    /**
     * Listener to know video share started or not.
     */
    private KandyCallResponseListener videoStartListener;

    /**
     * Listener to know video share stopped or not.
     */
    private KandyCallResponseListener videoStopListener;

    /**
     * Listener to know call is muted or not.
     */
    private KandyCallResponseListener muteListener;

    /**
     * Listener to know call is unmuted or not.
     */
    private KandyCallResponseListener unmuteListener;

    /**
     * Listener to know incoming call is accepted or not.
     */
    private KandyCallResponseListener acceptListener;

    /**
     * Listener to know incoming call is rejected or not.
     */
    private KandyCallResponseListener rejectListener;

    /**
     * Listener to know incoming call is ignored or not.
     */
    private KandyCallResponseListener ignoreListener;

    /**
     * Listener to know out going call is established or not.
     */
    private KandyCallResponseListener establishListener;

    /**
     * Listener to know Call is transferred or not.
     */
    private KandyCallResponseListener transferListener;

    /**
     * Constructor for constructing Kandy outgoing call.
     *
     * @param callee    {@linkplain KandyRecord}
     * @param spidrCall {@linkplain OutgoingCallInterface}
     * @param options   {@linkplain KandyOutgingVoipCallOptions}
     */
    public CallImpl(KandyRecord callee, OutgoingCallInterface spidrCall, KandyOutgingVoipCallOptions options) {
        // Sets up the local party, the callee list and the INITIAL state before the SPiDR
        // references are stored.
        init(callee);

        this.spidrCall = spidrCall;
        this.outgoingCallInterface = spidrCall;
        // The options are compared with equals, so null options leave both flags false. This gives
        // a plain call without starting video.
        startedWithVideo = KandyOutgingVoipCallOptions.START_CALL_WITH_VIDEO.equals(options);
        audioOnlyCall = KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL.equals(options);
    }

    /**
     * Constructor for constructing Kandy incoming call.
     *
     * @param callParty {@linkplain KandyRecord}
     * @param spidrCall {@linkplain IncomingCallInterface}
     */
    public CallImpl(KandyRecord callParty, IncomingCallInterface spidrCall) {
        // Incoming calls start as RINGING and missed. They stay missed unless accept() clears the
        // flag.
        init(callParty);

        this.spidrCall = spidrCall;
        this.incomingCallInterface = spidrCall;
        this.callId = spidrCall.getCallId();
        this.incomingCall = true;
        this.answerMode = CallAnswerMode.PENDING_USER_ANSWER;
        this.callState = KandyCallState.RINGING;
        this.missed = true;
    }

    /**
     * Initialize callee and party details.
     *
     * @param callee KandyRecord
     */
    private void init(KandyRecord callee) {
        // Builds the local party from the configured username, puts the callee as the only entry
        // in parties, and sets the state to INITIAL.
        KandyLog.d(TAG, "init: callee: " + callee);

        // Set user id
        KandyRecord mme = null;
        try {
            mme = new KandyRecord(
                    Configuration.getInstance().getUsername(), KandyRecordType.CONTACT);
        } catch (KandyIllegalArgumentException e) {
            // If the username is rejected, mme stays null and the local CallHandle wraps null.
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        this.callParty = new CallHandle(mme);

        this.callee = callee;

        // initialize the parties collection with the callee
        this.parties = new ArrayList<CallHandle>(1);

        CallHandle partyHandle = new CallHandle(callee);

        this.parties.add(partyHandle);

        callState = KandyCallState.INITIAL;
    }

    /**
     * Hangup current call between Users.
     *
     * @param listener {@linkplain KandyCallResponseListener}</br>{Defines if
     *                 callback should be raised on this call action should
     *                 not be null}
     */
    @Override
    public void hangup(
            KandyCallResponseListener listener) {
        KandyLog.d(TAG, "hangup: ");
        if (spidrCall == null) {
            KandyLog.e(TAG, "establish:  invalid CallInterface");
            if (listener != null) {
                listener.onRequestFailed(null, 400, " invalid CallInterface");
                return;
            }
        }
        // The listener is stored before the request goes out, so a quick endCallSucceeded or
        // endCallFailed can still find it.
        this.endCallListener = listener;
        try {
            // The call manager is told to finish this call before SPiDR ends it. A MobileException
            // from either step is reported as 501.
            CallManager.getInstance().finishCall(this);
            spidrCall.endCall();
        } catch (MobileException ex) {
            KandyLog.e(TAG, "hangup:  " + ex.getLocalizedMessage(), ex);
            if (listener != null) {
                listener.onRequestFailed(null, 501, ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Transfer current call to specified target user id.
     *
     * @param targetUserId - {String value} User ID of target
     * @param listner      - {@linkplain KandyCallResponseListener
     *                     KandyCallResponseListener} callback
     */
    @Override
    public void transfer(String targetUserId, KandyCallResponseListener listner) {
        KandyLog.d(TAG, "transefer: listner: " + listner);
        // The listener is kept until transferCallSucceed or transferCallFailed fires once and
        // clears it.
        this.transferListener = listner;
        spidrCall.transferCall(targetUserId);
    }

    /**
     * Puts current call state to hold state.
     *
     * @param listener {@linkplain KandyCallResponseListener}</br>{Defines if
     *                 callback should be raised on this call action should
     *                 not be null}
     */
    @Override
    public void hold(
            KandyCallResponseListener listener) {
        KandyLog.d(TAG, "hold: listner: " + listener);
        this.holdListener = listener;
        spidrCall.holdCall();
    }

    /**
     * Puts current call from hold state to un hold state.
     *
     * @param listner {@linkplain KandyCallResponseListener}</br>{Defines if
     *                callback should be raised on this call action should
     *                not be null}
     */
    @Override
    public void unhold(
            KandyCallResponseListener listner) {
        KandyLog.d(TAG, "unHold: listner: " + listner);
        this.unHoldListener = listner;
        // After unhold, the mute state SPiDR reports is applied again, so the restored stream
        // keeps that mute setting.
        spidrCall.unHoldCall();
        if (spidrCall.isMute()) {
            spidrCall.mute();
        } else {
            spidrCall.unMute();
        }
    }

    /**
     * Start video stream while in the call.
     *
     * @param listner {@linkplain KandyCallResponseListener}</br>{Defines if
     *                callback should be raised on this call action should
     *                not be null}
     */
    @Override
    public void startVideoSharing(KandyCallResponseListener listner) {
        KandyLog.d(TAG, "startVideoSharing: listner: " + listner);
        this.videoStartListener = listner;
        // Starting video re-applies the current mute state, so the video change does not alter
        // whether the call is muted.
        spidrCall.videoStart();
        if (isMute()) {
            spidrCall.mute();
        } else {
            spidrCall.unMute();
        }
    }

    /**
     * Stop video stream while in the call.
     *
     * @param listner {@linkplain KandyCallResponseListener}</br>{Defines if
     *                callback should be raised on this call action should
     *                not be null}
     */
    @Override
    public void stopVideoSharing(KandyCallResponseListener listner) {
        KandyLog.d(TAG, "stopVideoSharing: listner: " + listner);
        this.videoStopListener = listner;
        // Stopping video re-applies the current mute state, as startVideoSharing does.
        spidrCall.videoStop();
        if (isMute()) {
            spidrCall.mute();
        } else {
            spidrCall.unMute();
        }
    }

    /**
     * Puts current call streams into mute state.
     *
     * @param listner {@linkplain KandyCallResponseListener}</br>{Defines if
     *                callback should be raised on this call action should
     *                not be null}
     */
    @Override
    public void mute(KandyCallResponseListener listner) {
        KandyLog.d(TAG, "mute: listner: " + listner);
        this.muteListener = listner;
        spidrCall.mute();
    }

    /**
     * Put all streams of current call into un mute state.
     *
     * @param listner {@linkplain KandyCallResponseListener}</br>{Defines if
     *                callback should be raised on this call action should
     *                not be null}
     */
    @Override
    public void unmute(KandyCallResponseListener listner) {
        KandyLog.d(TAG, "unmute: listner: " + listner);
        this.unmuteListener = listner;
        spidrCall.unMute();
    }

    /**
     * Accept incoming call.
     *
     * @param isVideoEnabled - True to start the call as video call or false
     *                       otherwise.
     * @param listener       {@linkplain KandyCallResponseListener}</br>{Defines
     *                       if callback should be raised on this call action
     *                       should not be null}
     */
    @Override
    public void accept(boolean isVideoEnabled, KandyCallResponseListener listener) {
        KandyLog.d(TAG, "accept: isVideoEnabled: " + isVideoEnabled + " listener: " + listener);
        // Only accepting clears the missed flag; ignore and reject keep it set.
        setMissed(false);
        this.acceptListener = listener;

        // set the video views
        spidrCall.setLocalVideoView(this.localVideoView);
        // Both views are handed to SPiDR before acceptCall, so video has somewhere to render once
        // the call is answered.
        spidrCall.setRemoteVideoView(this.remoteVideoView);

        incomingCallInterface.acceptCall(isVideoEnabled);
    }

    /**
     * Ignore incoming call.
     *
     * @param listener {@linkplain KandyCallResponseListener}</br>{Defines if
     *                 callback should be raised on this call action should
     *                 not be null}
     */
    @Override
    public void ignore(KandyCallResponseListener listener) {
        KandyLog.d(TAG, "ignore: listener: " + listener);
        setMissed(true);
        this.ignoreListener = listener;
        incomingCallInterface.ignoreCall();
    }

    /**
     * Reject incoming call which moves call to missed state.
     *
     * @param listener {@linkplain KandyCallResponseListener}</br>{Defines if
     *                 callback should be raised on this call action should
     *                 not be null}
     */
    @Override
    public void reject(KandyCallResponseListener listener) {
        KandyLog.d(TAG, "reject: listener: " + listener);
        setMissed(true);
        this.rejectListener = listener;
        incomingCallInterface.rejectCall();
    }

    /**
     * Establish out going call to target user.
     *
     * @param listener  {@linkplain KandyCallResponseListener}</br>{Defines if
     *                  callback should be raised on this call action should
     *                  not be null}
     */
    @Override
    public void establish(KandyCallResponseListener listener) {
        // validate the spidr call object
        if (outgoingCallInterface == null) {
            KandyLog.e(TAG, "establish:  invalid OutgoingCallInterface");
            if (listener != null) {
                listener.onRequestFailed(null, 400, " invalid OutgoingCallInterface");
                return;
            }
        }
        // Both views are required only when the call starts with video. Calls without video may
        // have null views.
        if (startedWithVideo) {
            // validate the local video object
            if (localVideoView == null) {
                KandyLog.e(TAG, "establish:  invalid localVideoView");
                if (listener != null) {
                    listener.onRequestFailed(null, 400, " invalid localVideoView");
                    return;
                }
            }
            // validate the remote video object
            if (remoteVideoView == null) {
                KandyLog.e(TAG, "establish:  invalid remoteVideoView");
                if (listener != null) {
                    listener.onRequestFailed(null, 400, " invalid remoteVideoView");
                    return;
                }
            }
        }

        // Set listener
        this.establishListener = listener;

        // Any views that were set are passed on before the call is placed, even for calls without
        // video.
        if (localVideoView != null)
            outgoingCallInterface.setLocalVideoView(localVideoView);
        if (remoteVideoView != null)
            outgoingCallInterface.setRemoteVideoView(remoteVideoView);

        // AUDIO_ONLY_CALL takes its own SPiDR path. Otherwise establishCall gets the
        // start-with-video flag.
        if (audioOnlyCall) {
            outgoingCallInterface.establishAudioCall();
        } else {
            outgoingCallInterface.establishCall(startedWithVideo);
        }
    }

    /**
     * Create record for the call.
     */
    @Override
    public void createActivityRecord() {
        // Copies the call's current fields into a new record that replaces callActivityRecord.
        KandyLog.d(TAG, "createActivityRecord: ");
        CallActivityRecordData record = new CallActivityRecordData();
        record.setRecords(this.records);
        record.setCallee(this.callee);
        record.setStartTime(this.startTime);
        record.setDuration(this.duration);
        record.setDurationString(this.durationString);
        record.setEndTime(this.endTime);
        record.setMissed(this.missed);
        record.setForwarded(this.forwarded);
        record.setTransferred(this.transferred);
        record.setIncomingCall(this.incomingCall);
        record.setVia(this.via);
        record.setCallType(this.callType);
        record.setStartedWithVideo(this.startedWithVideo);
        record.setAudioOnlyCall(this.audioOnlyCall);
        // The record counts as a video call if video was ever flagged or the call started with
        // video.
        record.setVideoCall(this.videoCall || this.startedWithVideo);

        KandyLog.d(TAG, "createActivityRecord: created: " + record);

        this.callActivityRecord = record;
    }

    /**
     * Callback to notify failure of incoming answered call.
     *
     * @param incomingCallInterface - {@linkplain IncomingCallInterface}
     *                              interface
     * @param error                 - List of errors
     * @see IncomingCallInterface#acceptCall(boolean)
     */
    @Override
    public void acceptCallFailed(IncomingCallInterface incomingCallInterface, MobileError error) {
        // Each response callback fires its listener at most once and then clears it. Accept and
        // hangup report failure with a null call; the other operations pass this.
        if (acceptListener != null) {
            acceptListener.onRequestFailed(null, error.getErrorCode(), error.getErrorMessage());
            acceptListener = null;
        }
    }

    /**
     * Callback to notify accepted incoming call is success.
     *
     * @param arg0 - {@linkplain IncomingCallInterface} interface
     * @see IncomingCallInterface#acceptCall(boolean)
     */
    @Override
    public void acceptCallSucceed(IncomingCallInterface arg0) {
        if (acceptListener != null) {
            acceptListener.onRequestSucceeded(this);
            acceptListener = null;
        }
    }

    /**
     * Callback to notify call status is changed.
     *
     * @param call - {@linkplain CallInterface} interface
     */
    @Override
    public void callStatusChanged(CallInterface call) {
    }

    /**
     * Completes a hangup request: the stored listener fails once with SPiDR's error code and
     * message, then is cleared.
     */
    @Override
    public void endCallFailed(CallInterface callInterface, MobileError error) {
        if (endCallListener != null) {
            endCallListener.onRequestFailed(null, error.getErrorCode(), error.getErrorMessage());
            endCallListener = null;
        }
    }

    /**
     * Completes a hangup request: the stored listener succeeds once with this call, then is
     * cleared.
     */
    @Override
    public void endCallSucceeded(CallInterface callInterface) {
        if (endCallListener != null) {
            endCallListener.onRequestSucceeded(this);
            endCallListener = null;
        }
    }

    /**
     * Callback to notify receipt of an error.
     *
     * @param error - {@linkplain MobileError} instance
     */
    @Override
    public void errorReceived(MobileError error) {
        KandyLog.d(TAG, "errorReceived: error: " + error);
    }

    /**
     * Callback to notify receipt of an error.
     *
     * @param callInterface - {@linkplain CallInterface} interface
     * @param error         - {@linkplain MobileError} instance
     */
    @Override
    public void errorReceived(CallInterface callInterface, MobileError error) {
        KandyLog.d(TAG, "errorReceived: callInterface: " + callInterface + " error: " + error);
    }

    /**
     * Callback to notify failure of established out going call.
     *
     * @param arg0  - {@linkplain OutgoingCallInterface} interface
     * @param error - List of errors
     * @see OutgoingCallInterface#establishCall(boolean)
     */
    @Override
    public void establishCallFailed(OutgoingCallInterface arg0, MobileError error) {
        if (establishListener != null) {
            establishListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            establishListener = null;
        }
    }

    /**
     * Callback to notify established out going call is success.
     *
     * @param arg0 - {@linkplain OutgoingCallInterface} interface
     * @see OutgoingCallInterface#establishCall(boolean)
     */
    @Override
    public void establishCallSucceeded(OutgoingCallInterface arg0) {
        if (establishListener != null) {
            establishListener.onRequestSucceeded(this);
            establishListener = null;
        }
    }

    /**
     * Callback to notify failure of hold call operation.
     *
     * @param callInterface - {@linkplain CallInterface} interface
     * @param error         - List of errors
     * @see CallInterface#holdCall()
     */
    @Override
    public void holdCallFailed(CallInterface callInterface, MobileError error) {
        if (holdListener != null) {
            holdListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            holdListener = null;
        }
    }

    /**
     * Callback to notify hold call operation is success.
     *
     * @param arg0 - {@linkplain CallInterface} interface
     * @see CallInterface#holdCall()
     */
    @Override
    public void holdCallSucceed(CallInterface arg0) {
        if (holdListener != null) {
            holdListener.onRequestSucceeded(this);
            holdListener = null;
        }
    }

    /**
     * Callback to notify failure of ignore incoming call.
     *
     * @param arg0  - {@linkplain IncomingCallInterface} interface
     * @param error - List of errors
     * @see IncomingCallInterface#ignoreCall()
     */
    @Override
    public void ignoreFailed(IncomingCallInterface arg0, MobileError error) {
        if (ignoreListener != null) {
            ignoreListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            ignoreListener = null;
        }
    }

    /**
     * Callback to notify ignore call operation is success.
     *
     * @param arg0 - {@linkplain IncomingCallInterface} interface
     * @see IncomingCallInterface#ignoreCall()
     */
    @Override
    public void ignoreSucceed(IncomingCallInterface arg0) {
        if (ignoreListener != null) {
            ignoreListener.onRequestSucceeded(this);
            ignoreListener = null;
        }
    }

    /**
     * Callback to notify call has been received.
     *
     * @param call - {@linkplain IncomingCallInterface} interface
     */
    @Override
    public void incomingCall(IncomingCallInterface call) {
    }

    /**
     * Callback to notify failure of join call.
     *
     * @param arg0 - {@linkplain CallInterface} interface
     * @param arg1 - List of errors
     */
    @Override
    public void joinFailed(CallInterface arg0, MobileError arg1) {
    }

    /**
     * Callback to notify join call is success.
     *
     * @param arg0 - {@linkplain CallInterface} interface
     */
    @Override
    public void joinSucceeded(CallInterface arg0) {
    }

    /**
     * Callback to notify failure of mute call operation.
     *
     * @param arg0  - {@linkplain CallInterface} interface
     * @param error - List of errors
     * @see CallInterface#mute()
     */
    @Override
    public void muteCallFailed(CallInterface arg0, MobileError error) {
        if (muteListener != null) {
            muteListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            muteListener = null;
        }
    }

    /**
     * Callback to notify mute call operation is success.
     *
     * @param arg0 - {@linkplain CallInterface} interface
     * @see CallInterface#mute()
     */
    @Override
    public void muteCallSucceed(CallInterface arg0) {
        if (muteListener != null) {
            muteListener.onRequestSucceeded(this);
            muteListener = null;
        }
    }

    /**
     * Callback to notify update changes in call progress state.
     *
     * @param arg0 - {@linkplain CallInterface} interface
     */
    @Override
    public void notifyCallProgressChange(CallInterface arg0) {
    }

    /**
     * Callback to notify failure of reject incoming call.
     *
     * @param arg0  - {@linkplain IncomingCallInterface} interface
     * @param error - List of errors
     * @see IncomingCallInterface#rejectCall()
     */
    @Override
    public void rejectCallFailed(IncomingCallInterface arg0, MobileError error) {
        if (rejectListener != null) {
            rejectListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            rejectListener = null;
        }
    }

    /**
     * Callback to notify reject call operation is success.
     *
     * @param arg0 - {@linkplain IncomingCallInterface} interface
     * @see IncomingCallInterface#rejectCall()
     */
    @Override
    public void rejectCallSuccedded(IncomingCallInterface arg0) {
        if (rejectListener != null) {
            rejectListener.onRequestSucceeded(this);
            rejectListener = null;
        }
    }

    /**
     * Callback to notify failure of transfer call operation.
     *
     * @param arg0  - {@linkplain CallInterface} interface
     * @param error - List of errors
     * @see CallInterface#transferCall(String)
     */
    @Override
    public void transferCallFailed(CallInterface arg0, MobileError error) {
        if (transferListener != null) {
            transferListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            transferListener = null;
        }
    }

    /**
     * Callback to notify transfered call operation is success.
     *
     * @param arg0 - {@linkplain CallInterface} interface
     * @see CallInterface#transferCall(String)
     */
    @Override
    public void transferCallSucceed(CallInterface arg0) {
        if (transferListener != null) {
            transferListener.onRequestSucceeded(this);
            transferListener = null;
        }
    }

    /**
     * Callback to notify failure of unhold call operation.
     *
     * @param arg0  - {@linkplain CallInterface} interface
     * @param error - List of errors
     * @see CallInterface#unHoldCall()
     */
    @Override
    public void unHoldCallFailed(CallInterface arg0, MobileError error) {
        if (unHoldListener != null) {
            unHoldListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            unHoldListener = null;
        }
    }

    /**
     * Callback to notify unhold call operation is success.
     *
     * @param arg0 - {@linkplain CallInterface} interface
     * @see CallInterface#unHoldCall()
     */
    @Override
    public void unHoldCallSucceed(CallInterface arg0) {
        if (unHoldListener != null) {
            unHoldListener.onRequestSucceeded(this);
            unHoldListener = null;
        }
    }

    /**
     * Callback to notify failure of unmute call operation.
     *
     * @param arg0  - {@linkplain CallInterface} interface
     * @param error - List of errors
     * @see CallInterface#unMute()
     */
    @Override
    public void unMuteCallFailed(CallInterface arg0, MobileError error) {
        if (unmuteListener != null) {
            unmuteListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            unmuteListener = null;
        }
    }

    /**
     * Callback to notify unmute call operation is success.
     *
     * @param arg0 - {@linkplain CallInterface} interface
     * @see CallInterface#unMute()
     */
    @Override
    public void unMuteCallSucceed(CallInterface arg0) {
        if (unmuteListener != null) {
            unmuteListener.onRequestSucceeded(this);
            unmuteListener = null;
        }
    }

    /**
     * Callback to notify failure of start video call operation.
     *
     * @param arg0  - {@linkplain CallInterface} interface
     * @param error - List of errors
     * @see CallInterface#videoStart()
     */
    @Override
    public void videoStartFailed(CallInterface arg0, MobileError error) {
        if (videoStartListener != null) {
            // The video callbacks report the call manager's active call, not this instance, so a
            // listener can get a different call object or null.
            IKandyCall call = CallManager.getInstance().getActiveCall();
            videoStartListener.onRequestFailed(call, error.getErrorCode(), error.getErrorMessage());
            videoStartListener = null;
        }
    }

    /**
     * Callback to notify start video call operation is success.
     *
     * @param arg0 - {@linkplain CallInterface} interface
     * @see CallInterface#videoStart()
     */
    @Override
    public void videoStartSucceed(CallInterface arg0) {
        if (videoStartListener != null) {
            IKandyCall call = CallManager.getInstance().getActiveCall();
            videoStartListener.onRequestSucceeded(call);
            videoStartListener = null;
        }
    }

    /**
     * Callback to notify failure of stop video call operation.
     *
     * @param arg0  - {@linkplain CallInterface} interface
     * @param error - List of errors
     * @see CallInterface#videoStop()
     */
    @Override
    public void videoStopFailed(CallInterface arg0, MobileError error) {
        if (videoStopListener != null) {
            IKandyCall call = CallManager.getInstance().getActiveCall();
            videoStopListener.onRequestFailed(call, error.getErrorCode(), error.getErrorMessage());
            videoStopListener = null;
        }
    }

    /**
     * Callback to notify stop video call operation is success.
     *
     * @param arg0 - {@linkplain CallInterface} interface
     * @see CallInterface#videoStop()
     */
    @Override
    public void videoStopSucceed(CallInterface arg0) {
        if (videoStopListener != null) {
            IKandyCall call = CallManager.getInstance().getActiveCall();
            videoStopListener.onRequestSucceeded(call);
            videoStopListener = null;
        }
    }

    /**
     * Callback to notify a media status change.
     *
     * @param state       - Media state of object related to the call
     * @param stateString - state description
     */
    @Override
    public void mediaStatusChanged(MediaState state, String stateString) {

    }

    @Override
    public boolean isReceivingVideo() {
        // Returns false when there is no SPiDR call or no media state yet.
        if (spidrCall != null && spidrCall.getMediaState() != null) {
            return spidrCall.getMediaState().remoteVideo;
        } else {
            KandyLog.w(TAG, "isReceivingVideo:  mSpidrCall == null OR mSpidrCall.getMediaState() == null");
            return false;
        }
    }

    @Override
    public boolean isSendingVideo() {
        // Returns false when there is no SPiDR call or no media state yet.
        if (spidrCall != null && spidrCall.getMediaState() != null) {
            return spidrCall.getMediaState().localVideo;
        } else {
            KandyLog.w(TAG, "isSendingVideo:  mSpidrCall == null OR mSpidrCall.getMediaState() == null");
            return false;
        }
    }

    /**
     * Delegates directly to SPiDR.
     */
    @Override
    public boolean canReceiveVideo() {
        return spidrCall.canReceiveVideo();
    }

    /**
     * Return if other person on hold or not.
     *
     * @return {@linkplain Boolean}
     */
    @Override
    public boolean isOtherParticipantOnHold() {
        // ON_DOUBLE_HOLD means both sides hold, so it counts as the other party being on hold.
        return (CallState.Type.REMOTELY_HELD.equals(spidrCall.getCallState().getType())
                || CallState.Type.ON_DOUBLE_HOLD.equals(spidrCall.getCallState().getType()));
    }

    /**
     * Return if this call is on hold or not.
     *
     * @return {@linkplain Boolean}
     */
    @Override
    public boolean isOnHold() {
        // ON_DOUBLE_HOLD also counts as this side being on hold.
        return (CallState.Type.ON_HOLD.equals(spidrCall.getCallState().getType())
                || CallState.Type.ON_DOUBLE_HOLD.equals(spidrCall.getCallState().getType()));
    }


    /**
     * Passes the tone character to SPiDR unchanged.
     */
    @Override
    public void sendDTMF(char toneCode) {
        spidrCall.sendDTMF(toneCode);
    }

    @Override
    public void setLocalVideoView(KandyView localVideoView) {
        // The view is always stored on the base class, so accept() and establish() can hand it to
        // SPiDR later. It is forwarded now only if a SPiDR call exists.
        super.setLocalVideoView(localVideoView);
        if (this.spidrCall != null)
            this.spidrCall.setLocalVideoView(localVideoView);
    }

    @Override
    public void setRemoteVideoView(KandyView remoteVideoView) {
        // The view is always stored on the base class for later use, and forwarded now only if a
        // SPiDR call exists.
        super.setRemoteVideoView(remoteVideoView);
        if (this.spidrCall != null)
            this.spidrCall.setRemoteVideoView(remoteVideoView);
    }

    @Override
    public KandyCameraInfo getCameraForVideo() {
        // Capture position 0 maps to the back camera and 1 to the front. Any other value also maps
        // to the back camera.
        int currentCamera = this.spidrCall.getMediaState().captureDevicePosition;
        if (currentCamera == 0) {
            return KandyCameraInfo.FACING_BACK;
        } else if (currentCamera == 1) {
            return KandyCameraInfo.FACING_FRONT;
        } else {
            return KandyCameraInfo.FACING_BACK;
        }
    }

    @Override
    public void switchCamera(KandyCameraInfo camera) {
        if (null != this.spidrCall) {
            try {
                // The camera's value is passed to SPiDR. A MobileException is logged and the
                // current camera is kept. Without a SPiDR call this does nothing.
                this.spidrCall.switchCameraToPosition(camera.toValue());
            } catch (MobileException e) {
                KandyLog.e(TAG, "switchCamera:  " + e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public boolean isMute() {
        // The mute state always comes from SPiDR, not from a local flag.
        return spidrCall.isMute();
    }
}
