/*
 * Models a call whose media controls do nothing and whose work is done by request: most media and
 * hold methods are empty, and their queries return false or null. An outgoing call is started by
 * establish, which picks a SpidrCallCoreService create request by callType and ends the call if
 * that request fails. An incoming call is answered by forwarding it through the call module, or
 * rejected with an HTTP DELETE that ends the call once the server confirms. Hangup and ignore end
 * the call locally without any request. Every ending runs through SpidrCallCoreService, and most
 * set terminationReason and callState on the shared base fields first.
 */
package com.ixroto.kandy.core.services;

import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;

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
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.KandyServices;
import com.ixroto.kandy.call.listeners.SdpResponseListener;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.response.handler.UrlPathBuilder;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.call.spidr.SpidrCall;
import com.ixroto.kandy.call.spidr.SpidrCallCoreService;
import com.ixroto.kandy.util.analytics.ClientAction;
import com.ixroto.kandy.util.analytics.Report;
import com.ixroto.kandy.util.analytics.ReportType;

public final class SpidrPassiveCall extends SpidrCall {

	/**
	 * Options passed to createVoipCallAsync when establish runs a VOIP call; set only by the
	 * outgoing constructor.
	 */
	private KandyOutgingVoipCallOptions voipOptions;
	/**
	 * Read only by the PSTN branch of establish; it stays null unless setPstnOptions runs first.
	 */
	private KandyOutgoingPSTNCallOptions pstnOptions;
	/**
	 * Text form of the incoming message's UUID, which accept sends along with the call id; it
	 * stays null for calls built with the outgoing constructor.
	 */
	private String callUuid;

	public SpidrPassiveCall(KandyRecord from, KandyRecord callee,
			KandyOutgingVoipCallOptions options) {
		// The base class gets the callee, null and the options; the caller is assigned here
		// afterwards from the given record.
		super(callee, null, options);

		caller = from;
		voipOptions = options;

		Log.d("SpidrPassiveCall", "Spidr Passive call created");
	}

	public SpidrPassiveCall(KandyIncomingCallMessage message) {
		super(message);

		// Throws NullPointerException if the message carries no UUID, since toString is called on
		// it directly.
		callUuid = message.getUUID().toString();

		Log.d("SpidrPassiveCall", "Spidr Passive call created");
	}

	@Override
	public void transfer(String callee, KandyCallResponseListener listener) {
		// Stub to help support IKandyCall
	}

	@Override
	public void hangup(KandyCallResponseListener listener) {
		KandyLog.d("SpidrPassiveCall", "hangup:  ");
		// Ends the call locally only: no server request is sent, the termination runs through
		// handleCallTermination with code 9901, and the listener succeeds right after.
		handleCallTermination(new KandyCallTerminationReason(9901, "Reason not provided"));
		if (listener != null) {
			listener.onRequestSucceeded(SpidrPassiveCall.this);
		}
	}

	@Override
	public void hold(KandyCallResponseListener listener) {
		// Stub to help support IKandyCall
	}

	@Override
	public void unhold(KandyCallResponseListener listener) {
		// Stub to help support IKandyCall
	}

	@Override
	public void startVideoSharing(final KandyCallResponseListener listener) {
		// Stub to help support IKandyCall
	}

	@Override
	public void stopVideoSharing(final KandyCallResponseListener listener) {
		// Stub to help support IKandyCall
	}

	@Override
	public void mute(final KandyCallResponseListener listener) {
		// Stub to help support IKandyCall
	}

	@Override
	public void unmute(final KandyCallResponseListener listener) {
		// Stub to help support IKandyCall
	}

	@Override
	public void sendDTMF(final char aChar) {
		// Stub to help support IKandyCall
	}

	@Override
	public boolean isReceivingVideo() {
		// Stub to help support IKandyCall
		return false;
	}

	@Override
	public boolean isSendingVideo() {
		// Stub to help support IKandyCall
		return false;
	}

	@Override
	public void getRTPStatistics(KandyCallRTPStatisticsListener statsListener) {
		// Stub to help support IKandyCall
	}

