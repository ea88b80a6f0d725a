package org.webrtc;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/*
* This class can provide the custom image source to create the video track source.
* The frames of the input source to the ImageSource class are continuous, which
* means that the size of input data should be follow the rule width*height*3/2.
* */
public abstract class ImageSource {
    protected int width;
    protected int height;
    protected int fps;

    public VideoCapturerAndroid imageCapturer;

    public ImageSource(int width, int height) {
        if (width % 2 == 1 || height % 2 == 1) {
            throw new IllegalArgumentException("Width and heigth of image source must be even.");
        }
        // This means width must be a multiple of 32; for example, 640 passes (320 = 16 × 20) but
        // 656 fails.
        if ((width / 2) % 16 != 0) {
            throw new IllegalArgumentException("Stride of image source must be multiple of 16.");
        }

        this.width = width;
        this.height = height;
        // The frame rate is always 30 here; subclasses may change fps.
        this.fps = 30;
    }

    /*
    * Child class must override this method to provide custom source.
    * Frames are delivered through sendImage, which passes them to onImageReady of VideoCapturerAndroid.
    * */
    public abstract void startCapture();

    /*
    * Send the data of frame to VideoCapturer to produce the video to remote peer.
    * Image data length must be same width*height*3/2.
    * */
    public void sendImage(byte[] image) {
        // A 640x480 frame must be exactly 460800 bytes (640 × 480 × 3 / 2); any other length is
        // logged and dropped.
        if (image.length != width * height * 3 / 2) {
            LogManager.log(Constants.LogLevel.ERROR, "ImageSource", "Image data is not suitable.");
            return;
        }
        // After dispose(), valid frames are discarded without any log.
        if (imageCapturer != null) {
            imageCapturer.onImageReady(image);
        }
    }

    /*
    * Clear the resources
    * */
    public void dispose() {
        imageCapturer = null;
    }
}
