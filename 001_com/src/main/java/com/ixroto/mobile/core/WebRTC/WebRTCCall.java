/*
 * Wraps one WebRTC peer connection for a single call: it owns the local media stream, the local
 * and remote video views and their renderers, and drives the offer/answer exchange. Each SDP
 * operation builds an anonymous SDPObserver whose onCompletion turns the asynchronous result into
 * a WebRTCHandler success carrying the local SDP, or into a MobileError 4013 failure; multi-step
 * flows count their progress in the observer's step field. The observer calls back into the
 * protected createOffer, createAnswer, setLocalDescription and setRemoteDescription methods, and
 * these do nothing once the disposed flag is set. initialize is expected to run first, because it
 * creates the local stream that many methods read without a null check. Media changes go through
 * updateMediaStream, and getMediaState pushes a fresh WebRTCMediaState to the call interface after
 * each change; saveRollbackInfo records the state before a change so rollback can restore it.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.report.ReportParser;
import com.ixroto.mobile.core.WebRTC.sdp.SDPAdaptor;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import org.webrtc.AudioTrack;
import org.webrtc.DTMFSender;
import org.webrtc.ImageSource;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * This WebRTCCall object is a facade for accessing and creating internal webrtc stuff.
 *
 * @see SDPObserver
 */
public class WebRTCCall implements StatsObserver {
  private static final String TAG = "WebRTC.WebRTCCall";
  private PeerConnection peerConnection;
  private MediaStream localMediaStream;
  private MediaStream remoteMediaStream;
  private VideoView remoteVideoView;
  private VideoView localVideoView;
  private MediaConstraints mediaConstraints;
  /**
   * Hold flag recorded by createOffer. While it is true, incomingOffer disables both local audio
   * and video before answering, and rollback(boolean, boolean, WebRTCHandler) passes it to the new
   * offer it creates.
   */
  protected boolean onHoldWA;
  /**
   * Passed to Utils.createMediaConstraints each time constraints are built. setVideoEnabled sets
   * it to false for the rest of the call.
   */
  private boolean useSingleMLine;
  /**
   * Peer connection observer. resetPeerConnection detaches it and installs a fresh one bound to
   * this call, so it must be non-null before a reset.
   */
  protected PCObserver observer;
  /**
   * Camera used when a video track is built from the camera rather than from imageSource; it is
   * also reported as captureDevicePosition in every media state.
   */
  private int currentCameraPosition = Config.defaultCameraMode;
  /**
   * Created lazily by sendDTMF on the first audio track. It is disposed whenever
   * createMediaStreams runs or the call is disposed, so a sender never outlives a stream rebuild.
   */
  private DTMFSender dtmfSender;
  private WebRTCCallInterface webRTCCallInterface;
  private VideoRenderer remoteVideoRenderer;
  private VideoRenderer localVideoRenderer;
  /**
   * Snapshot taken by saveRollbackInfo. rollback reads it in the HAVE_LOCAL_OFFER state, and both
   * rollback and a successful incomingAnswer clear it.
   */
  private RollbackInfo rollbackInfo;
  /**
   * Set by dispose. It guards the SDP entry points and the peer connection accessors, and only
   * resetPeerConnection clears it again.
   */
  private boolean disposed;
  /**
   * Text of the last remote SDP recorded after a successful set. getRemoteDescription returns this
   * text in place of the peer connection's own description text.
   */
  String remoteSDPString;
  /**
   * When non-null, createMediaStreams builds new video tracks from this source instead of from the
   * camera at currentCameraPosition.
   */
  private ImageSource imageSource;

  /**
   * Handler for the single outstanding getRTPStatistics request. onComplete delivers the reports
   * to it and then clears it.
   */
  private WebRTCStatisticsHandler rtpStatisticsHandler = null;

  // Call ID assigned from outside via setCallId
  private String callId = "";

  /**
   * Create a new WebRTCCall
   *
   * @param peerConnection The internal peerConnection used to create the WebRTCCall
   */
  protected WebRTCCall(PeerConnection peerConnection, WebRTCCallInterface webRTCCallInterface) {
    // The peer connection arrives ready-made. No local stream exists until initialize runs, and
    // onHoldWA starts false.
    this.webRTCCallInterface = webRTCCallInterface;
    this.peerConnection = peerConnection;
    this.onHoldWA = false;
  }

  /**
   * Initializes the call with its video views and creates the initial local media stream.
   *
   * @param audioVideoEnable true if video is enabled initially
   */
  public void initialize(boolean audioVideoEnable, boolean singleMLineValue, VideoView localVideoView,
                            VideoView remoteVideoView) {
    this.useSingleMLine = singleMLineValue;

    this.localVideoView = localVideoView;
    this.remoteVideoView = remoteVideoView;

    // Audio is always requested at start, and video follows audioVideoEnable. The views are
    // assigned first because createMediaStreams attaches the local renderer to a new enabled video
    // track only when localVideoView is already set.
    updateMediaStream(true, audioVideoEnable);
  }

  /**
   * Create outgoing sdp.
   */
  public void createOfferForIceRestart(final WebRTCHandler handler) {
    if (disposed) {
      return;
    }

    // The success path reports the new local SDP only if the call was not disposed in the
    // meantime. Either a failure or a disposal yields error 4013.
    SDPObserver sdpObserver = new SDPObserver() {

      @Override
      public void onCompletion(boolean isSuccessful) {
        if (isSuccessful && !disposed) {
          handler.onSuccess(getCreatedLocalSDP());
        } else {
          handler.onFail(new MobileError(4013, "Ice restart offer SDP can not be created."));
        }
      }
    };

    // Video is offered only when the current stream has an enabled first video track. For example,
    // after setVideoEnabled(false), the ICE restart offer is built with video off even though the
    // track still exists.
    mediaConstraints = Utils.createMediaConstraints(
            (localMediaStream != null &&
                    localMediaStream.videoTracks.size() > 0 &&
                    localMediaStream.videoTracks.getFirst().enabled()), useSingleMLine);
    // The IceRestart optional constraint asks WebRTC to generate new ICE credentials in this
    // offer.
    mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
    // The snapshot is taken before the offer is created, so rollback can reinstate the local SDP
    // that is current now.
    saveRollbackInfo();
    // The second argument is the same isAutoSet flag that createOffer passes; here it is always
    // true.
    sdpObserver.createOfferToWebRTCCall(this, true);
  }

