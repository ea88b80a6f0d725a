/*
 * Wraps a lower-level WebRTC call object and reports every outcome to an application listener.
 * Media actions (video start/stop, mute, hold, camera switch) go to webRTCCall, update the shared
 * mediaState through setMediaState, and then fire a success or failure callback. Server signalling
 * (end call by DELETE, call updates by PUT with the local SDP, and a repeating audit PUT on a
 * background thread) goes through RestManager to "/callControl/callSessions/<callId>", and
 * callControlErrorCheck turns HTTP and server status codes into MobileException codes. The call id
 * is kept in step with webRTCCall: setWebRTCCall and setCallId push it down, and getCallId reads
 * it back.
 */
package com.ixroto.mobile.implementation.services.call;

import static com.ixroto.mobile.api.utilities.Constants.LogLevel.ERROR;
import static com.ixroto.mobile.api.utilities.Constants.LogLevel.INFO;
import static com.ixroto.mobile.api.utilities.Constants.LogLevel.TRACE;
import static com.ixroto.mobile.api.utilities.Constants.LogLevel.WARNING;

import com.ixroto.mobile.api.configuration.Configuration;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.CallStates;
import com.ixroto.mobile.api.services.call.MediaState;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.restmanager.RestDeleteRequest;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPutRequest;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCCall;
import com.ixroto.mobile.core.webrtc.WebRTCCallInterface;
import com.ixroto.mobile.core.webrtc.WebRTCCallManager;
import com.ixroto.mobile.core.webrtc.sdp.SDPParser;
import com.ixroto.mobile.core.webrtc.view.VideoView;
import com.ixroto.mobile.implementation.utilities.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Implements both the application-facing CallInterface and WebRTCCallInterface, through which the
 * WebRTC layer pushes callStateChanged and mediaStateChanged back into this object.
 */
public abstract class Call implements CallInterface, WebRTCCallInterface {

	private static final String TAG = "Call";

    /**
     * Receives every success, failure and state callback; holdCall, unHoldCall and
     * switchCameraToPosition check it for null and throw code 11 if it is missing.
     */
    protected CallApplicationListener callApplicationInterface;
	protected String remoteSDP = null;
	protected boolean isVoiceEnabled;
    protected boolean isVideoEnabled;
    protected boolean isSpeakerEnabled;

    protected VideoView localVideoView;
    protected VideoView remoteVideoView;

    /**
     * Cached call id; getCallId overwrites it from webRTCCall whenever that object exists, while
     * callStateChanged and setMediaState read this field directly and so report the last cached
     * value.
     */
    String callId = null;
    private String calleeAddress;
    private String callerAddress;
    private String callerName = "";

	/**
	 * Null until setWebRTCCall is called; each media method checks for null and reports a failure
	 * instead of delegating.
	 */
	private WebRTCCall webRTCCall;

	/**
	 * Reassigned from CallServiceProvider every time dispose runs, so it only holds the provider's
	 * latest result.
	 */
	private CallServiceBase callService;

	/**
	 * Starts as null, so the first setCallState always counts as a change and notifies the
	 * listener.
	 */
	private CallStates callState;
    /**
     * One shared instance: videoStart, videoStop, mute, unMute and switchCameraToPosition change
     * its fields in place and then pass the same object to setMediaState.
     */
    private MediaState mediaState = new MediaState();

	// Audit thread.
   private Thread audit;

	/**
	 * To end the call. Application should call this method when call needs to
	 * be ended
	 * 
	 * @throws MobileException
	 *            Exception will be thrown when there is a call control error or
	 *            validation error etc.
	 */

	@Override
	public void endCall() throws MobileException {
		LogManager.log(TRACE, TAG, "endCall is called");
		// Local teardown runs first, so the call is removed, the media is ended and the state is
		// set to ENDED even if sending the DELETE request then throws.
		dispose();
		sendEndCallRequest();
	}

	/**
	 * Helper method to deallocate resources which are used by the call
	 */
	protected void dispose() {
		// The call is removed from the service's registry by id before the media is torn down.
		callService = CallServiceProvider.createCallService();
		callService.removeCall(callId);
		if (null != webRTCCall) {
			// The audit thread is stopped only on this branch, so when webRTCCall is null any
			// running audit thread keeps going.
			webRTCCall.end();
            stopAudit();
			LogManager.log(TRACE, TAG, "web rtc call is ended");
		} else {
			LogManager.log(ERROR, TAG,
					"couldn't end the call properly as the web rtc call is null");
		}
		// ENDED is announced only once; a second dispose finds the same state and sends no
		// callback.
		setCallState(CallStates.ENDED);
	}


