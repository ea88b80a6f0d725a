package com.ixroto.mobile.core.WebRTC.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.webrtc.GlRectDrawer;
import org.webrtc.GlUtil;
import org.webrtc.VideoRenderer;

/**
 * The view is its own renderer, so the overrides below run on GLSurfaceView's render thread.
 */
public class VideoView extends GLSurfaceView implements GLSurfaceView.Renderer  {
    private String TAG = "VideoView";

    private EGLContext eglContext = null;
    private boolean onSurfaceCreatedCalled;
    private boolean mirror = false;
    public int screenWidth;
    public int screenHeight;

    private VideoRenderer videoRenderer;
    private SMSurfaceViewRenderer surfaceViewRenderer;

    YuvImageRenderer yuvImageRenderer;
    private GlRectDrawer drawer;

    // Android 4.2 (API level 17) or higher
    private static final int EGL14_SDK_VERSION =
            Build.VERSION_CODES.JELLY_BEAN_MR1;
    private static final int CURRENT_SDK_VERSION =
            Build.VERSION.SDK_INT;

    /**
     * Standard View constructor. Creates a renderer that covers the whole view.
     */
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Create an OpenGL ES 2.0 context
        setPreserveEGLContextOnPause(true);
        // GLSurfaceView requires the client version to be set before setRenderer, or it throws.
        setEGLContextClientVersion(2);

        // Set the Renderer for drawing on the GLSurfaceView
        setRenderer(this);

        // Render the view only when there is a frame to be drawn
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // This covers the whole view in percent. The surface does not exist yet, so textures are
        // created later in onSurfaceCreated.
        createGui(0, 0, 100, 100, ScalingType.SCALE_ASPECT_FIT, mirror);
    }

    /**
     * Gets eglContext of the OpenGL thread
     *
     * @return the EGL context of the video renderer.
     */
    public EGLContext getEGLContext() {
        // This is null until onSurfaceCreated runs, and stays null below API 17.
        return eglContext;
    }

    private void createGui(int x, int y, int width, int height, ScalingType scalingType, boolean mirror){
        create(x, y, width, height, scalingType, mirror);
    }

    /**
     * Create VideoRenderer {@link VideoRenderer} window
     *
     * @param x is percent of lower left corner in the coordinate system.
     * @param y is percent of lower left corner in the coordinate system.
     * @param width is percent of full length screen.
     * @param height is percent of full height screen.
     */
    private YuvImageRenderer create(int x, int y, int width, int height, ScalingType scalingType, boolean mirror) {
        // Check window params:
        if (x < 0 || x > 100 || y < 0 || y > 100 || width < 0 || width > 100 || height < 0 || height > 100 ||
                        x + width > 100 || y + height > 100) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Incorrect window parameters.");
            // The previous yuvImageRenderer stays in place.
            return null;
        }

        yuvImageRenderer = new YuvImageRenderer(this, x, y, width, height, scalingType, mirror);
        // Textures must be created on the GL thread. The caller blocks until that is done, so this
        // must never run on the render thread, which would deadlock.
        if (onSurfaceCreatedCalled) {
            // The window already exists, so context is already created:
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            queueEvent(new Runnable() {
                @Override public void run() {
                    yuvImageRenderer.createTextures();
                    yuvImageRenderer.setScreenSize(screenWidth, screenHeight);
                    countDownLatch.countDown();
                }
            });
            // Wait for renderer to finish its initialization.
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the textures may not exist yet.
                LogManager.log(Constants.LogLevel.ERROR, TAG,  e.getMessage());
            }
        }
        return yuvImageRenderer;
    }

    /**
     * Update VideoRenderer with the window params.
     *
     * @param renderer  is not used.
     * @param x         is percent of lower left corner in the coordinate system.
     * @param y         is percent of lower left corner in the coordinate system.
     * @param width     is percent of full length screen.
     * @param height    is percent of full height screen.
     */
    public void update(
            VideoRenderer.Callbacks renderer,
            int x,
            int y,
            int width,
            int height,
            ScalingType scalingType,
            boolean mirror) {
        // The renderer argument is ignored.
        yuvImageRenderer.setPosition(x, y, width, height, scalingType, mirror);
    }

    // VideoRendererGui.GLSurfaceView's main Renderer method
    @SuppressLint("NewApi")
	@Override public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "VideoRendererGui.onSurfaceCreated");
        // Store render EGL context
        if (CURRENT_SDK_VERSION >= EGL14_SDK_VERSION) {
            // EGL14 is only available from API 17.
            eglContext = EGL14.eglGetCurrentContext();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "VideoRendererGui EGL Context: " + eglContext);
        }

        // Create drawer for YUV/OES frames.
        drawer = new GlRectDrawer();

        // Create textures for all image renderers.
        // They must be created in the same thread where they will be used.
        yuvImageRenderer.createTextures();

        // This is set after the textures exist, so a later create() queues its own texture setup
        // instead.
        onSurfaceCreatedCalled = true;

        // Fail fast on any GL error.
        GlUtil.checkNoGLES2Error("onSurfaceCreated done");

        // Rows of any byte width, such as odd-width YUV planes, upload without padding to 4 bytes.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

        GLES20.glClearColor(0.15f, 0.15f, 0.15f, 1.0f);
    }

    // VideoRendererGui.GLSurfaceView's main Renderer method

    /**
     * Called when the surface size changes.
     *
     * @param width give the screen width of the current device
     * @param height give the screen height of the current device
     */
    @Override public void onSurfaceChanged(GL10 unused, int width, int height) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "VideoRendererGui.onSurfaceChanged: " +
                width + " x " + height + "  ");
        // Kept so a renderer created later can get the size.
        screenWidth = width;
        screenHeight = height;
        yuvImageRenderer.setScreenSize(screenWidth, screenHeight);
    }

    // VideoRendererGui.GLSurfaceView's main Renderer method

    /**
     * Clears the surface and draws the current frame.
     *
     * @param unused
     */
    @Override public void onDrawFrame(GL10 unused) {
        // Clearing stops areas outside the scaled frame from keeping stale pixels.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        yuvImageRenderer.draw(drawer);
    }

    public VideoRenderer getVideoRenderer(){
        // Created once around the current yuvImageRenderer. resetVideoRenderer makes the next call
        // build a new wrapper.
        if(videoRenderer == null)
            videoRenderer = new VideoRenderer(yuvImageRenderer);
        return videoRenderer;
    }

    public void resetVideoRenderer(){
        videoRenderer = null;
    }

    public SMSurfaceViewRenderer getRenderer(){
        if(surfaceViewRenderer == null)
            surfaceViewRenderer = new SMSurfaceViewRenderer(this);
        return surfaceViewRenderer;
    }

    public float getVideoAspectRatio(){
        return surfaceViewRenderer == null ? 0.0f : surfaceViewRenderer.getVideoAspectRatio();
    }

    public void release(){
        surfaceViewRenderer = null;
        resetVideoRenderer();
    }

    public void setMirror(boolean mirror){
        this.mirror = mirror;
        if(yuvImageRenderer != null) {
            yuvImageRenderer.setMirror(mirror);
        }
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
        if(yuvImageRenderer != null)
            yuvImageRenderer.setTAG(TAG);
    }
}