  /**
   * Create outgoing sdp. Set local and notify user.
   */
  public void createAndSetOutgoingOffer(boolean enableAudio, boolean enableVideo, boolean onHold,
                                           final WebRTCHandler handler) {
    createOffer(enableAudio, enableVideo, onHold, true, handler);
  }

  /**
   * Create outgoing sdp and notify user without setting it.
   */
  public void createOutgoingOffer(boolean enableAudio, boolean enableVideo, boolean onHold,
                                     final WebRTCHandler handler) {
    createOffer(enableAudio, enableVideo, onHold, false, handler);
  }

  /**
   * Create outgoing sdp. Set local and notify user according to isAutoSet value.
   */
  private void createOffer(boolean enableAudio, boolean enableVideo, boolean onHold,
                           final boolean isAutoSet, final WebRTCHandler handler) {
    if (disposed) {
      return;
    }

    // Recorded before anything else, so a later incomingOffer sees the hold request even if this
    // offer's creation fails.
    onHoldWA = onHold;
    SDPObserver sdpObserver = new SDPObserver() {

      @Override
      public void onCompletion(boolean isSuccessful) {
        if (isSuccessful && !disposed) {
          handler.onSuccess(getCreatedLocalSDP());
        } else {
          handler.onFail(new MobileError(4013, "Offer SDP can not be created."));
        }
      }
    };

    // The constraints follow the requested video flag, not the current stream state.
    mediaConstraints = Utils.createMediaConstraints(enableVideo, useSingleMLine);
    // The snapshot must be taken before updateMediaStream changes the tracks. Taken afterwards,
    // rollback would restore the new media state instead of the old one.
    saveRollbackInfo();
    // In the failure message, result 1 names video and any other non-zero value names audio.
    int updateResult = updateMediaStream(enableAudio, enableVideo);
    if (updateResult != 0) {
      handler.onFail(new MobileError(
              4013,
              ((updateResult == 1) ? "Video" : "Audio") + " Stream cannot be updated."));
      return;
    }

    sdpObserver.createOfferToWebRTCCall(this, isAutoSet);
  }

  /**
   * Applies a caller-supplied SDP text as the local OFFER. It does not change media or constraints
   * and takes no rollback snapshot; the callback returns the local description as it stands after
   * the set.
   */
  public void setLocalOffer(String localSdp, final WebRTCHandler handler) {
    final SessionDescription sdpToSet = new SessionDescription(SessionDescription.Type.OFFER, localSdp);

    final SDPObserver sdpObserver = new SDPObserver() {
      @Override
      public void onCompletion(boolean isSuccessful) {
        if (isSuccessful && !disposed) {
          handler.onSuccess(getLocalSDP());
        } else {
          handler.onFail(new MobileError(4013, "Local Offer SDP can not be set."));
        }
      }
    };

    sdpObserver.setLocalSDP(this, sdpToSet);
  }

  /**
   * Process incoming sdp. Set remote and local descriptions.
   */
  public void incomingOffer(String remoteSDPStr, boolean canAudio, boolean canVideo, final WebRTCHandler handler) {
    if (disposed) {
      return;
    }

    // The constraints follow the peer's video capability even when the hold below turns local
    // video off.
    mediaConstraints = Utils.createMediaConstraints(canVideo, useSingleMLine);

    boolean enableAudio = canAudio;
    boolean enableVideo = canVideo;
    // While this side holds the call through an earlier offer, both local tracks are disabled
    // whatever the offer allows.
    if (onHoldWA) {
      enableVideo = false;
      enableAudio = false;
    }

    int updateResult = updateMediaStream(enableAudio, enableVideo);
    if (updateResult != 0) {
      handler.onFail(new MobileError(
              4013,
              (updateResult == 1) ? "Video" : "Audio Stream cannot be updated."));
      return;
    }

    // Incoming offer after call is established
    if (peerConnection.getLocalDescription() != null) {
      // An existing local description means negotiation already completed once, so this offer is
      // answered as a renegotiation.
      processMidCallOffer(remoteSDPStr, handler);
    } else {
      processInitialOffer(remoteSDPStr, handler);
    }
  }