	/**
	 * Public API to start the local video.
	 *
	 * @return If the operation is success return true, otherwise false.
	 */
	@Override
	public boolean videoStart() {
		LogManager.log(TRACE, TAG, "videoStart is called");
		if (null != webRTCCall) {
			// The boolean result from webRTCCall decides which callback fires; the media state
			// changes only on success.
			if (webRTCCall.videoStart()) {
				// This is the same object as the field, so setting localVideo here changes the
				// stored state before setMediaState passes it to the listener.
				MediaState mediaState = this.mediaState;
				mediaState.localVideo = true;
				setMediaState(mediaState);
				LogManager.log(TRACE, TAG,
						"videoStart on web rtc call is called");
				// Reapplies the stored local view to webRTCCall so the newly started video has a
				// surface to render on, including a view set before webRTCCall existed.
				setLocalVideoView(localVideoView);
                // Listener exceptions are caught and logged here so the return value still
                // reflects what webRTCCall reported.
                try {
                    callApplicationInterface
                            .videoStartSucceed(this);
                } catch (Exception e) {
                    LogManager.log(
                            Constants.LogLevel.ERROR,
                            "Call",
                            "Error on application interface:"
                                    + e.getMessage(), e);
                }
                return true;
			} else {
				LogManager.log(TRACE, TAG,
						"videoStart on web rtc call can not be done");
				try {
					// Failures are reported with error code 7 together with a description.
					callApplicationInterface
							.videoStartFailed(
									this,
									new MobileError(
											7,
											"web rtc video start can not be done"));
				} catch (Exception e) {
					LogManager
							.log(Constants.LogLevel.ERROR, "Call",
									"Error on application interface:"
											+ e.getMessage(), e);
				}
				return false;
			}
		} else {
			LogManager.log(ERROR, TAG,
					"couldn't start the video as web rtc call is null");
			try {
				callApplicationInterface
						.videoStartFailed(
								this,
								new MobileError(
										7,
										"couldn't start the video as web rtc call is null"));
			} catch (Exception e) {
				LogManager
						.log(Constants.LogLevel.ERROR, "Call",
								"Error on application interface:"
										+ e.getMessage(), e);
			}
			return false;
		}
	}


	/**
	 * Public API to stop the local video.
	 *
	 * @return If the operation is success return true, otherwise false.
	 */
	@Override
	public boolean videoStop() {
		LogManager.log(TRACE, TAG, "videoStop is called");

		if (null != webRTCCall) {
			// Mirrors videoStart: localVideo is cleared only when webRTCCall confirms the stop,
			// and callback exceptions are logged without changing the result.
			if (webRTCCall.videoStop()) {
				MediaState mediaState = this.mediaState;
				mediaState.localVideo = false;
				setMediaState(mediaState);
				LogManager.log(TRACE, TAG,
						"videoStop on web rtc call is called");
                try {
                    callApplicationInterface
                            .videoStopSucceed(this);
                } catch (Exception e) {
                    LogManager.log(
                            Constants.LogLevel.ERROR,
                            "Call",
                            "Error on application interface:"
                                    + e.getMessage(), e);
                }
                return true;
			} else {
				LogManager.log(TRACE, TAG,
						"videoStop on web rtc call is can not be done");
				try {
					callApplicationInterface
							.videoStopFailed(
									this,
									new MobileError(
											7,
											"web rtc video stop can not be done"));
				} catch (Exception e) {
					LogManager
							.log(Constants.LogLevel.ERROR, "Call",
									"Error on application interface:"
											+ e.getMessage(), e);
				}
				return false;
			}
		} else {
			LogManager.log(ERROR, TAG,
					"couldn't stop the video as web rtc call is null");
			try {
				callApplicationInterface
						.videoStopFailed(
								this,
								new MobileError(
										7,
										"couldn't stop the video as web rtc call is null"));
			} catch (Exception e) {
				LogManager
						.log(Constants.LogLevel.ERROR, "Call",
								"Error on application interface:"
										+ e.getMessage(), e);
			}
			return false;
		}
	}


	/**
	 * To mute the call. Application should call this method to mute the voice
	 * of a call. Upon successful completion call interface callback
	 * muteCallSucceed is invoked. In case of failure call interface callback
	 * muteCallFailed is invoked.
	 * 
	 * @return true on success else false on failure
	 */
	@Override
	public boolean mute() {
		LogManager.log(TRACE, TAG, "mute is called");
		// One try block wraps both the WebRTC call and the callbacks, so an exception thrown by
		// muteCallSucceed lands in the catch and the method returns false even though the voice
		// was muted.
		try {
			if (null != webRTCCall) {
				if (webRTCCall.voiceMute()) {

					MediaState mediaState = this.mediaState;
					// The mute flag is read back from webRTCCall.isOnMute rather than set to true,
					// so the published state is what the WebRTC layer reports.
					mediaState.mute = webRTCCall.isOnMute();
					setMediaState(mediaState);

					LogManager.log(TRACE, TAG,
							"voiceMute on web rtc call is called");
					callApplicationInterface.muteCallSucceed(this);
					return true;
				} else {
					LogManager.log(TRACE, TAG,
							"voiceMute on web rtc call can not be done");
					callApplicationInterface
							.muteCallFailed(
									this,
									new MobileError(
											7,
											"web rtc mute can not be done"));
				}
			} else {
				LogManager
						.log(ERROR, TAG,
								"couldn't mute the voice as web rtc call is null");
				callApplicationInterface
						.muteCallFailed(
								this,
								new MobileError(
										7,
										"couldn't mute the voice as web rtc call is null"));
			}
		} catch (Exception e) {
			LogManager.log(Constants.LogLevel.ERROR, "Call",
					"Error on application interface:" + e.getMessage(), e);
		}

		return false;
	}

