/*
 * Lists three scaling modes; VideoView starts its YuvImageRenderer with SCALE_ASPECT_FIT.
 */
package com.ixroto.mobile.core.WebRTC.view;

public enum ScalingType {
  SCALE_ASPECT_FIT,
    SCALE_ASPECT_FILL,
    SCALE_ASPECT_BALANCED
}
