/*
 * Delays an outgoing call until an anonymous registration has finished. createOutgoingCall stores
 * the requested media and headers and asks the CallMeService singleton to start registration.
 * registrationSucceeded later passes the stored values to the inherited createOutgoingCall.
 * registrationFailed logs the failure and reports it to the application through the thread
 * dispatcher.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;

import java.util.Map;

/**
 * Outgoing call of a user who is not logged in. Establishing it first registers anonymously; the
 * call is started once that registration succeeds.
 */
public class AnonymousCall extends OutgoingCall {
	private static final String TAG = "AnonymousCall";

	/**
	 * Only createOutgoingCall sets these three fields. If registrationSucceeded runs first, the
	 * call starts with video false, audioOnly false and null headers.
	 */
	private boolean video;
	private boolean audioOnly;
	private Map<String, String> headers;

	protected AnonymousCall(String id, String originatorAddress, String terminatorAddress, CallApplicationListener listener) {
		super(id, originatorAddress, terminatorAddress, listener);
	}

	/**
	 * Keeps the requested media and starts the anonymous registration.
	 */
	@Override
	protected void createOutgoingCall(boolean video, boolean audioOnly, Map<String, String> headers) {
		this.video = video;
		this.audioOnly = audioOnly;
		this.headers = headers;
		CallMeService.getInstance().startRegistrationProcess();
	}

	/**
	 * After registration success the call is started with the media asked for.
	 */
	public void registrationSucceeded() {
		// This calls the parent's method on purpose, because the override in this class would only
		// start registration again.
		super.createOutgoingCall(video, audioOnly, headers);
	}

	/**
	 * After failure in registration the application is told that the call could not be established.
	 */
	public void registrationFailed() {
		LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Registration Failed!!");
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callApplicationInterface.establishCallFailed(AnonymousCall.this, new MobileError(2, "Registration failed"));
			}
		}, this);
	}
}
