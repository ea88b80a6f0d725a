package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.ImmutableList;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.AudioDevice;

import java.util.ArrayList;

/**
 * Each createOutgoingCall overload takes its own CallApplicationListener and an
 * OutgoingCallCreateInterface for the creation result. This is separate from the listener set
 * through setCallApplication, which can throw MobileException. getActiveCalls returns an
 * ImmutableList whose items are CallInterface instances.
 */
public interface CallServiceInterface {
    /**
     * Application Event Listener Setter.<br>
     * Set the application listener to notify the application.
     * Listener should be set for receiving callback from CallApplicationListener
     * @param callListener
     *              Callbacks Listener.
     * @exception MobileException
     *                  Exception occurred during set listener.
     */
    public void setCallApplication(CallApplicationListener callListener) throws MobileException;

    /**
     * Create an Outgoing call to the destination address.<br>
     * @param destination
     *              Address of the callee. The address format should be {phone no | user name}
     *
     */
    public void createOutgoingCall(String destination, CallApplicationListener callael, OutgoingCallCreateInterface outgoingCallCreateInterface);

    /**
     * Create an Outgoing call to the destination address.<br>
     * @param origin
     *            Origin address .Address of the caller.The address format should be {phone no | user name}
     * @param destination
     *              Address of the callee. The address format should be {phone no | user name}
     *
     */
    public void createOutgoingCall(String origin, String destination, CallApplicationListener callael, OutgoingCallCreateInterface outgoingCallCreateInterface);

    /**
     * Create an Outgoing call to the destination address.<br>
     * @param origin
     *            Origin address .Address of the caller.The address format should be {phone no | user name}
     * @param destination
     *              Address of the callee. The address format should be {phone no | user name}
     * @param callerName
     *              Name of the caller.
     *
     */
	void createOutgoingCall(String origin, String destination, String callerName, CallApplicationListener callael,
												OutgoingCallCreateInterface outgoingCallCreateInterface);

	/**
	 * Rotates the camera orientation according to given option
	 * @param screenOrientation possible values are LANDSCAPE, PORTRAIT.
	 */
	public void rotateCameraOrientationToPosition(ScreenOrientation screenOrientation);
	
	/**Gets ImmutableList having the active CallInterface instances.
     * @return ImmutableList object that has list of CallInterface items.
     */
	public ImmutableList getActiveCalls();

	/**
	 * Gets the audio device which currently holds the audio, null when no call is active.
	 */
	AudioDevice getActiveAudioRoute();

	/**
	 * Gets the audio routes available on this device, null when no call is active.
	 */
	ArrayList<AudioDevice> getAvailableAudioRoutes();

	/**
	 * Sets the audio device to be used; the result comes through CallApplicationListener.audioRouteChanged.
	 */
	void setActiveAudioRoute(AudioDevice audioDevice);
}
