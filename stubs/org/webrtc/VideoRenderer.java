/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

public class VideoRenderer {
    /** A frame in I420 layout. */
    public static class I420Frame {
        public final int width;
        public final int height;
        public final int rotationDegree;
        public final byte[] data;

        public I420Frame(int width, int height, int rotationDegree, byte[] data) {
            this.width = width;
            this.height = height;
            this.rotationDegree = rotationDegree;
            this.data = data;
        }
    }

    public interface Callbacks {
        void renderFrame(I420Frame frame);

        default void setSize(int width, int height) {}
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Empty here; renderers added to a track never receive frames.
     */
    public void dispose() {}
}