	@Override
	public boolean canReceiveVideo() {
		return false;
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
	public KandyCameraInfo getCameraForVideo() {
		return null;
	}

	@Override
	public void switchCamera(final KandyCameraInfo cameraInfo, final Camera.Size cameraResolution, final KandyResponseListener listener) {
		// Stub to help support IKandyCall
	}

	@Override
	public void establish(KandyCallResponseListener listener) {

		KandyLog.d("SpidrPassiveCall", "establish: ");

		// Kept because the parameter is reassigned to the wrapper below; the wrapper forwards to
		// this original listener, which may be null.
		KandyCallResponseListener originalListener = listener;
		listener = new KandyCallResponseListener() {

			@Override
			public void onRequestSucceeded(IKandyCall call) {
				KandyLog.d("SpidrPassiveCall", "onRequestSucceeded:  ");
				if (originalListener != null) {
					originalListener.onRequestSucceeded(call);
				}
			}

			@Override
			public void onRequestFailed(IKandyCall call, int responseCode, String responseText) {
				KandyLog.e("SpidrPassiveCall", "onRequestFailed:  kandy call establish finished finish call");
				KandyCallTerminationReason terminationReason = new KandyCallTerminationReason(responseCode, responseText);
				// On failure the server's code and text become the termination reason before the
				// core service tears the call down; unlike the private handleCallTermination, this
				// path neither sets callState nor fires onCallStateChanged.
				setTerminationReason(terminationReason);
				SpidrCallCoreService.getInstance().handleCallTermination(SpidrPassiveCall.this);
				if (originalListener != null) {
					originalListener.onRequestFailed(call, responseCode, responseText);
				}
			}

		};

		// Picks the core service request by callType; any other type sends nothing, and the
		// listener is then never called.
		switch (callType) {
			case VOIP:
				SpidrCallCoreService.getInstance().createVoipCallAsync(caller, callee, listener, voipOptions);
				break;
			case SIP_TRUNK:
				SpidrCallCoreService.getInstance().createSIPTrunkCallAsync(caller, callee, listener);
				break;
			case PSTN:
				// PSTN calls pass the callee's URI rather than the record, together with whatever
				// pstnOptions holds at this moment.
				SpidrCallCoreService.getInstance().createOutCallAsync(caller, callee.getUri(), pstnOptions, listener);
				break;
			default:
				break;
		}
	}

	@Override
	public void accept(boolean isVideoEnabled, final KandyCallResponseListener listener) {

		KandyLog.d("SpidrPassiveCall", "accept: isVideoEnabled: " + isVideoEnabled + "\t" + callee);

		// State moves to ANSWERING before the forward request is sent, and neither callback below
		// changes it again.
		callState = KandyCallState.ANSWERING;
		final SdpResponseListener callForwardCallback = new SdpResponseListener() {

			@Override
			public void onRequestFailed(int responseCode, String errorText) {

				KandyLog.e("SpidrPassiveCall", "onRequestFailed:  " + errorText);
				if (listener != null) {
					listener.onRequestFailed(SpidrPassiveCall.this, responseCode, errorText);
				}
			}

			@Override
			public void onSdpReceived(boolean success, String message) {

				KandyLog.d("SpidrPassiveCall", "accept: onRequestSuccess:  ");
				if (listener != null) {
					listener.onRequestSucceeded(SpidrPassiveCall.this);
				}
			}

		};
		// Answers by forwarding the call through the call module, identified by the call id plus
		// the incoming message's UUID; the result reaches the listener through
		// callForwardCallback.
		KandyCore.getInstance().getModules().getCallModule().forwardCall(getCallId(), callUuid, callForwardCallback);
	}

	@Override
	public void ignore(KandyCallResponseListener listener) {
		KandyLog.d("SpidrPassiveCall", "ignore:  ");
		// Same local-only path as hangup, with the same code 9901 but a different reason text.
		handleCallTermination(new KandyCallTerminationReason(9901, "Ended by local user"));
		if (listener != null) {
			listener.onRequestSucceeded(SpidrPassiveCall.this);
		}
	}

	@Override
	public void reject(final KandyCallResponseListener listener) {

		KandyLog.d("SpidrPassiveCall", "reject: ");

		// ensures the call core service instance exists
		CallCoreService.getInstance();
		// Wraps the caller's listener: a confirmed reject reports REJECT_CALL_SUCCESS and ends the
		// call with code 9902, while a failed one reports REJECT_CALL_FAIL and leaves the call
		// state as it was.
		final KandyCallResponseListener rejectListener = new KandyCallResponseListener() {

			@Override
			public void onRequestSucceeded(IKandyCall call) {

				KandyLog.d("SpidrPassiveCall", "onRequestSucceeded:  ");
				KandyCallTerminationReason callTerminationReason = new KandyCallTerminationReason(9902, "Rejected by local user");
				Report report = new Report(ReportType.CALL, ClientAction.REJECT_CALL_SUCCESS);
				KandyCore.getInstance();
				KandyServices.getEngine().addReport(report);
				handleCallTermination(callTerminationReason);
				if (listener != null) {
					listener.onRequestSucceeded(SpidrPassiveCall.this);
				}
			}

			@Override
			public void onRequestFailed(IKandyCall call, int responseCode, String responseText) {
				Report report = new Report(ReportType.CALL, ClientAction.REJECT_CALL_FAIL);
				KandyCore.getInstance();
				KandyServices.getEngine().addReport(report);
				KandyLog.e("SpidrPassiveCall", "onRequestFailed:  responseCode: " + responseCode + " error: " + responseText);
				if (listener != null) {
					listener.onRequestFailed(SpidrPassiveCall.this, responseCode, responseText);
				}
			}

		};

		final IKandyCall call = this;
		String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
		// Without a user access token no request is made, and the reject fails at once with code
		// 60001.
		if (accessToken == null) {
			KandyLog.e("KandyCallCoreServices", "rejectKandyCall:  invalid accessToken");
			rejectListener.onRequestFailed(call, 60001, "rejectKandyCall:  missing accessToken");
			return;
		}
		if (call != null && !TextUtils.isEmpty(call.getCallId())) {
			// For example, a call id of abc is added as call_id=abc next to the token parameters
			// and sent as an HTTP DELETE to the path built by appendBase, appendUsers, appendCalls
			// and appendReject.
			QueryParams params = RequestUtils.createParams(accessToken);
			params.add("call_id", call.getCallId());
			String kandyHostURL = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
			UrlPathBuilder pathBuilder = new UrlPathBuilder();
			pathBuilder.appendBase().appendUsers().appendCalls().appendReject();
			HttpRequestHelper.delete(kandyHostURL, pathBuilder.build(), params,
					new ResponseHandler(new KandyResponseListener() {

						@Override
						public void onRequestSucceded() {
							rejectListener.onRequestSucceeded(call);
						}

						@Override
						public void onRequestFailed(int responseCode, String errorText) {
							rejectListener.onRequestFailed(call, responseCode, errorText);
						}

					}));
			// Returning here stops the fallthrough to the missing-id failure below; the outcome
			// arrives later through rejectListener.
			return;
		}
		KandyLog.e("KandyCallCoreServices", "rejectKandyCall:  missing Active call or call Id");
		// Reached when the call id is null or empty; this also fails with code 60001 and sends
		// nothing.
		rejectListener.onRequestFailed(call, 60001, "rejectKandyCall:  missing call Id");
	}

	private void handleCallTermination(KandyCallTerminationReason callTerminationReason) {

		KandyLog.d("SpidrPassiveCall", "handleCallTermination: callTerminationReason: " + callTerminationReason);
		// Reason and state are set before notifying, so listeners of onCallStateChanged already
		// see TERMINATED and the reason; the core service's own termination handling runs last.
		terminationReason = callTerminationReason;
		callState = KandyCallState.TERMINATED;
		SpidrCallCoreService.getInstance().onCallStateChanged(KandyCallState.TERMINATED, this);
		SpidrCallCoreService.getInstance().handleCallTermination(this);
	}

	/**
	 * Must be called before establish for a PSTN call to carry these options.
	 */
	public void setPstnOptions(final KandyOutgoingPSTNCallOptions pstnOptions) {
		this.pstnOptions = pstnOptions;
	}

}
