/*
 * Bridges WebRTC renderer callbacks to one endpoint of a VideoView. Frames are handed to the view
 * directly, while size changes are deferred through view.queueEvent.
 */
package com.ixroto.mobile.core.WebRTC.view;

import org.webrtc.VideoRenderer;

public class VideoCallBacks implements VideoRenderer.Callbacks {

	private final VideoView view;
	/**
	 * Tags every size change and frame, so one VideoView can draw several endpoints.
	 */
	private final VideoView.Endpoint stream;

	public VideoCallBacks(final VideoView view, final VideoView.Endpoint stream) {
		this.view = view;
		this.stream = stream;
	}

	@Override
	public void setSize(final int width, final int height) {
		// The resize is queued on the view instead of being applied on the caller's thread.
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				view.setSize(stream, width, height);
			}
		});
	}

	@Override
	public void renderFrame(VideoRenderer.I420Frame frame) {
		view.queueFrame(stream, frame);
	}
}
