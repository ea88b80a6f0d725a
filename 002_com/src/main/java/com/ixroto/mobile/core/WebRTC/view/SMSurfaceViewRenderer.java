/*
 * Per-view frame callback: each frame is checked for a size change, the listener is told of any
 * change, and the frame is then forwarded to the view's YuvImageRenderer. The listener is set only
 * by init, so size changes before init go unreported.
 */
package com.ixroto.mobile.core.WebRTC.view;

import org.webrtc.EglBase;
import org.webrtc.VideoRenderer;

/**
 * The renderer of a VideoView: passes frames to the view and tells its listener when the frame
 * size changes.
 */
public class SMSurfaceViewRenderer implements VideoRenderer.Callbacks {
    private final VideoView view;
    private SMSurfaceViewRendererListener listener;
    /**
     * Zero until the first frame, and updated only when a frame's size differs.
     */
    private int frameWidth, frameHeight;

    SMSurfaceViewRenderer(VideoView view) {
        this.view = view;
    }

    public void init(EglBase.Context sharedContext, SMSurfaceViewRendererListener listener) {
        this.listener = listener;
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        view.setZOrderMediaOverlay(isMediaOverlay);
    }

    /** Width over height of the last frame, 0 before any frame. */
    public float getVideoAspectRatio() {
        // For example, a 640x480 frame gives 1.333; the zero check avoids dividing before any
        // frame has arrived.
        return frameHeight == 0 ? 0.0f : (float) frameWidth / frameHeight;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        if (frame.width != frameWidth || frame.height != frameHeight) {
            frameWidth = frame.width;
            frameHeight = frame.height;
            if (listener != null) {
                // Runs on the thread delivering frames, before the new frame is forwarded, so the
                // listener learns of the new size first.
                listener.videoViewResolutionChanged();
            }
        }
        view.yuvImageRenderer.renderFrame(frame);
    }
}