  /**
   * Process mid-call offer.
   */
  private void processMidCallOffer(String remoteSDPStr, final WebRTCHandler handler) {
    // A change of RTCP multiplexing between the peer connection's own remote description and the
    // new offer is treated as unsuitable, and the connection is rebuilt before answering. For
    // example, a current remote SDP with a=rtcp-mux and a new offer without it leads to a reset.
    // The remoteSDPString override is not used here.
    if (peerConnection.getRemoteDescription().description.contains("a=rtcp-mux") !=
        remoteSDPStr.contains("a=rtcp-mux")) {
      LogManager.log(Constants.LogLevel.TRACE, TAG, "Incoming offer is not suitable : " + remoteSDPStr);
      resetPeerConnection();
    }

    SDPAdaptor sdpAdaptor = new SDPAdaptor();

    // The incoming offer is adjusted against the current local SDP, and codec preference is then
    // applied. The resulting mungedSdp is both the text that is set and the text recorded as
    // remoteSDPString on success.
    String currentLocalSDP = getLocalSDP();
    String modifiedIncomingSDP = Utils.mungeSDP(currentLocalSDP, remoteSDPStr);
    String mungedSdp = sdpAdaptor.setPreferredCodecs(modifiedIncomingSDP, null);

    final SessionDescription sdpToSet = new SessionDescription(SessionDescription.Type.OFFER, mungedSdp);
    final SDPObserver sdpObserver = new SDPObserver() {
      @Override
      public void onCompletion(boolean isSuccessful) {
        if (isSuccessful) {
          LogManager.log(Constants.LogLevel.TRACE, TAG, "Answer created and set to offer");
          remoteSDPString = mungedSdp;
          String localSDP = getLocalSDP();
          // When the remote side holds in the RFC 2543 style, the connection addresses in the
          // returned answer are zeroed to match.
          if (isRemotelyHeldByRFC2543()) {
            localSDP = Utils.changeIPValuesToZeroForHold(localSDP);
          }
          handler.onSuccess(localSDP);
        } else {
          LogManager.log(Constants.LogLevel.WARNING, TAG,
                  "Incoming offer is not suitable, resetting peer connection");
          // On failure the connection is rebuilt and a plain createAnswer is tried once with the
          // same offer. Only the retry's success is passed back into this observer with true, so
          // the success branch above builds the returned answer. A failed retry reports 4013 and
          // no further attempt is made.
          resetPeerConnection();

          // Retry once on the new peer connection, reporting success through this observer
          final SDPObserver answerObserver = this;
          new SDPObserver() {
            @Override
            public void onCompletion(boolean isRetrySuccessful) {
              if (isRetrySuccessful) {
                answerObserver.onCompletion(isRetrySuccessful);
              } else {
                handler.onFail(new MobileError(4013, "Answer can not be created or set to offer"));
              }
            }
          }.createAnswer(WebRTCCall.this, sdpToSet);
        }
      }
    };

    // The first attempt uses the workaround variant; the retry on a rebuilt connection uses plain
    // createAnswer.
    sdpObserver.createAnswerWithWorkaround(this, sdpToSet);
  }

  /**
   * Process initial offer.
   */
  private void processInitialOffer(String remoteSDPStr, final WebRTCHandler handler) {
    SDPAdaptor sdpAdaptor = new SDPAdaptor();
    // Codec preference is applied to the offer, and that same text is what is set and later stored
    // as remoteSDPString.
    final String remoteSdp = sdpAdaptor.setPreferredCodecs(remoteSDPStr, null);

    final SessionDescription sdpToSet = new SessionDescription(SessionDescription.Type.OFFER, remoteSdp);

    final SDPObserver sdpObserver = new SDPObserver() {
      @Override
      public void onCompletion(boolean isSuccessful) {
        // step counts completions of this one observer. Step 0 is the result of setting the remote
        // offer, and step 1 the result of creating and setting the answer; any later completion is
        // ignored.
        if (step == 0) {
          step++;
          if (isSuccessful) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Incoming offer is set");
            remoteSDPString = remoteSdp;
            // On success the same observer is reused to create the answer, which brings control
            // back here with step 1.
            createAnswerToWebRTCCall(WebRTCCall.this);
          } else {
            handler.onFail(new MobileError(4013, "Incoming offer can not be set."));
          }
        } else if (step == 1) {
          step++;
          if (isSuccessful) {
            handler.onSuccess(getLocalSDP());
            logSDPs();
          } else {
            handler.onFail(new MobileError(4013, "Error while creating or setting answer"));
          }
        }
      }
    };

