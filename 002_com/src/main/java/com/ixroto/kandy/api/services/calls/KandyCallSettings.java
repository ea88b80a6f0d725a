/*
 * Reads and writes call preferences: camera mode and video resolution live in the configuration of
 * the current routing session, while the call-termination push flag lives only in this object.
 * Each accessor fetches that configuration anew and, when it is absent, does nothing or returns
 * null, except the camera getter, which falls back to the front camera.
 */
package com.ixroto.kandy.api.services.calls;

import android.hardware.Camera;

import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.route.call.RouteRegistrationCoreService;
import com.ixroto.mobile.api.utilities.Configuration;

public class KandyCallSettings {
	
	// ~~~~~~~~~~~~~~~~~~~~~~ Constants -----------------------------------------------------------------------------

	/** Period of time in which an incoming call is valid. */
	public static final long INCOMING_CALL_VALITIY_PERIOD = 60000;
	
	// ~~~~~~~~~~~~~~~~~~~~~~ Variables -----------------------------------------------------------------------------
	
	private boolean mCallTerminationPushEnabled = false;
	
	// ~~~~~~~~~~~~~~~~~~~~~~~ Methods ------------------------------------------------------------------------------
	
	public KandyCameraInfo getCameraMode(){
		KandyCameraInfo c = null;
		Configuration cfg = RouteRegistrationCoreService.getInstance().getSession().getConfiguration();
		// If the configuration is missing or its stored number maps to no camera, c stays null and
		// the front camera is returned below.
		if (cfg != null) {
			c = KandyCameraInfo.fromInt(cfg.getDefaultCameraMode());
		}

		if (c == null) {
			return getDefaultCameraMode();
		}

		return c;
	}
	
	/**
	 * Set Default camera mode for video calls
	 * @param newMode
	 */
	public void setCameraMode(KandyCameraInfo newMode){
		Configuration cfg = RouteRegistrationCoreService.getInstance().getSession().getConfiguration();
		if (cfg != null) {
			// newMode must not be null; its numeric value is what getCameraMode later turns back
			// into a camera via fromInt.
			cfg.setDefaultCameraMode(newMode.toValue());
		}
	}
	
	public void setDefaultVideoResolution(Camera.Size size){
		Configuration cfg = RouteRegistrationCoreService.getInstance().getSession().getConfiguration();
		if (cfg != null) {
			cfg.setVideoResolution(size);
		}
	}
	
	public Camera.Size getDefaultVideoResolution(){
		Camera.Size size = null;
		Configuration cfg = RouteRegistrationCoreService.getInstance().getSession().getConfiguration();
		if (cfg != null) {
			size = cfg.getVideoResolution();
		}
		// Null when the session has no configuration.
		return size;
	}
	
	private KandyCameraInfo getDefaultCameraMode(){
		return KandyCameraInfo.FACING_FRONT;
	}
	
	public void setCallTerminationPushEnabled(boolean enabled){
		// Kept only in memory, not in the session configuration, and false on each new instance.
		mCallTerminationPushEnabled = enabled;
	}
	
	public boolean isCallTerminationPushEnabled(){
		return mCallTerminationPushEnabled;
	}
}
