/*
 * Feeds externally produced images into WebRTC as if they came from a camera. startCapture links
 * the source back to this capturer and starts it. Each frame the source sends then reaches
 * onImageReady, which passes it to the stored observer. startCapture must run before any frame
 * arrives.
 */
package org.webrtc;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ImageCapturer implements VideoCapturer {

	private CapturerObserver frameObserver;
	private ImageSource source;

    public ImageCapturer(ImageSource source) {
    	this.source = source;
    }
    
	@Override
	public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats() {
		List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList();
		
		// Framerates are given in frames per 1000 seconds.
		formats.add(new CameraEnumerationAndroid.CaptureFormat(this.source.width, this.source.height, 7500, 30000));
		
		return formats;
	}

	@Override
	public void startCapture(int width, int height, int fps,
							 SurfaceTextureHelper surfaceTextureHelper,
							 Context applicationContext, CapturerObserver frameObserver) {
		source.imageCapturer = this;
		frameObserver.onCapturerStarted(true);
		this.frameObserver = frameObserver;
		
		source.startCapture();
	}

	@Override
	public void stopCapture() throws InterruptedException {
	}

	@Override
	public void dispose() {
		if (source != null) {
			source.dispose();
			source = null;
		}
	}
	
	public void onImageReady(byte[] frame) {
		long captureTimeNs =
				        TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
		
		// Rotation is passed as 0, and the timestamp is the boot-relative clock converted from
		// milliseconds to nanoseconds.
		frameObserver.onByteBufferFrameCaptured(frame, this.source.width, this.source.height, 0, captureTimeNs);
	}

}