	/**
	 * To unmute the call. Application should call this method to unmute the
	 * voice of a call. Upon successful completion call interface callback
	 * unMuteCallSucceed is invoked. In case of failure call interface callback
	 * unMuteCallFailed is invoked
	 * 
	 * @return true on success else false on failure
	 */

	@Override
	public boolean unMute() {
		LogManager.log(TRACE, TAG, "unMute is called");
		try {
			if (null != webRTCCall) {
				// Same structure as mute: the flag comes from isOnMute after a successful unmute,
				// and a listener exception ends in a false return.
				if (webRTCCall.voiceUnMute()) {
					MediaState mediaState = this.mediaState;
					mediaState.mute = webRTCCall.isOnMute();
					setMediaState(mediaState);

					LogManager.log(TRACE, TAG,
							"voiceUnMute on web rtc call is called");
					callApplicationInterface.unMuteCallSucceed(this);
					return true;
				} else {
					LogManager.log(TRACE, TAG,
							"voiceUnMute on web rtc call can not be done");
					callApplicationInterface
							.unMuteCallFailed(
									this,
									new MobileError(
											7,
											"web rtc unmute can not be done"));
				}
			} else {
				LogManager
						.log(ERROR, TAG,
								"couldn't unmute the voice as web rtc call is null");
				callApplicationInterface
						.unMuteCallFailed(
								this,
								new MobileError(
										7,
										"couldn't unmute the voice as web rtc call is null"));
			}
		} catch (Exception e) {
			LogManager.log(Constants.LogLevel.ERROR, "Call",
					"Error on application interface:" + e.getMessage(), e);
		}

		return false;
	}

	@Override
	public void holdCall() throws MobileException {

		// A missing listener is the only case that throws (code 11); a missing or failing
		// webRTCCall is reported through holdCallFailed with code 8 and the method returns
		// normally.
		if (callApplicationInterface != null) {
			if (null == webRTCCall) {

				LogManager
						.log(ERROR, TAG,
								"webRTCCall object is null. Couldn't hold the call");
				try {
					callApplicationInterface
							.holdCallFailed(
									this,
									new MobileError(
											8,
											"hold call failed."));
				} catch (Exception e) {
					LogManager
							.log(Constants.LogLevel.ERROR, "Call",
									"Error on application interface:"
											+ e.getMessage(), e);
				}
				return;
			} else {
				// Holding does not change mediaState; only the listener is told about the result.
				if (webRTCCall.hold()) {
					try {
						callApplicationInterface.holdCallSucceed(this);
					} catch (Exception e) {
						LogManager
								.log(Constants.LogLevel.ERROR, "Call",
										"Error on application interface:"
												+ e.getMessage(), e);
					}
				} else {
					try {
						callApplicationInterface
								.holdCallFailed(
										this,
										new MobileError(
												8,
												"hold call failed."));
					} catch (Exception e) {
						LogManager
								.log(Constants.LogLevel.ERROR, "Call",
										"Error on application interface:"
												+ e.getMessage(), e);
					}
				}

				return;
			}
		}
		LogManager
				.log(ERROR, TAG,
						"callApplicationInterface is null. Couldn't hold the call");
		throw new MobileException(
				11,
				"callApplicationListener can not be null.");
	}

	/**
	 * 
	 * To Un-Hold a call
	 * 
	 * @throws MobileException
	 *             when Call application interface can not be null or error
	 *             occurred while processing the request
	 */
	@Override
	public void unHoldCall() throws MobileException {

		// Same contract as holdCall: code 11 exception without a listener, and unHoldCallFailed
		// with code 8 for any WebRTC failure.
		if (callApplicationInterface != null) {
			if (null == webRTCCall) {
				LogManager
						.log(ERROR, TAG,
								"webRTCCall object is null. Couldn't unhold the call");
				try {
					callApplicationInterface
							.unHoldCallFailed(
									this,
									new MobileError(
											8,
											"unhold call failed."));
				} catch (Exception e) {
					LogManager
							.log(Constants.LogLevel.ERROR, "Call",
									"Error on application interface:"
											+ e.getMessage(), e);
				}
				return;
			} else {
				if (webRTCCall.unHold()) {
					try {
						callApplicationInterface.unHoldCallSucceed(this);
					} catch (Exception e) {
						LogManager
								.log(Constants.LogLevel.ERROR, "Call",
										"Error on application interface:"
												+ e.getMessage(), e);
					}
				} else {
					try {
						callApplicationInterface
								.unHoldCallFailed(
										this,
										new MobileError(
												8,
												"unhold call failed."));
					} catch (Exception e) {
						LogManager
								.log(Constants.LogLevel.ERROR, "Call",
										"Error on application interface:"
												+ e.getMessage(), e);
					}
				}

				return;
			}
		}
		LogManager
				.log(ERROR, TAG,
						"callApplicationInterface is null. Couldn't unhold the call");
		throw new MobileException(
				11,
				"callApplicationListener can not be null.");
	}

