/*
 * Draws I420 video frames into a rectangle of a GLSurfaceView, sized in percent of the screen. The
 * frame source calls renderFrame, which only stores the latest frame and asks the surface to
 * redraw. With a current GL context, createTextures must run once before draw; draw then uploads
 * the Y, U and V planes to three luminance textures and works out where to draw them. Position,
 * screen size and mirroring can change at any time, and the shared lock makes each draw use one
 * consistent set of values.
 */
package com.ixroto.mobile.core.WebRTC.view;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.nio.ByteBuffer;

import org.webrtc.GlRectDrawer;
import org.webrtc.VideoRenderer;

/**
 * Renders I420 frames into a window of a GLSurfaceView. The window is given in percent of the
 * view; the frame is fitted or cropped into it by the scaling type.
 */
class YuvImageRenderer implements VideoRenderer.Callbacks {
    private final GLSurfaceView surface;
    private String TAG = "YuvImageRenderer";
    /**
     * Window origin and size, in percent (0 to 100) of the screen size set by setScreenSize.
     */
    private int x, y, width, height;
    private ScalingType scalingType;
    private boolean mirror;
    private int screenWidth, screenHeight;
    /**
     * Null until createTextures runs; draw does nothing while it is null.
     */
    private int[] yuvTextures = null;
    /**
     * Only the latest frame is kept, so frames arriving faster than draws are overwritten. The
     * frame stays set after a draw, so a redraw uploads it again.
     */
    private VideoRenderer.I420Frame pendingFrame;

    YuvImageRenderer(GLSurfaceView surface, int x, int y, int width, int height, ScalingType scalingType, boolean mirror) {
        this.surface = surface;
        setPosition(x, y, width, height, scalingType, mirror);
    }

    void createTextures() {
        yuvTextures = new int[3];
        GLES20.glGenTextures(3, yuvTextures, 0);
    }

    synchronized void setPosition(int x, int y, int width, int height, ScalingType scalingType, boolean mirror) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scalingType = scalingType;
        this.mirror = mirror;
    }

    synchronized void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    synchronized void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    void setTAG(String TAG) {
        this.TAG = TAG;
    }

    @Override
    public synchronized void renderFrame(VideoRenderer.I420Frame frame) {
        // Does no GL work, so it can run off the GL thread; requestRender schedules the draw.
        pendingFrame = frame;
        surface.requestRender();
    }

    /** Uploads the pending frame and draws it into this renderer's window. */
    synchronized void draw(GlRectDrawer drawer) {
        // Skips until the textures exist and a non-empty frame has arrived.
        if (pendingFrame == null || yuvTextures == null || pendingFrame.width == 0 || pendingFrame.height == 0) {
            return;
        }
        int fw = pendingFrame.width, fh = pendingFrame.height;
        // I420 layout is a full-size Y plane followed by U and V at half width and half height.
        // For example, a 640x480 frame has Y at offset 0 (307200 bytes), then U at 307200 and V at
        // 384000 (76800 bytes each).
        int[] planeW = { fw, fw / 2, fw / 2 }, planeH = { fh, fh / 2, fh / 2 };
        int offset = 0;
        for (int i = 0; i < 3; ++i) {
            // Texture unit i gets plane i, so units 0, 1 and 2 hold Y, U and V in that order for
            // the drawer.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, planeW[i], planeH[i], 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(pendingFrame.data, offset, planeW[i] * planeH[i]));
            offset += planeW[i] * planeH[i];
        }
        // Converts percent to pixels; for example, width 100 on a 1080-pixel screen gives 1080.
        int winW = screenWidth * width / 100, winH = screenHeight * height / 100;
        // Fill takes the larger scale and crops; any other type takes the smaller and letterboxes.
        // A 640x480 frame in a 1080x1920 window gets 1.6875 (1080x810) to fit, or 4.0 (2560x1920)
        // to fill.
        float scale = (scalingType == ScalingType.SCALE_ASPECT_FILL ? Math.max(winW / (float) fw, winH / (float) fh)
                : Math.min(winW / (float) fw, winH / (float) fh));
        int drawW = Math.round(fw * scale), drawH = Math.round(fh * scale);
        // Centres the drawn image in the window. With fill the offset goes negative; for example,
        // left = (1080 - 2560) / 2 = -740, so the image overhangs equally on both sides.
        int left = screenWidth * x / 100 + (winW - drawW) / 2;
        int bottom = screenHeight * y / 100 + (winH - drawH) / 2;
        // A negative width starting from the right edge draws the image flipped horizontally in
        // the same place.
        if (mirror) {
            left += drawW;
            drawW = -drawW;
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Drawing frame " + fw + "x" + fh);
        drawer.drawYuv(yuvTextures, left, bottom, drawW, drawH);
    }
}
