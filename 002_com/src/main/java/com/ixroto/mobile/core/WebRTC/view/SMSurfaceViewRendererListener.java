/*
 * Single no-argument callback; the new size is only signalled, not passed.
 */
package com.ixroto.mobile.core.WebRTC.view;

/**
 * Told when the size of the video a view renders changes.
 */
public interface SMSurfaceViewRendererListener {
    void videoViewResolutionChanged();
}