	/** Requests switching to the camera with the given capture device position */
	@Override
	public int switchCameraToPosition(int newCurrentCaptureDevicePosition)
			throws MobileException {
		// Unlike hold, a missing webRTCCall throws here (code 11) instead of being reported
		// through a callback.
		if (callApplicationInterface != null) {
			if (null == webRTCCall) {
				LogManager
						.log(ERROR, TAG,
								"webRTCCall object is null. Couldn't switch camera the call");
				throw new MobileException(
						11,
						"webRTCCall can not be null.");
			} else {
				webRTCCall
						.setCurrentCaptureDevicePosition(newCurrentCaptureDevicePosition);

				MediaState mediaState = this.mediaState;
				// The position is read back from the WebRTCCallManager singleton, not taken from
				// the argument, so both the stored state and the return value are what the manager
				// holds after the switch.
				mediaState.captureDevicePosition = WebRTCCallManager.getInstance().currentCaptureDevicePosition;
				setMediaState(mediaState);

				return WebRTCCallManager.getInstance().currentCaptureDevicePosition;
			}
		}
		LogManager
				.log(ERROR, TAG,
						"callApplicationInterface is null. Couldn't unhold the call");
		throw new MobileException(
				11,
				"callApplicationListener can not be null.");

	}

    @Override
    public int getCameraPositionOfCall() {
        // The position comes from the process-wide manager singleton, so every call returns the
        // same value.
        return WebRTCCallManager.getInstance().currentCaptureDevicePosition;
    }



	/**
	 * Public API to join this call with another call.
	 *
	 * @param anotherCall the call to be joined with this call
	 */
	@Override
	public void join(CallInterface anotherCall) {
		// The provider's result is cast to CallService, so a provider that returns another
		// CallServiceBase type makes this line throw ClassCastException.
		CallService service = (CallService) CallServiceProvider
				.createCallService();
		service.createJoinCall(this, anotherCall);
	}

    @Override
    public void transferCall(String contact){
        // Transfer is not supported by this class; every call throws.
        UnsupportedOperationException anException = new UnsupportedOperationException();
        throw anException;
    }

	/**
	 * To get the caller address. Application can get the caller address by this
	 * method. caller address is available only for incoming call, otherwise
	 * returns null
	 * 
	 * @return caller address
	 */
	@Override
	public String getCallerAddress() {
			// Plain getter of the value stored by setCallerAddress.
			return callerAddress;
	}

	/**
	 * To get the calle address. Application can get the caller address by this
	 * method. calle address is available only for outgoing call, otherwise
	 * returns null
	 * 
	 * @return calle address
	 */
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

	/**
	 * Sends the DELETE asynchronously; the listener learns the outcome through endCallSucceeded or
	 * endCallFailed from the handler below.
	 */
	private void sendEndCallRequest() throws MobileException {

		LogManager.log(INFO, TAG, "sending end call request to server");

		// With no call id, endCallSucceeded is still fired and then a code 7 exception is thrown,
		// so the caller of endCall sees the success callback and then the exception.
		if (getCallId() == null) {
			String description = "Call ID is NULL! Call end can't be done.";
			try {
				callApplicationInterface.endCallSucceeded(this);
			} catch (Exception e) {
				LogManager.log(ERROR, "Call", "Error on application interface:"
						+ e.getMessage(), e);
			}
			throw new MobileException(
					7, description);
		}
		// Add CallID to URL
		final String suffix = "/callControl/callSessions/" + getCallId();

		// execute takes a handler, and its result arrives through onFinish or onException rather
		// than as a return value.
		RestDeleteRequest deleteRequest = new RestDeleteRequest(suffix);
		RestManager restManager = RestManager.getInstance();
		try {
			restManager.execute(deleteRequest, new RestResponseHandler() {

				public void onFinish(RestResponse response) {
					// A null response ends the handler with no callback at all.
					if (response == null) {
						return;
					}
					int responseCode = response.getResponseCode();
					LogManager.log(TRACE, "Call",
							"result code for send end call is " + responseCode);

					CallControlWrapper callControlWrapper = null;
					// Stays -1 when the body is empty; for a 400 that lands in the default branch
					// and gives code 3, while 200 or 201 ignore it.
					int statusCode = -1;
					if (response.getResponseBody() != null
							&& response.getResponseBody().trim().length() > 0) {
						// The body is parsed as JSON into CallControlWrapper, and the server's own
						// status code comes from its callControlResponse.
						callControlWrapper = JsonParser.getFromJSON(response.getResponseBody(), CallControlWrapper.class);
						statusCode = callControlWrapper.getCallControlResponse().getStatusCode();
					}
					LogManager.log(TRACE, "Call",
							"status code for send end call is " + statusCode);

					try {
						// Throws for any response code other than 200 or 201, so endCallSucceeded
						// is reached only on those two.
						callControlErrorCheck(responseCode, statusCode);
						// successful end call
						try {
							callApplicationInterface.endCallSucceeded(Call.this);
						} catch (Exception e) {
							LogManager.log(ERROR, "Call",
									"Error on application interface:"
											+ e.getMessage(), e);
						}
					} catch (MobileException ex) {

						try {
							// Passes the code and message chosen by callControlErrorCheck on to
							// the listener.
							callApplicationInterface.endCallFailed(Call.this,
									new MobileError(ex.getErrorCode(), ex
											.getLocalizedMessage()));
						} catch (Exception e) {
							LogManager.log(ERROR, "Call",
									"Error on application interface:"
											+ e.getMessage(), e);
						}
					}
				}

				public void onException(Exception exception) {
					// handle Mobile Exception directly.
					if (exception instanceof MobileException) {
						try {
							callApplicationInterface
									.endCallFailed(
											Call.this,
											new MobileError(
													(MobileException) exception));
						} catch (Exception e) {
							LogManager.log(ERROR, "Call",
									"Error on application interface:"
											+ e.getMessage(), e);
						}
					} else {
						try {
							callApplicationInterface
									.endCallFailed(
											Call.this,
											new MobileError(
													7,
													exception
															.getLocalizedMessage()));
						} catch (Exception e) {
							LogManager.log(ERROR, "Call",
									"Error on application interface:"
											+ e.getMessage(), e);
						}
					}
				}
			});
		} catch (Exception e) {
			// Covers failures thrown synchronously by execute itself, as opposed to those reported
			// later to onException.
			throw new MobileException(
					7, e

					.getLocalizedMessage());
		}

	}

