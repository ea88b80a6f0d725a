package com.ixroto.mobile.api.utilities;

/**
 * Defines all value for types of camera orientation with the purpose of determining which orientation mode the developer want to consider to send sending video to the recipient. 
 *
 */
public enum OrientationMode{

		/**
		 * Chosen through Configuration.setOrientationMode, which stores it in Config.
		 */
		CAMERA_ORIENTATION_USES_NONE,
		CAMERA_ORIENTATION_USES_DEVICE,
		CAMERA_ORIENTATION_USES_STATUS_BAR
}