    sdpObserver.setRemoteSDP(this, sdpToSet);
  }

  /**
   * Process incoming answer. Set remote description and create local description, if needed.
   */
  public void incomingAnswer(String answerStr, boolean isPRAnswerEnabled, final WebRTCHandler handler) {
    LogManager.log(Constants.LogLevel.TRACE, TAG, "Answer came. Setting Remote Description! callId is " + callId);

    //check ssrc
    SessionDescription remoteSDP = getRemoteDescription();
    // This compares the SSRC of the video section in the current remote description, which uses
    // the remoteSDPString override, with the SSRC in the answer.
    String oldSSRC = SDPParser.getVideoMediaLevel((remoteSDP == null) ? null : remoteSDP.description).ssrc;
    String newSSRC = SDPParser.getVideoMediaLevel(answerStr).ssrc;

    // The workaround path is taken when the two SSRCs differ or when both are empty. For example,
    // "111"→"222" and ""→"" use the workaround, while "111"→"111" sets the SDP directly.
    boolean isWorkaroundNeeded = ((!newSSRC.equals(oldSSRC)) || (oldSSRC.equals("") && newSSRC.equals("")));

    // A provisional answer is set as PRANSWER, and the failure message names whichever type was
    // used.
    final SessionDescription.Type type = isPRAnswerEnabled
            ? SessionDescription.Type.PRANSWER : SessionDescription.Type.ANSWER;
    final SessionDescription remoteSessionDescription = new SessionDescription(type, answerStr);

    final SDPObserver sdpObserver = new SDPObserver() {
      @Override
      public void onCompletion(boolean isSuccessful) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Answer is set successfully");
        if (isSuccessful) {
          // A successful answer completes the negotiation started by the local offer, so the
          // rollback snapshot is dropped.
          clearRollbackInfo();
          remoteSDPString = remoteSessionDescription.description;
          handler.onSuccess(getLocalSDP());
        } else {
          handler.onFail(new MobileError(4013, type + " can not be set"));
        }
      }
    };

    if (isWorkaroundNeeded) {
      LogManager.log(Constants.LogLevel.INFO, TAG, "Remote stream SSRC is changed " + oldSSRC + " to " + newSSRC
          + ", applying SSRC work around!");
      sdpObserver.setRemoteSDPOfWebRTCCallWithWorkaround(this, remoteSessionDescription);
    } else {
      LogManager.log(Constants.LogLevel.INFO, TAG, "Remote stream SSRC is not changed " + oldSSRC
          + ", setting remote SDP directly.");
      sdpObserver.setRemoteSDP(this, remoteSessionDescription);
    }
  }

  /**
   * Reset/Re-create peer connection
   */
  public void resetPeerConnection() {
    // These values are read before dispose, which nulls localMediaStream and both views. Reading
    // videoTracks here assumes initialize already created a stream.
    boolean enableVideo = localMediaStream.videoTracks.size() > 0;
    VideoView savedLocalVideoView = localVideoView;
    VideoView savedRemoteVideoView = remoteVideoView;

    // Detach the old observer from this call before disposing
    observer.setWebRTCCall(null);
    // dispose also sends a final stats request and disposes the old peer connection.
    dispose();

    LogManager.log(Constants.LogLevel.INFO, TAG, "Creating new peer connection");
    // Cleared so the guarded methods work again on the new connection.
    disposed = false;
    localVideoView = savedLocalVideoView;
    remoteVideoView = savedRemoteVideoView;

    observer = new PCObserver();
    // The new connection is created bound to the fresh observer, and the observer is then pointed
    // at this call.
    peerConnection = WebRTCCallManager.getInstance().createPeerConnection(observer);
    observer.setWebRTCCall(this);

    // localMediaStream is null after dispose, so this builds a new stream with audio and adds it
    // to the new connection. Video is recreated only if the old stream had a video track, whether
    // or not that track was enabled.
    updateMediaStream(true, enableVideo);
  }

  /**
   * Updates the local media stream and enables or disables its audio and video tracks according
   * to the inputs.
   *
   * @return 0
   */
  private int updateMediaStream(boolean isAudioRequestedFromPeer, boolean isVideoRequestedFromPeer) {
    // Makes the stream exist and gives it a video track only when video is requested; the loops
    // below then set the enabled flags.
    createMediaStreams(isAudioRequestedFromPeer, isVideoRequestedFromPeer);

    // The enabled state is applied to every track, not only the first.
    for (AudioTrack audioTrack : localMediaStream.audioTracks) {
      audioTrack.setEnabled(isAudioRequestedFromPeer);
    }

    for (VideoTrack videoTrack : localMediaStream.videoTracks) {
      videoTrack.setEnabled(isVideoRequestedFromPeer);
    }

    // Called for its notification to the call interface; the returned state is not used.
    getMediaState();

    return 0;
  }

  /**
   * Manages the local media stream. Creates one if it does not exist. Adds a video track from the
   * image source or the current camera if video is requested and missing, and removes the video
   * tracks if video is not requested.
   *
   * @return The local media stream.
   */
  private MediaStream createMediaStreams(boolean isAudioRequestedFromPeer, boolean isVideoRequestedFromPeer) {
    // Any existing DTMF sender was created from the earlier audio track, so it is disposed here
    // and sendDTMF creates a new one when next needed.
    if (dtmfSender != null) {
      dtmfSender.dispose();
      dtmfSender = null;
    }

    if (localMediaStream == null) {
      // A new stream gets its audio setup from the call manager according to the audio flag and is
      // added to the peer connection at once.
      localMediaStream = WebRTCCallManager.getInstance().createMediaStream(isAudioRequestedFromPeer);
      peerConnection.addStream(localMediaStream);
    }
    // setAudioEnabled also pushes a media state notification.
    setAudioEnabled(isAudioRequestedFromPeer);
    // Local media stream already ok
    if (((isVideoRequestedFromPeer) && (localMediaStream.videoTracks.size() > 0)) ||
            (!isVideoRequestedFromPeer && (localMediaStream.videoTracks.size() == 0))) {
      return localMediaStream;
    }

    // Rebuild the video part of the stream
    removeVideoTracks();
    // removeVideoTracks adds the stream back, so it is removed again here. The stream stays
    // detached while the video part changes and is added once more below.
    peerConnection.removeStream(localMediaStream);

      if (isVideoRequestedFromPeer) {
          // A set image source takes precedence over the camera.
          if (imageSource != null) {
              localMediaStream.addTrack(WebRTCCallManager.getInstance().createVideoTrack(imageSource));
          } else {
              localMediaStream.addTrack(WebRTCCallManager.getInstance().createVideoTrack(currentCameraPosition));
          }
      } else {
          if (localVideoView != null) {
              localVideoView.resetVideoRenderer();
          }

          // With video off, the local view's renderer is reset and the manager's video sources are
          // stopped.
          WebRTCCallManager.getInstance().stopVideoSources();
      }

    peerConnection.addStream(localMediaStream);
    // The local renderer is attached only when the new first video track reports enabled and a
    // local view exists.
    boolean isVideoActive = (localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks.getFirst().enabled());
    if (isVideoActive && localVideoView != null) {
      VideoTrack videoTrack = localMediaStream.videoTracks.getFirst();
      localVideoRenderer = localVideoView.getVideoRenderer();
      videoTrack.addRenderer(localVideoRenderer);
    }
    return localMediaStream;
  }

  /**
   * Manages capture device. Removes current one and add the new one as specified inputs. For
   * example, provide a front camera position to change currentCameraPosition to front one.
   *
   * @param cameraPosition Position of the requested camera
   */
  public void setCurrentCaptureDevicePosition(int cameraPosition) throws MobileException {
      // Switches cameras only when local video is active by getMediaState's rule (an enabled track
      // and a sendrecv or sendonly local video section) and the position actually changes.
      // Otherwise nothing happens, not even a notification.
      if (getMediaState().localVideo && cameraPosition != currentCameraPosition) {
          LogManager.log(Constants.LogLevel.INFO, TAG, "Setting current camera to specified position " + cameraPosition);

          // The enabled states are read before removeVideoTracks, which removes the tracks and
          // would otherwise make video read as off.
          boolean isAudioRequestedFromPeer = localMediaStream.audioTracks.size() > 0 &&
                  localMediaStream.audioTracks.getFirst().enabled();
          boolean isVideoRequestedFromPeer = localMediaStream.videoTracks.size() > 0 &&
                  localMediaStream.videoTracks.getFirst().enabled();

          removeVideoTracks();

          // A set image source would take precedence in createMediaStreams, so it is stopped and
          // cleared to let the camera be used.
          if (imageSource != null) {
              WebRTCCallManager.getInstance().stopVideoSources();
              imageSource = null;
          }

          currentCameraPosition = cameraPosition;
          // With no video track left, updateMediaStream builds a track from the new camera
          // position.
          updateMediaStream(isAudioRequestedFromPeer, isVideoRequestedFromPeer);
          getMediaState();
      }
  }

    /**
     * Replaces the video source with the given image source. Video is always requested afterwards
     * whatever its previous state, and audio keeps its current enabled state. Any earlier image
     * source is stopped first, and the new one must be stored before updateMediaStream, because
     * createMediaStreams reads it to build the track.
     */
    public void setCurrentCaptureDevice(ImageSource imageSource) throws MobileException {
        removeVideoTracks();

        if (this.imageSource != null) {
            WebRTCCallManager.getInstance().stopVideoSources();
            this.imageSource = null;
        }

        this.imageSource = imageSource;

        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting current camera to image capturer");
        boolean isAudioRequestedFromPeer = localMediaStream.audioTracks.size() > 0 &&
                localMediaStream.audioTracks.getFirst().enabled();
        boolean isVideoRequestedFromPeer = true;

        updateMediaStream(isAudioRequestedFromPeer, isVideoRequestedFromPeer);
        getMediaState();
    }

  /**
   * Remote peer added its media stream. If stream has a video track, attempts to set the remote
   * video view supplied before. If the stream has neither an audio nor a video track, logs a
   * malformed media stream error.
   *
   * @param remoteMediaStream The added remote media stream
   */
  protected void onAddStream(MediaStream remoteMediaStream) {
    LogManager.log(Constants.LogLevel.TRACE, TAG, "Adding Stream" +
            " a:" + remoteMediaStream.audioTracks.size() +
            " v:" + remoteMediaStream.videoTracks.size()
                + " VideoView : " + remoteVideoView);

    this.remoteMediaStream = remoteMediaStream;

    // A stream with no tracks is stored but is not attached to any view.
    if ((remoteMediaStream.audioTracks.size() < 1) && (remoteMediaStream.videoTracks.size() < 1)) {
      LogManager.log(Constants.LogLevel.ERROR, TAG, "Weird-looking stream: " + remoteMediaStream);
      return;
    }
    // Attaches the view supplied earlier, through initialize or setRemoteVideoView, to the new
    // remote video track.
    if (remoteMediaStream.videoTracks.size() > 0) {
      setRemoteVideoView(remoteVideoView);
    }
  }

  /**
   * Remote peer removed its media stream.
   *
   * @param remoteMediaStream Removed remote media stream
   */
  public void onRemoveStream(MediaStream remoteMediaStream) {
    LogManager.log(Constants.LogLevel.WARNING, TAG, "Remote peer removed its media stream");
    // Only the references are cleared; the renderer is not removed from any track here.
    this.remoteMediaStream = null;
    remoteVideoRenderer = null;
  }

  /**
   * Releases all allocated resources.
   */
  public void dispose() {
    if (disposed) {
      LogManager.log(Constants.LogLevel.WARNING, TAG, "WebRTC Call already disposed.");
      return;
    }

    // A last stats request goes to a ReportParser before teardown, not to this object's
    // onComplete.
    peerConnection.getStats(new ReportParser(), null);

    // The flag is set early, so a repeated call returns at the top and the guarded methods stop
    // calling the peer connection.
    disposed = true;
    LogManager.log(Constants.LogLevel.TRACE, TAG, "Releasing allocated resources");
    
    if (dtmfSender != null) {
      dtmfSender.dispose();
      dtmfSender = null;
      LogManager.log(Constants.LogLevel.TRACE, TAG, "DTMF sender is disposed");
    }

    if (localMediaStream != null) {
      // The local renderer is detached from every local video track, and the local view is reset
      // once per track.
      for (VideoTrack videoTrack : localMediaStream.videoTracks) {
        if (localVideoView != null) {
          localVideoView.resetVideoRenderer();
        }
        videoTrack.removeRenderer(localVideoRenderer);
      }

      localMediaStream = null;
    }

    localVideoView = null;
    remoteVideoView = null;

    remoteMediaStream = null;

    // The peerConnection reference is kept after dispose; the accessors check disposed, not null,
    // before using it.
    peerConnection.dispose();
    LogManager.log(Constants.LogLevel.INFO, TAG, "Allocated resources for WebRTC Call are disposed ");
  }

  /**
   * Rollback media changes performed via setting local and remote descriptions.
   */
  public void rollback(boolean isAudioRequestedFromPeer, boolean isVideoRequestedFromPeer, WebRTCHandler handler) {
    // With this side's offer pending, rollback sends a fresh offer with the given media and the
    // stored hold flag. In any other state, the one-argument rollback restores the stored
    // snapshot.
    if (peerConnection.signalingState() == PeerConnection.SignalingState.HAVE_LOCAL_OFFER) {
      createAndSetOutgoingOffer(isAudioRequestedFromPeer, isVideoRequestedFromPeer, onHoldWA, handler);
    } else {
      rollback(handler);
    }
  }

  /**
   * Rollback media changes performed via setting local and remote descriptions.
   */
  public void rollback(final WebRTCHandler handler) {
    LogManager.log(Constants.LogLevel.WARNING, TAG, "Starting to rollback WebRTCCall");

    // Uses the remoteSDPString text when one is stored.
    final SessionDescription remoteDescription = getRemoteDescription();
    if (remoteDescription == null) {
      LogManager.log(Constants.LogLevel.WARNING, TAG, "Can not perform rollback operation since " +
              "remoteSDP is null");
      handler.onFail(new MobileError(4013, "Rollback cannot be done, remote SDP is null"));
      return;
    }

    // This branch reads rollbackInfo without a null check, so it needs a snapshot from an earlier
    // createOffer or createOfferForIceRestart.
    if (peerConnection.signalingState() == PeerConnection.SignalingState.HAVE_LOCAL_OFFER) {
      // Media is restored in three steps: audio enabled state, video track presence, then video
      // enabled state. Any failure reports 4013 and drops the snapshot.
      if (rollbackInfo.audioEnabled != localMediaStream.audioTracks.getFirst().enabled()) {
        boolean setResult = setAudioEnabled(rollbackInfo.audioEnabled);
        if (!setResult) {
          handler.onFail(new MobileError(4013, "Audio rollback failure"));
          clearRollbackInfo();
          return;
        }
      }

      // For example, a snapshot with video and a current stream without any video track makes
      // updateMediaStream rebuild a video track.
      if (rollbackInfo.videoPresent != localMediaStream.videoTracks.size() > 0) {
        int result = updateMediaStream(rollbackInfo.audioEnabled, rollbackInfo.videoPresent);
        if (result != 0) {
          handler.onFail(new MobileError(4013, "Media Stream rollback failure"));
          clearRollbackInfo();
          return;
        }
      }

      boolean setResult = setVideoEnabled(rollbackInfo.videoEnabled);
      if (!setResult) {
        handler.onFail(new MobileError(4013, "Video rollback failure"));
        clearRollbackInfo();
        return;
      }

      // This observer completes twice. At step 0, after the saved local offer is restored, it
      // re-applies the remote text as an ANSWER through the workaround path. At step 1 it reports
      // the final result and clears the snapshot.
      SDPObserver sdpObserver = new SDPObserver() {
        @Override
        public void onCompletion(boolean isSuccessful) {
          if (step == 0) {
            step++;
            if (isSuccessful) {
              setRemoteSDPOfWebRTCCallWithWorkaround(
                      WebRTCCall.this,
                      new SessionDescription(SessionDescription.Type.ANSWER, remoteDescription.description));
              return;
            } else {
              LogManager.log(Constants.LogLevel.ERROR, TAG, "Rollback cannot be done, because previous local SDP can not be set");
              handler.onFail(new MobileError(4013, "Previous local SDP can not be set"));
              clearRollbackInfo();
              return;
            }
          }

          if (step == 1) {
            step++;
            if (!isSuccessful) {
              LogManager.log(Constants.LogLevel.ERROR, TAG, "Rollback cannot be done, because remote answer cannot be set");
              handler.onFail(new MobileError(4013, "Remote answer cannot be set"));
            } else {
              handler.onSuccess(getLocalSDP());
            }
            clearRollbackInfo();
          }
        }
      };

      sdpObserver.setLocalSDP(this, new SessionDescription(SessionDescription.Type.OFFER, rollbackInfo.localSdp));

    } else if (peerConnection.signalingState() == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
      SDPObserver observer = new SDPObserver() {
        @Override
        public void onCompletion(boolean isSuccessful) {
          if (!isSuccessful) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Rollback cannot be done, because local answer cannot be set");
            handler.onFail(new MobileError(4013, "Local answer cannot be set"));
          } else {
            handler.onSuccess(getLocalSDP());
          }

          clearRollbackInfo();
        }

      };

      observer.setLocalSDP(this, new SessionDescription(SessionDescription.Type.ANSWER, getLocalSDP()));

    } else {
      // In any other signaling state nothing is pending, so the current local SDP is reported as
      // it is.
      handler.onSuccess(getLocalSDP());
      clearRollbackInfo();
    }
  }

  /**
   * Enables or disables existing audio track.
   */
  public boolean setAudioEnabled(boolean enable) {
    // Returns false when there is no audio track or the first track rejects the change; the state
    // notification is sent in both cases.
    boolean result = (localMediaStream.audioTracks.size() > 0) &&
            localMediaStream.audioTracks.getFirst().setEnabled(enable);

    getMediaState();

    return result;
  }

  /**
   * Enables or disables existing video track.
   */
  public boolean setVideoEnabled(boolean enable) {
    // Every call turns single m-line constraints off for the rest of the call, even when the
    // change fails.
    useSingleMLine = false;

    boolean result = (localMediaStream.videoTracks.size() > 0) &&
            localMediaStream.videoTracks.getFirst().setEnabled(enable);

    getMediaState();

    return result;
  }

  /**
   * Attaches supplied video renderer to remote video track
   *
   * @param rendererLayout specifies implementation to use, user can use internal one or can supply
   *                       custom renderer
   */
  public void setRemoteVideoView(VideoView rendererLayout) {
    LogManager.log(Constants.LogLevel.TRACE, TAG, "Changing remote video view");

    // The old renderer is detached from the first remote video track before the view is swapped.
    if (remoteVideoRenderer != null) {
      if (remoteMediaStream != null && remoteMediaStream.videoTracks.size() > 0) {
        VideoTrack videoTrack = remoteMediaStream.videoTracks.getFirst();
        videoTrack.removeRenderer(remoteVideoRenderer);

        if (remoteVideoView != null) {
          remoteVideoView.resetVideoRenderer();
        }
      }
    }

    this.remoteVideoView = rendererLayout;

    // A null view stops here, after the detach above.
    if (rendererLayout == null) {
      LogManager.log(Constants.LogLevel.WARNING, TAG, "Since null remote view supplied renderer removed");
      return;
    }

    // Without a remote video track yet, only the view is stored, and onAddStream attaches it
    // later.
    if (remoteMediaStream != null && remoteMediaStream.videoTracks.size() > 0) {
      remoteVideoView.resetVideoRenderer();
      remoteVideoRenderer = remoteVideoView.getVideoRenderer();
      remoteMediaStream.videoTracks.getFirst().addRenderer(remoteVideoRenderer);
    }

    rendererLayout.setTAG("RemoteVideoView");
  }

  /**
   * Attaches supplied video renderer to local video track
   *
   * @param rendererLayout specifies implementation to use, user can use internal one or can supply
   *                       custom renderer
   */
  public void setLocalVideoView(VideoView rendererLayout) {
    LogManager.log(Constants.LogLevel.TRACE, TAG, "Changing local video view");

    localVideoView = rendererLayout;

    if (localVideoRenderer != null) {
      if (localMediaStream != null && localMediaStream.videoTracks.size() > 0) {
        VideoTrack videoTrack = localMediaStream.videoTracks.getFirst();
        videoTrack.removeRenderer(localVideoRenderer);

        if (localVideoView != null) {
          localVideoView.resetVideoRenderer();
        }
      }
    }

    if (rendererLayout == null) {
      LogManager.log(Constants.LogLevel.WARNING, TAG, "Since null local view supplied renderer removed");
      return;
    }

    // The local preview is mirrored.
    localVideoView.setMirror(true);

    // Unlike createMediaStreams, this attaches the renderer whenever a video track exists, enabled
    // or not.
    if ((localMediaStream != null) && (localMediaStream.videoTracks.size() > 0)) {
      localVideoRenderer = localVideoView.getVideoRenderer();
      localMediaStream.videoTracks.getFirst().addRenderer(localVideoRenderer);
    }

    rendererLayout.setTAG("LocalVideoView");
  }

  /**
   * Allows user to assign an ID, so he can differentiate one call from another
   */
  public void setCallId(String id) {
    this.callId = id;
  }

  /**
   * Obtains local description. If WebRTCCall is disposed returns null any case.
   */
  public String getLocalSDP() {
    // Returns null both when the call is disposed and when no local description has been set yet.
    if (disposed) {
      return null;
    } else {
      SessionDescription description = peerConnection.getLocalDescription();

      if (description == null) {
        return null;
      } else {
        return description.description;
      }
    }
  }

  protected boolean hasActiveVideoTrack() {
    // This is the same test as the local-track part of getMediaState, without the SDP direction
    // check and without a notification.
    return (localMediaStream != null) && (localMediaStream.videoTracks.size() > 0) &&
            (localMediaStream.videoTracks.getFirst().enabled());
  }

  /**
   * Dials sent tone as DTMF control signal to remote peer.
   *
   * @param content Tone to send
   */
  public boolean sendDTMF(char content) {
    // The sender is created on first use from the first audio track and is kept until
    // createMediaStreams or dispose disposes it.
    if (dtmfSender == null) {
      if ((localMediaStream == null) ||
              (localMediaStream.audioTracks == null) ||
              localMediaStream.audioTracks.size() <= 0) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Tone " + content + " can not be inserted. " +
                "Local audio track is not available");
        return false;
      } else {
        dtmfSender = peerConnection.createDTMFSender(localMediaStream.audioTracks.get(0));
      }
    }

    if (dtmfSender.canInsertDTMF()) {
      // The tone duration comes from configuration; 50 is the gap between tones in milliseconds.
      int duration = Configuration.getInstance().getDtmfToneDuration();

      if (dtmfSender.insertDTMF(Character.toString(content), duration, 50)) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Tone " + content + " is successfully inserted");
        return true;
      } else {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Tone " + content + " can not be inserted");
        return false;
      }
    } else {
      LogManager.log(Constants.LogLevel.ERROR, TAG, "Tone " + content + " can not be inserted. " +
              "DTMFSender is not able to send");
      return false;
    }
  }

  /**
   * Builds the current media state and notifies the call interface with it.
   */
  public WebRTCMediaState getMediaState() {
    WebRTCMediaState mediaState = new WebRTCMediaState();

    mediaState.localAudio =
            ((localMediaStream != null) && (localMediaStream.audioTracks.size() > 0) &&
                    (localMediaStream.audioTracks.getFirst().enabled()));

    String localSDP = getLocalSDP();
    // A missing local SDP is parsed as empty text.
    SDPLevel localSDPLevel = SDPParser.getVideoMediaLevel((localSDP == null) ? "" : localSDP);

    // Local video counts as on only with an enabled first track and a local video section whose
    // direction is sendrecv or sendonly. For example, an enabled track with a recvonly section
    // gives false.
    mediaState.localVideo =
            ((localMediaStream != null) && (localMediaStream.videoTracks.size() > 0) &&
                    (localMediaStream.videoTracks.getFirst().enabled()) &&
                    ((localSDPLevel != null) && ((localSDPLevel.direction.equals("sendrecv") ||
                            (localSDPLevel.direction.equals("sendonly"))))));

    // Is remote should send or send/receive video
    mediaState.remoteVideo = false;
    SessionDescription remoteSDP = getRemoteDescription();
    SDPLevel remoteSDPLevel = null;

    if (remoteSDP != null) {
      remoteSDPLevel = SDPParser.getVideoMediaLevel(remoteSDP.description);
      // Remote video needs a remote video track and a remote video section with direction sendrecv
      // or sendonly.
      mediaState.remoteVideo = ((remoteSDPLevel != null) &&
              (remoteMediaStream != null) && (remoteMediaStream.videoTracks.size() > 0) &&
              ((remoteSDPLevel.direction.equals("sendrecv") || (remoteSDPLevel.direction.equals("sendonly")))));
    }

    if (remoteSDP == null) {
      mediaState.remoteMute = false;
    } else {
      SDPLevel remoteAudioLevel = SDPParser.getAudioMediaLevel(remoteSDP.description);
      mediaState.remoteMute = (remoteSDP.description != null);

      if (remoteAudioLevel != null && !remoteAudioLevel.port.equals("") &&
              Integer.parseInt(remoteAudioLevel.port) != 0 &&
              !remoteAudioLevel.direction.equals("inactive") &&
              !remoteAudioLevel.direction.equals("sendonly") &&
              !remoteAudioLevel.ip.equals("0.0.0.0")) {

        mediaState.remoteMute = false;
      }
    }

    mediaState.captureDevicePosition = currentCameraPosition;
    // Every call notifies the call interface, including calls made only to read the state.
    webRTCCallInterface.webRTCMediaStateChanged(mediaState);
    return mediaState;
  }

  /**
   * Saves last set of media related properties.
   */
  private void saveRollbackInfo() {
    // Records the current local SDP and the audio and video track state, to be read back by
    // rollback.
    rollbackInfo = new RollbackInfo();
    rollbackInfo.localSdp = getLocalSDP();
    rollbackInfo.audioEnabled = localMediaStream.audioTracks.size() > 0 && localMediaStream.audioTracks.getFirst().enabled();
    rollbackInfo.videoPresent = localMediaStream.videoTracks.size() > 0;
    rollbackInfo.videoEnabled = localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks.getFirst().enabled();
  }

  public MediaConstraints getMediaConstraints(){
    return this.mediaConstraints;
  }

  /**
   * Clears properties used for rollback.
   */
  private void clearRollbackInfo() {
    rollbackInfo = null;
  }

  /**
   * These are the entry points SDPObserver uses. When the call is disposed each returns without
   * calling the peer connection, so the connection reports nothing to the observer.
   */
  protected void createOffer(SDPObserver sdpObserver) {
    if (disposed) {
      return;
    }
    // Uses the constraints from the most recent build in an offer or answer method.
    peerConnection.createOffer(sdpObserver, mediaConstraints);
  }

  protected void createAnswer(SDPObserver sdpObserver) {
    if (disposed) {
      return;
    }
    peerConnection.createAnswer(sdpObserver, mediaConstraints);
  }

  protected void setLocalDescription(SDPObserver sdpObserver, SessionDescription sessionDescription) {
    if (disposed) {
      return;
    }
    peerConnection.setLocalDescription(sdpObserver, sessionDescription);
  }

  /**
   * Sets the remote description on the application thread.
   */
  protected void setRemoteDescription(final SDPObserver observer, final SessionDescription sessionDescription) {
    if (disposed) {
      return;
    }

    // The set runs on the application thread. disposed is checked before the dispatch, not when
    // the task runs.
    ThreadManager.getInstance().dispatchToApp(new Runnable() {
      
      @Override
      public void run() {
        peerConnection.setRemoteDescription(observer, sessionDescription);
      }
    });
  }

  /**
   * Returns the remote description, using the stored remote SDP string in place of the peer
   * connection's one when it is available.
   */
  protected SessionDescription getRemoteDescription() {
    if (disposed) {
      return null;
    }

    SessionDescription description = peerConnection.getRemoteDescription();

    // The stored remoteSDPString text replaces the connection's text but keeps its type; without a
    // stored string or a remote description, the connection's value is returned as is.
    if ((remoteSDPString == null) || (description == null)) {
      return description;
    } else {
      return new SessionDescription(description.type, remoteSDPString);
    }
  }

  protected SessionDescription getLocalDescription() {
    if (disposed) {
      return null;
    }

    return peerConnection.getLocalDescription();
  }

  private void removeVideoTracks() {
    // The stream is detached while its video tracks are removed and disposed, then attached again
    // with the tracks that remain.
    peerConnection.removeStream(localMediaStream);

    // The local view is reset once per removed track.
    while (!localMediaStream.videoTracks.isEmpty()) {
      VideoTrack videoTrack = localMediaStream.videoTracks.getFirst();
      localMediaStream.removeTrack(videoTrack);
      videoTrack.dispose();

      if (localVideoView != null) {
        localVideoView.resetVideoRenderer();
      }
    }

    peerConnection.addStream(localMediaStream);
  }

  public void getRTPStatistics(WebRTCStatisticsHandler handler) {
    // A disposed call answers at once with an empty report array.
    if (disposed) {
      handler.onReportReceived(new StatsReport[0]);
      return;
    }

    // Only one handler is held. A second request before completion replaces the first, which then
    // receives nothing.
    rtpStatisticsHandler = handler;
    peerConnection.getStats(this, null);
  }

  @Override
  public void onComplete(StatsReport[] statsReports) {
    // Reports are delivered once and the handler is cleared, so a later completion without a
    // pending request is ignored.
    if (rtpStatisticsHandler != null) {
      rtpStatisticsHandler.onReportReceived(statsReports);
      rtpStatisticsHandler = null;
    }
  }
}
