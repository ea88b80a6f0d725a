/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

import android.opengl.GLES20;

/** Draws a YUV frame held in three luminance textures into a viewport. */
public class GlRectDrawer {
    public void drawYuv(int[] yuvTextures, int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
        for (int i = 0; i < 3; ++i) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[i]);
        }
        // Draws with no shader program or texture matrix, both of which WebRTC's drawer sets up
        // first.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {}
}
