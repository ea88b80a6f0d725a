/*
 * Represents one call session, built either for an outgoing call (caller, callee and VoIP options)
 * or from an incoming call message. Every local ending of the call goes through
 * handleCallTermination: hangup, ignore, a successful reject and a failed establish. That method
 * stores the reason, sets the state to TERMINATED and then notifies CallManager. accept marks the
 * call ANSWERING and asks the contact service for SDP. establish picks a CallManager creation
 * method from callType and passes it a wrapping listener, so a failure also ends the call locally.
 */
package com.ixroto.kandy.account;

import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyCallRTPStatisticsListener;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.call.listeners.SdpResponseListener;
import com.ixroto.kandy.core.request.call.types.CallService2;
import com.ixroto.kandy.call.spidr.CallManager;
import com.ixroto.kandy.call.spidr.CallSession;

public class CallImpl extends CallSession {

	protected static final String TAG = CallImpl.class.getSimpleName();
	
	/**
	 * Set only by the outgoing-call constructor and passed to createVoipCallAsync in establish; it
	 * stays null for calls built from an incoming message.
	 */
	private KandyOutgingVoipCallOptions voipCallOptions;
	/**
	 * Set only through setPstnCallOptions; establish reads it for PSTN calls and passes it through
	 * as null if it was never set.
	 */
	private KandyOutgoingPSTNCallOptions pstnCallOptions;
	/**
	 * Constructor for outgoing call.
	 */
	public CallImpl(KandyRecord caller, KandyRecord callee, KandyOutgingVoipCallOptions mediaConstraints) {
		// The caller is not passed to the superclass, which receives the callee, a null second
		// argument and the options, so the local party is stored right after.
		super(callee, null, mediaConstraints);
		// ownRecord becomes the caller argument to each CallManager creation method in establish.
		ownRecord = caller;
		voipCallOptions = mediaConstraints;
	}

	/**
	 * Constructor for incoming call
	 */
	public CallImpl(KandyIncomingCallMessage incomingCallModel ) {
		super(incomingCallModel);
	}
	
	@Override
    public void hangup(KandyCallResponseListener onResponseListener) {
        KandyLog.d(TAG, "hangup:  ");
        // Code 9901 is shared with ignore, where only the reason text differs. The listener is
        // told of success as soon as handleCallTermination returns; this method waits for no
        // server reply.
        KandyCallTerminationReason callTerminationReason = new KandyCallTerminationReason(9901, "Reason not provided");
        handleCallTermination(callTerminationReason);
        if (onResponseListener != null) {
            onResponseListener.onRequestSucceeded(this);
        }
	}

	@Override
	public void accept(boolean isVideoAllowed, final KandyCallResponseListener listener) {
	    KandyLog.d(TAG, "accept: isVideoEnabled: " + isVideoAllowed + "\t" + callee);

        // Set before the SDP request is sent, so callState reads ANSWERING while the request is
        // pending.
        callState = KandyCallState.ANSWERING;
        
        // The analytics session id is looked up by the callee record and sent with callId, so the
        // request can be matched to a reported session.
        String sessionId = AnalyticsReporter.getInstance().getReportedSessionId(callee);
        CallService2 contactService = KandyCore.getInstance().getModules().
                getContactService();
        // The returned SDP and availability flag are not used. Both listener callbacks receive
        // this call.
        contactService.sendSdpOffer(callId, sessionId, new SdpResponseListener() {

            @Override
            public void onSdpReceived(boolean isAvailable, String sdp) {
                KandyLog.d(TAG, "accept: onRequestSuccess:  ");
                if(listener != null) {
                    listener.onRequestSucceeded(CallImpl.this);
                }
            }

            @Override
            public void onRequestFailed(int responseCode, String error) {
                KandyLog.e(TAG, "onRequestFailed:  " + error);
                if (listener != null) {
                    listener.onRequestFailed(CallImpl.this, responseCode, error);
                }
            }
        });
	}

	@Override
	public void ignore(KandyCallResponseListener onResponseListener) {
		KandyLog.d(TAG, "ignore:  ");
            // Same termination path and code 9901 as hangup, with a different reason text.
            KandyCallTerminationReason callTerminationReason = new KandyCallTerminationReason(9901, "Ended by local user");
            handleCallTermination(callTerminationReason);
            if (onResponseListener != null) {
                onResponseListener.onRequestSucceeded(this);
            }
	}