	/**
	 * Method to send respond call update request to server with local SDP.
	 */
	@Override
	public void sendRespondCallUpdateToServer() {
		// The Throwable catch and sneakyThrow let the checked MobileException escape from a method
		// that declares no throws clause.
		try {
			// Send new SDP in answer

			if (getCallId() == null) {
				String description = "Call ID is NULL! Answer can't be done.";
				LogManager.log(ERROR, "Call", description);
				throw new MobileException(
						7, description);
			}

			JSONObject callControlJSONObject = new JSONObject();
			JSONObject noteJSONObject = new JSONObject();

			try {
				// Null when webRTCCall is absent; the request is still built and sent in that
				// case.
				String sdp = getLocalSDP();
				LogManager.log(TRACE, "Call",
						"SDP will be sent for respondCallUpdate:\n" + sdp);
				// Builds {"callControlRequest":{"type":"respondCallUpdate","sdp":<local SDP>}}.
				noteJSONObject.put("type", "respondCallUpdate");
				noteJSONObject.put("sdp", sdp);
				callControlJSONObject.put("callControlRequest", noteJSONObject);
			} catch (JSONException e1) {
				throw new MobileException(
						7,
						e1.getLocalizedMessage());
			}

			final String url = "/callControl/callSessions/" + getCallId();
			RestPutRequest putRequest = new RestPutRequest(callControlJSONObject,
					url);

			RestManager restManager = RestManager.getInstance();
			try {
				restManager.execute(putRequest, new RestResponseHandler() {

					public void onFinish(RestResponse response) {
						int responseCode = response.getResponseCode();
						LogManager
								.log(Constants.LogLevel.TRACE, "Call",
										"result code for send respond call update is "
												+ responseCode);
						CallControlWrapper callControlWrapper = null;
						int statusCode = -1;
						if (response.getResponseBody() != null
								&& response.getResponseBody().trim().length() > 0) {
							callControlWrapper = JsonParser.getFromJSON(response.getResponseBody(), CallControlWrapper.class);
							statusCode = callControlWrapper.getCallControlResponse().getStatusCode();
						}
						LogManager.log(TRACE, "Call",
								"status code for send respond call update is " + statusCode);
						// Success sends no callback here; only errors go on to handleException.
						try {
							callControlErrorCheck(responseCode, statusCode);
						} catch (MobileException e) {
							handleException(e);
						}
					}

					public void onException(Exception exception) {
						// handle Mobile Exception directly.
						if (exception instanceof MobileException) {
							// Non-MobileException failures are wrapped with code 7 so
							// handleException always receives a MobileException.
							handleException((MobileException) exception);
						} else {
							MobileException mobileEx = new MobileException(
									7,
									exception.getLocalizedMessage());
							handleException(mobileEx);
						}
					}
				});
			} catch (Exception e) {
				throw new MobileException(
						7,
						e.getLocalizedMessage());
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Method to to send start call update request to server with local SDP.
	 */
	@Override
	public void sendStartCallUpdateToServer() {
		// Same flow as sendRespondCallUpdateToServer, differing only in the "startCallUpdate" type
		// and the log text.
		try {
			// Send new SDP in answer

			if (getCallId() == null) {
				String description = "Call ID is NULL! Answer can't be done.";
				LogManager.log(ERROR, "Call", description);
				throw new MobileException(
						7, description);
			}

			JSONObject callControlJSONObject = new JSONObject();
			JSONObject noteJSONObject = new JSONObject();

			try {
				String sdp = getLocalSDP();
				LogManager.log(TRACE, "Call",
						"SDP will be sent for startCallUpdate:\n" + sdp);
				// The type field is the only difference in the body from the respond-call-update
				// request.
				noteJSONObject.put("type", "startCallUpdate");
				noteJSONObject.put("sdp", sdp);
				callControlJSONObject.put("callControlRequest", noteJSONObject);
			} catch (JSONException e1) {
				throw new MobileException(
						7,
						e1.getLocalizedMessage());
			}

			final String url = "/callControl/callSessions/" + getCallId();
			RestPutRequest putRequest = new RestPutRequest(callControlJSONObject,
					url);

			RestManager restManager = RestManager.getInstance();
			try {
				restManager.execute(putRequest, new RestResponseHandler() {

					public void onFinish(RestResponse response) {
						int responseCode = response.getResponseCode();
						LogManager
								.log(Constants.LogLevel.TRACE, "Call",
										"result code for start call update is "
												+ responseCode);
						CallControlWrapper callControlWrapper = null;
						int statusCode = -1;
						if (response.getResponseBody() != null
								&& response.getResponseBody().trim().length() > 0) {
							callControlWrapper = JsonParser.getFromJSON(response.getResponseBody(), CallControlWrapper.class);
							statusCode = callControlWrapper.getCallControlResponse().getStatusCode();
						}
						LogManager.log(TRACE, "Call",
								"status code for start call update is "
										+ statusCode);

						try {
							// As with the respond update, only failures lead to a callback,
							// through handleException.
							callControlErrorCheck(responseCode, statusCode);
						} catch (MobileException e) {
							handleException(e);
						}
					}

					public void onException(Exception exception) {
						// handle Mobile Exception directly.

						if (exception instanceof MobileException) {
							handleException((MobileException) exception);
						} else {
							MobileException mobileEx = new MobileException(
									7,
									exception.getLocalizedMessage());
							handleException(mobileEx);

						}
					}
				});
			} catch (Exception e) {
				throw new MobileException(
						7,
						e.getLocalizedMessage());
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Control error check to see whether any error occurred.
	 */
	protected void callControlErrorCheck(int responseCode, int statusCode)
			throws MobileException {
		LogManager.log(INFO, TAG, "callControlErrorCheck {" + responseCode
				+ "}{" + statusCode + "}");

		// Check for the next possible error status
		switch (responseCode) {
		case 200:
			LogManager.log(
					TRACE,
					TAG,
					"callControlErrorCheck done, result is successfull, http : "
							+ responseCode);
			break;
		case 201:
			LogManager.log(
					TRACE,
					TAG,
					"callControlErrorCheck done, result is successfull, http : "
							+ responseCode);
			break;
		case 400:
			// Every branch of this inner switch throws, so case 400 never falls through into case
			// 401.
			switch (statusCode) {
			case 27:
				throw new MobileException(
						2,
						"callControlErrorCheck failed by authorization exception, http : "
								+ responseCode);
			case 35:
				throw new MobileException(
						3,
						"callControlErrorCheck failed by service not authorized, http : "
								+ responseCode);
			case 37:
				throw new MobileException(
						3,
						"callControlErrorCheck failed by invalid parameter value, http : "
								+ responseCode);
			case 38:
				throw new MobileException(
						3,
						"callControlErrorCheck failed by malformed message in responseBody, http : "
								+ responseCode);
			default:
				throw new MobileException(
						3,
						"callControlErrorCheck failed, http : " + responseCode);
			}
		case 401:
			throw new MobileException(
					2,
					"callControlErrorCheck failed by credentials exception, http : "
							+ responseCode);
		case 403:
			throw new MobileException(
					2,
					"callControlErrorCheck failed by forbidden exception, http : "
							+ responseCode);
		case 404:
			// Status 42 and every other status both give code 7 and differ only in the message;
			// this inner switch also always throws.
			switch (statusCode) {
			case 42:
				throw new MobileException(
						7,
						"callControlErrorCheck failed by sip session exception, http : "
								+ responseCode);
			default:
				throw new MobileException(
						7,
						"callControlErrorCheck failed by non valid api request exception, http : "
								+ responseCode);
			}
		case 405:
			throw new MobileException(
					5,
					"callControlErrorCheck failed by not supported http method exception, http : "
							+ responseCode);
		case 500:
			throw new MobileException(
					4,
					"callControlErrorCheck failed by internal server exception, http : "
							+ responseCode);
		case 503:
			throw new MobileException(
					4,
					"callControlErrorCheck failed by service unavailable exception, http : "
							+ responseCode);
		default:
			throw new MobileException(
					7,
					"callControlErrorCheck failed, http : " + responseCode);
		}
	}

	/**
	 * common implementation of CallID for incomingcall and outgoingcall
	 * 
	 */
	@Override
	public String getCallId() {

		// The id held by webRTCCall wins and overwrites the cached field, even when that id is
		// null.
		if (webRTCCall != null) {
			callId = webRTCCall.getCallId();
			LogManager.log(TRACE, TAG,
					"call id received from the web rtc call");
		}
		LogManager.log(TRACE, TAG, "returning call id : " + callId);
		return callId;
	}

	/**
	 * common implementation of CallID for incomingcall and outgoingcall
	 * 
	 */
	public void setCallId(String callId) {
		// The local field is always updated, so an id set before webRTCCall exists is pushed down
		// later by setWebRTCCall.
		if (webRTCCall != null) {
			webRTCCall.setCallId(callId);
			LogManager.log(TRACE, TAG, "call id is set on the web rtc call");
		} else {
			LogManager.log(INFO, TAG, ".setCallId WebRTCCall Object is null.");
		}
		this.callId = callId;
	}

	/**
	 * Sets web rtc call for this call
	 * 
	 * @param webRTCCall
	 *            Concrete WebRTCCall object
	 */
	public void setWebRTCCall(WebRTCCall webRTCCall) {

		// The new object is dereferenced when an id is already cached, so it must be non-null in
		// that case; video views set earlier are not pushed to it here.
		if (callId != null) {
			webRTCCall.setCallId(callId);
			LogManager.log(TRACE, TAG, "call id set in the web rtc call");
		}

		this.webRTCCall = webRTCCall;
		LogManager.log(TRACE, TAG, "set web rtc call is done");

	}

	/**
	 * To set the local video view for a call.
	 * 
	 * @param localVideoView
	 *            to be used for rendering frames from local source.
	 */
	@Override
	public void setLocalVideoView(VideoView localVideoView) {
		// Stored even without webRTCCall so that videoStart can apply it later.
		this.localVideoView = localVideoView;
		if (null != webRTCCall) {
			webRTCCall.setLocalVideoView(this.localVideoView);
		}
	}

	/**
	 * To set the remote video view for a call to render frames from remote
	 * party.
	 * 
	 * @param remoteVideoView
	 *            to be used for rendering frames from remote source.
	 */

	@Override
	public void setRemoteVideoView(VideoView remoteVideoView) {
		// Stored even without webRTCCall; unlike the local view, nothing else in this class
		// reapplies it later.
		this.remoteVideoView = remoteVideoView;
		if (null != webRTCCall) {
			webRTCCall.setRemoteVideoView(this.remoteVideoView);
		}

	}

	/**
	 * Will be used by method which are sending SIP control messages to server.
	 * 
	 * @return Local SDP as String
	 */
	protected String getLocalSDP() {

		// Returns null when there is no webRTCCall, and the update requests then send that value
		// as their SDP.
		String sdp = null;

		// WebRTCCall may be null
		if (null != webRTCCall) {
             sdp = webRTCCall.getLocalSDP();
		} else {
			LogManager
					.log(ERROR,
							TAG,
							".getLocalSDP webRTCCall object is null, so could not return local sdp");
		}

		return sdp;
	}

	/**
	 * To get call application interface
	 * 
	 * @return call applicaton interface
	 */
	protected CallApplicationListener getCallApplicationInterface() {

		return callApplicationInterface;
	}

	/**
	 * To set call application interface
	 * 
	 * @param callApplicationInterface where the call back is received
	 */
	protected void setCallApplicationInterface(
			CallApplicationListener callApplicationInterface) {
		this.callApplicationInterface = callApplicationInterface;
	}


	/**
	 * To inform application about changed call state Application may listen to this
	 * call back to act appropriately on change of state
	 * 
	 * @param newState
	 *            current state of the call
	 */

    @Override
	public void callStateChanged(CallStates newState) {

		// Reports the cached callId field rather than calling getCallId, so it does not refresh
		// the id from webRTCCall.
		if (callApplicationInterface != null) {
            try {
                callApplicationInterface.callStatusChanged(
                        newState, this.callId);
            } catch (Exception e) {
                LogManager.log(ERROR, "Call",
                        "Error on application interface:"
                                + e.getMessage(), e);
            }
		} else {
			LogManager
					.log(Constants.LogLevel.WARNING,
							"Call",
							"call state changed can not be published as call application interface is null");
		}
	}

    /**
     * Publishes only when one of the four fields differs; if the WebRTC layer passes the same
     * object as the stored mediaState, nothing can differ and no update is sent.
     */
    @Override
    public void mediaStateChanged(final MediaState newMediaState) {

        // Publish if only there is change.
        if (newMediaState.mute != mediaState.mute
                || newMediaState.remoteVideo != mediaState.remoteVideo
                || newMediaState.localVideo != mediaState.localVideo
                || newMediaState.captureDevicePosition != mediaState.captureDevicePosition)
        setMediaState(newMediaState);
    }

    @Override
	public CallStates getCallState() {
       return callState;
     }

    @Override
    public MediaState getMediaState() {
       return mediaState;
    }

	public void setCallState(CallStates newState) {
        // Notifies only on a real change, so setting the same state twice results in one callback.
        if (callState != newState) {
            callState = newState;
            callStateChanged(newState);
        }
	}

    public void setMediaState(MediaState newState) {
        mediaState = newState;
        // The listener is dereferenced directly, so one must be set before any media-state change
        // reaches this method.
        getCallApplicationInterface().mediaStatusChanged(newState, callId);
    }

	/**
	 * Common implementaion of paused for IncomingCall and OutgoingCall
	 */

	protected boolean paused() {
		boolean result = false;

		// Reports false when there is no webRTCCall; otherwise it returns whatever
		// webRTCCall.paused reports.
		if (null != webRTCCall) {
			result = webRTCCall.paused();
		}
		return result;
	}

	/**
	 * Common implementation of resumed() for IncomingCall and OutgoingCall
	 */

	protected boolean resumed() {
		boolean result = false;

		// Same null handling as paused: false without a webRTCCall.
		if (null != webRTCCall) {
			result = webRTCCall.resumed();
		}
		return result;
	}

	/**
	 * To send a SIP audit in order to check is call is still active
	 */


    public void sendAudit() {
        // Starts a new thread on every call and overwrites the field, so an earlier audit thread
        // can no longer be reached by stopAudit.
        audit = new Thread(new Runnable() {
            @Override
            public void run() {
                // The call id is read once when the thread starts; a later setCallId does not
                // change the URL the thread uses.
                final String suffix = "/callControl/callSessions/" + callId;
                LogManager.log(INFO, TAG, "Audit suffix : "+suffix);
                try {
                    // The request object is built once and then executed again on every pass
                    // through the loop.
                    RestPutRequest putRequest = new RestPutRequest(createAuditJsonBody(), suffix);
                    while (true) {
                        // Sends are asynchronous and nothing waits for their results, so the
                        // interval is measured from send to send rather than from reply to next
                        // send.
                        RestManager.getInstance().execute(putRequest, new RestResponseHandler() {
                            @Override
                            public void onFinish(RestResponse response) {
                                LogManager.log(Constants.LogLevel.TRACE, TAG, "Sending Audit Finished");
                            }

                            @Override
                            public void onException(Exception exception) {
                                // Failures are converted by RestManager.parseNanoMediaException
                                // and handed to handleException; the loop keeps running after
                                // them.
                                LogManager.log(Constants.LogLevel.ERROR, TAG, "Auditby exception : "+ RestManager.parseNanoMediaException(exception).getErrorDescription() );
                                handleException(RestManager.parseNanoMediaException(exception));
                            }
                        });
                        // Sleeps getAuditFrequence seconds between sends. An interrupt during the
                        // sleep throws InterruptedException and ends the loop, and an interrupt
                        // that arrives while execute runs leaves the flag set, so the next sleep
                        // throws at once.
                        TimeUnit.SECONDS.sleep(Configuration.getInstance().getAuditFrequence());
                    }
                } catch (InterruptedException e) {
                    // it will throw exception when audit thread is interrupted.
                    LogManager.log(WARNING, TAG, "Audit thread is interrupted!");
                } catch (Exception e) {
                    // Any other exception also ends the loop, and auditing stops for good without
                    // a callback.
                    LogManager.log(ERROR, TAG, "Error Occured during Audit sending!");
                }

            }
        });
        audit.start();
    }

    public void stopAudit(){
        // Interrupts only a thread that is running and not already interrupted, so repeated calls
        // are harmless.
        if (null != audit && audit.isAlive() && !audit.isInterrupted()) { // if thread is already alive, it will be interrupted.
            audit.interrupt();
            LogManager.log(TRACE, TAG, "Sending audit thread interrupted!" );
        }
    }

    public JSONObject createAuditJsonBody() {
        JSONObject requestJsonObject = new JSONObject();
        JSONObject internalObject = new JSONObject();
        // Produces {"callControlRequest":{"type":"audit"}}, which carries no SDP.
        internalObject.put("type", "audit");
        requestJsonObject.put("callControlRequest", internalObject);
        return requestJsonObject;
    }

    @Override
    public void setSpeakerEnabled(boolean isSpeakerEnabled) {
        // These flags are plain stored values; no other method in this class reads them.
        this.isSpeakerEnabled = isSpeakerEnabled;
    }

    @Override
    public boolean isSpeakerEnabled() {
        return isSpeakerEnabled;
    }

    @Override
    public boolean isVoiceEnabled() {
        return this.isVoiceEnabled;
    }
    @Override
    public void setVoiceEnabled(boolean voiceEnabled) {
        this.isVoiceEnabled = voiceEnabled;
    }
    @Override
    public boolean isVideoEnabled() {
        return this.isVideoEnabled;
    }
    @Override
    public void setVideoEnabled(boolean videoEnabled) {
        this.isVideoEnabled = videoEnabled;
    }

    @Override
    public void setCallerName(String name){
        callerName = name;
    }

    protected String getCallerName(){
        return callerName;
    }

    @Override
    public boolean canReceiveVideo() {
        boolean canReceiveVideo = false;
        if ( webRTCCall != null) {
            if (webRTCCall.remoteSDP != null) {
                // True only when the remote SDP contains a video media section; the SDP's
                // direction is not checked here.
                canReceiveVideo = SDPParser.getVideoMediaLevel(webRTCCall.remoteSDP.description) != null;
            }
        }
        return canReceiveVideo;
    }

    @Override
    public boolean isReceivingVideo() {
        boolean isReceivingVideo = false;

        if (webRTCCall == null) return false;
        if (webRTCCall.remoteSDP == null) return false;
        // the remote SDP may have no video media level
        if (!canReceiveVideo()) return false;
        // The direction is the remote side's view: "sendrecv" or "sendonly" means the peer sends
        // video to us, so this returns true; "recvonly" or "inactive" returns false.
        if (SDPParser.getVideoMediaLevel(webRTCCall.remoteSDP.description).direction.contains("send")) {
            isReceivingVideo = true;
        }
        return isReceivingVideo;
    }

    @Override
    public boolean isSendingVideo() {
        if (webRTCCall == null) return false;
        // Reports the WebRTC layer's willSendVideo flag as it is, rather than anything derived
        // from the SDP.
        return webRTCCall.willSendVideo;
    }

    @Override
    public boolean canSendVideo() {
        boolean canSendVideo = false;
        if ( webRTCCall != null) {
            if (webRTCCall.localSDP != null) {
                // Mirrors canReceiveVideo but checks the local SDP for a video media section.
                canSendVideo = SDPParser.getVideoMediaLevel(webRTCCall.localSDP.description) != null;
            }
        }
        return canSendVideo;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast to T do nothing at run time, and at the call sites T is
        // inferred as RuntimeException, so the compiler accepts the checked throwable without a
        // throws clause; the return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
