/*
 * Abstract producer of fixed-size frames. Subclasses implement startCapture and pass each frame to
 * sendImage, which checks the length and forwards the frame to the linked capturer, if there is
 * one.
 */
package org.webrtc;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

public abstract class ImageSource {

	protected int width;
	protected int height;
	protected int fps;
	public ImageCapturer imageCapturer;
	
	public ImageSource(int width, int height) {
		if (width % 2 == 1 || height % 2 == 1) {
			throw new IllegalArgumentException("Width and heigth of image source must be even.");
		}
		
		// Half the width must be a multiple of 16, so the width itself must be a multiple of 32;
		// 640 passes.
		if (width / 2 % 16 != 0) {
			throw new IllegalArgumentException("Stride of image source must be multiple of 16.");
		}
			
		this.width = width;
		this.height = height;
		this.fps = 30;
	}
	
	public void sendImage(byte[] image) {
		// The frame must hold 1.5 bytes per pixel, so 640x480 needs 460800 bytes; any other size
		// is logged and dropped.
		if (image.length != width * height * 3 / 2) {
			LogManager.log(Constants.LogLevel.ERROR, "ImageSource", "Image data is not suitable.");
			return;
		}
		
		if (imageCapturer != null) {
			imageCapturer.onImageReady(image);
		}
	}
	
	public void dispose() {
		imageCapturer = null;
	}
	
	public abstract void startCapture();
}
