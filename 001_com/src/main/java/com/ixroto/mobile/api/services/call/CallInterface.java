package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.CallState;

import java.beans.PropertyChangeListener;

/**
 * Common interface for incoming and outgoing calls
 *
 * @see IncomingCallInterface
 * @see OutgoingCallInterface
 */
public interface CallInterface {
    /**
     * Ends already established call.
     * Call's state has to be {@link CallState#ESTABLISHING}, {@link CallState#INCOMING}, {@link CallState#CALLING},
     * {@link CallState#ESTABLISHED}, {@link CallState#ON_HOLD}, {@link CallState#RECONNECTING} or {@link CallState#MEDIA_CONNECTED}.
     *
     * @throws MobileException If call's state is not valid
     */
    void endCall() throws MobileException;

    /**
     * Starts to send video media to the remote peer.
     */
    void videoStart();

    /**
     * Pauses to send video to the remote peer.
     * Call's state has to be {@link CallState#ESTABLISHED}.
     */
    void videoStop();

    /**
     * Mutes established call. In this case no media will be sent to the remote peer.
     * Call's state has to be {@link CallState#ESTABLISHED}.
     */
    void mute();

    /**
     * Un-mutes established call.
     * Call's state has to be {@link CallState#ESTABLISHED}.
     */
    void unMute();

    /**
     * Puts the established call on hold.
     * Call's state has to be {@link CallState#ESTABLISHED}.
     */
    void holdCall();

    /**
     * Un-holds the call out of hold state to established state.
     * Call's state has to be {@link CallState#ON_HOLD}.
     */
    void unHoldCall();

    /**
     * Selects a camera by an int offset. The other overload takes an application-supplied
     * ImageSource instead of a camera. Both declare MobileException.
     */
    void switchCameraToPosition(int offset) throws MobileException;

    void switchCameraToPosition(ImageSource source) throws MobileException;

    /**
     * Combines this call with the given one, using the views supplied. The matching listener
     * callbacks are joinSucceeded and joinFailed.
     */
    void join(CallInterface cInterface, VideoView localVideoView,
              VideoView remoteVideoView);


    /**
     * Transfers already established call to another party.
     * Call's state has to be {@link CallState#ESTABLISHED}.
     *
     * @param address address (phone number) to which this call will be transferred to
     */
    void transferCall(String address);


    /**
     * Gets caller's address.
     *
     * @return caller's address.
     */
    String getCallerAddress();


    /**
     * Gets callee's address.
     *
     * @return callee's address.
     */
    String getCalleeAddress();


    /**
     * Gets UUID of the call. Can be used for example in console to check call's flow.
     *
     * @return call's UUID
     */
    String getCallId();


    /**
     * Sets the view for local video to present captured camera stream.
     *
     * @param view UI component responsible for displaying it
     */
    void setLocalVideoView(final VideoView view);


    /**
     * Sets the view responsible for remote video stream.
     *
     * @param view UI component responsible for displaying it
     */
    void setRemoteVideoView(final VideoView view);


    /**
     * Gets call's current status.
     *
     * @return status
     */
    CallState getCallState();


    /**
     * Gets call's current media streams state.
     *
     * @return call's current media streams state.
     */
    MediaState getMediaState();


    /**
     * Checks if this call is muted.
     *
     * @return true if call is muted, false otherwise.
     * @see #mute()
     * @see #unMute()
     */
    boolean isMute();


    /**
     * Checks if voice stream is enabled/disabled.
     *
     * @return true if voice stream is enabled.
     */
    boolean isVoiceEnabled();


    /**
     * Enables/Disables voice streams.
     *
     * @param voiceEnabled set true to enable voice stream.
     */
    void setVoiceEnabled(final boolean voiceEnabled);


    /**
     * Checks if video stream is enabled/disabled.
     *
     * @return true if video stream is enabled.
     */
    boolean isVideoEnabled();


    /**
     * Enables/Disables video streams.
     *
     * @param videoEnabled set true to enable video stream.
     */
    void setVideoEnabled(final boolean videoEnabled);


    /**
     * Specifies whether call can receive video or not.
     * Can be used for in callback function to select applications behaviour.
     *
     * @return true if call can receive video.
     */
    boolean canReceiveVideo();


    /**
     * Specifies whether call is receiving video from remote peer or not.
     *
     * @return true if we are receiving video from remote peer, false otherwise.
     */
    boolean isReceivingVideo();


    /**
     * Specifies whether call is sending video to remote peer or not.
     *
     * @return true if we are sending video to remote peer, false otherwise.
     */
    boolean isSendingVideo();


    /**
     * Specifies whether call can send video to remote peer or not.
     * Can be used for in callback function to select applications behaviour.
     *
     * @return true if we can send video to remote peer (You can call videoStart(), for example).
     * @see #videoStart()
     * @see #videoStop()
     */
    boolean canSendVideo();

    void setCallerName(String callerName);

    /**
     * Send a DTMF tone (for example digits 0..9, *, #)
     *
     * @param tone DTMF tone
     * @return true if successful, false otherwise
     */
    boolean sendDTMF(char tone);

    /**
     * Register a property change listener
     *
     * @param key  key of the property to listen to
     * @param prop the listener to be notified when property changes
     */
    void addPropertyChangeListener(Constants.ChangeListenerKey key, PropertyChangeListener prop);
    /**
     * A class nested in an interface is implicitly public and static. It stays abstract, so the
     * application must subclass it to feed its own images.
     */
    abstract class ImageSource extends org.webrtc.ImageSource {
        /**
         * Width and height go to the base class unchanged; any range checks belong there.
         */
        public ImageSource(int width, int height) {
            super(width, height);
        }

        @Override
        public void sendImage(byte[] image) {
            // Delegates unchanged, so the expected layout of the byte array is whatever
            // org.webrtc.ImageSource accepts.
            super.sendImage(image);
        }

        @Override
        public void dispose() {
            // Only calls the base dispose; subclasses that hold their own resources must release
            // them before calling super.
            super.dispose();
        }
    }

	/**
	* Method to get RTP statistics report
	*
	* @param handler Implementation of RTPStatisticsHandler interface
	* which will be notified when report is received
	*/
    void getRTPStatistics(RTPStatisticsHandler handler);
}