    @Override
    public void reject(final KandyCallResponseListener listener) {
        KandyLog.d(TAG, "reject: ");
		// The call ends locally only after the rejection service reports success; on failure the
		// state and reason are left unchanged and only the listener is told.
		CallRejectionService callService = CallRejectionService.getInstance();
        callService.rejectCall(this, new KandyCallResponseListener() {
            @Override
            public void onRequestSucceeded(IKandyCall call) {
                KandyLog.d(TAG, "onRequestSucceeded:  ");
                // Code 9902 marks a local rejection, apart from the 9901 used by hangup and
                // ignore.
                KandyCallTerminationReason terminationReason = new KandyCallTerminationReason(9902, "Rejected by local user");
                handleCallTermination(terminationReason);
                if (listener != null) {
                    listener.onRequestSucceeded(CallImpl.this);
                }
            }

            @Override
            public void onRequestFailed(IKandyCall call, int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed:  responseCode: " + responseCode + " error: " + err);
                if (listener != null) {
                    listener.onRequestFailed(CallImpl.this, responseCode, err);
                }
            }
        });
    }
	

    /**
     * Order matters: the reason and TERMINATED state are stored before CallManager is notified, so
     * anything that reads the call during onCallStateChanged sees both. The state-change event is
     * sent before handleCallTermination2 runs.
     */
    private void handleCallTermination(KandyCallTerminationReason callTerminationReason) {
        KandyLog.d(TAG, "handleCallTermination: callTerminationReason: " + callTerminationReason);
        this.terminationReason = callTerminationReason;
        callState = KandyCallState.TERMINATED;
        CallManager.getInstance().onCallStateChanged(KandyCallState.TERMINATED, this);
        CallManager.getInstance().handleCallTermination2(this);
    }

	@Override
	public void establish(final KandyCallResponseListener listener) {
        KandyLog.d(TAG, "establish: ");

        // Success is passed straight through. Failure first ends the call, so the caller's
        // listener sees a terminated call when onRequestFailed reaches it.
        final KandyCallResponseListener establishListener = new KandyCallResponseListener() {
            @Override
            public void onRequestSucceeded(IKandyCall call) {
                KandyLog.d(TAG, "onRequestSucceeded:  ");
                if (listener != null) {
                    listener.onRequestSucceeded(call);
                }
            }

            @Override
            public void onRequestFailed(IKandyCall call, int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed:  kandy call establish finished finish call");
                // The server's code and text become the termination reason; for example, a failure
                // of 486 with text "Busy" is stored as reason (486, "Busy").
                KandyCallTerminationReason callTerminationReason = new KandyCallTerminationReason(responseCode, err);
                // Same local termination as the other paths: reason, TERMINATED state and the
                // state-change event.
                handleCallTermination(callTerminationReason);
                if (listener != null) {
                    listener.onRequestFailed(call, responseCode, err);
                }

            }
        };

        // Only VOIP, SIP_TRUNK and PSTN start a request; any other callType falls to default, and
        // no request is made and no listener is called.
        switch (this.callType) {
            case VOIP: {
                CallManager.getInstance()
                    .createVoipCallAsync(this.ownRecord, this.callee, establishListener, this.voipCallOptions);
                break;
            }
            case SIP_TRUNK: {
                CallManager.getInstance().createSipTrunkCallAsync(this.ownRecord,
                        this.callee, establishListener);
                break;
            }

            case PSTN: {
                // PSTN calls pass the callee's URI string rather than the record, along with
                // pstnCallOptions.
                CallManager.getInstance().createPstnCallAsync(this.ownRecord, this.callee.getUri(),
                        this.pstnCallOptions, establishListener);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Must be called before establish for the options to reach createPstnCallAsync.
     */
    public void setPstnCallOptions(KandyOutgoingPSTNCallOptions pstnCallOptions) {
        this.pstnCallOptions = pstnCallOptions;
    }
	
	@Override
	public boolean canReceiveVideo() {
		return false;
	}

	@Override
	public void startVideoSharing(KandyCallResponseListener onResponseListener) {
	}

	@Override
	public void stopVideoSharing(KandyCallResponseListener onResponseListener) {
	}

	@Override
	public boolean isSendingVideo() {
		return false;
	}

	@Override
	public boolean isReceivingVideo() {
		return false;
	}

	@Override
	public void getRTPStatistics(KandyCallRTPStatisticsListener listener) {
	}

	@Override
	public void hold(KandyCallResponseListener onResponseListener) {
	}
	
	@Override
	public void unhold(KandyCallResponseListener onResponseListener) {
	}

	@Override
	public void mute(KandyCallResponseListener onResponseListener) {
	}
	
	@Override
	public void unmute(KandyCallResponseListener onResponseListener) {
	}

	@Override
	public boolean isOnHold() {
		return false;
	}

	@Override
	public boolean isOtherParticipantOnHold() {
		return false;
	}

	@Override
	public boolean isMute() {
		return false;
	}

	@Override
	public void sendDTMF(char tone) { }

	@Override
	public KandyCameraInfo getCameraForVideo() {
		return null;
	}

	@Override
	public void switchCamera(KandyCameraInfo cameraInfo) { }

	@Override
	public void transfer(String destination, KandyCallResponseListener onResponseListener) {
	}

}
