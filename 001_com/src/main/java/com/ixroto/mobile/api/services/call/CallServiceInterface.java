package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.AudioDevice;

import java.util.ArrayList;

/**
 * This is main Call Service class responsible for call management etc
 */
public interface CallServiceInterface {

    /**
     * Registers application callback for event purposes (call, incoming call, errors, etc).
     *
     * @param callApplication application callback
     * @throws MobileException In case session isn't established yet
     */
    void setCallApplication(final CallApplicationListener callApplication) throws MobileException;

    /**
     * Creates a new call with default callerName.
     * NOTE: Call is just created so state is {@link CallState#CALLING} you should call establish to proceed further
     *
     * @param callee              callee's address (phone number DN)
     * @param callApplication     application's call listener to handle call specific events
     * @return OutgoingCallInterface instance if call was successfully created, null otherwise
     * @throws MobileException In case given callApplication is already registered
     * @deprecated replaced by {@link #createOutgoingCall(String, CallApplicationListener, OutgoingCallCreateInterface)}
     */
    @Deprecated
    OutgoingCallInterface createOutgoingCall(final String callee,
                                             final CallApplicationListener callApplication) throws MobileException;

    /**
     * Creates a new call
     * NOTE: Call is just created so state is {@link CallState#CALLING} you should call establish to proceed further
     *
     * @param callerName          username of the caller.
     * @param callee              callee's address (phone number DN).
     * @param callApplication     application's call listener to handle call specific events.
     * @return OutgoingCallInterface instance if call was successfully created, null otherwise.
     * @throws MobileException In case given callApplication is already registered.
     * @deprecated replaced by {@link #createOutgoingCall(String, String, CallApplicationListener, OutgoingCallCreateInterface)}
     */
    @Deprecated
    OutgoingCallInterface createOutgoingCall(final String callerName, final String callee,
                                             final CallApplicationListener callApplication)
            throws MobileException;

    /**
     * Creates a new call with default callerName.
     * Call is created with {@link CallState#CALLING} status, you have to call {@link OutgoingCallInterface#establishCall(boolean)} or {@link OutgoingCallInterface#establishAudioCall()} for establishing call.
     *
     * @param callee              callee's address (phone number DN)
     * @param callApplication     application's call listener to handle call specific events
     * @param createCallCallback  callback interface notified when the call is created or creation fails.
     */
    public void createOutgoingCall(final String callee,
                                   final CallApplicationListener callApplication,
                                   final OutgoingCallCreateInterface createCallCallback);

    /**
     * Creates a new call.
     * Call is created with {@link CallState#CALLING} status, you have to call {@link OutgoingCallInterface#establishCall(boolean)} or {@link OutgoingCallInterface#establishAudioCall()} for establishing call.
     *
     * @param callerName          username of the caller.
     * @param callee              callee's address (phone number DN).
     * @param callApplication     application's call listener to handle call specific events.
     * @param createCallCallback  callback interface notified when the call is created or creation fails.
     */
    public void createOutgoingCall(final String callerName, final String callee,
                                   final CallApplicationListener callApplication,
                                   final OutgoingCallCreateInterface createCallCallback);

    /**
     * Rotate the camera preview to provided screen orientation
     *
     * @param screenOrientation Device screen orientation
     */
    void rotateCameraOrientationToPosition(ScreenOrientation screenOrientation);

    /**
     * Get {@link AudioDevice} which currently holds the focus of audio
     *
     * @return Audio device that has audio focus
     */
    AudioDevice getActiveAudioRoute();

    /**
     * Gets a list of available audio routes for current device, like {@link AudioDevice#SPEAKER}, {@link AudioDevice#RECEIVER}, etc
     *
     * @return List of available routes
     */
    ArrayList<AudioDevice> getAvailableAudioRoutes();

    /**
     * Sets {@link AudioDevice} which will be used for audio
     *
     * @param audioDevice Audio Device to be used
     */
    void setActiveAudioRoute(AudioDevice audioDevice);
}
