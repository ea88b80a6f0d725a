/*
 * Callback contract through which WebRTC call code reports call state changes, media state changes
 * and exceptions.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.exception.MobileException;

public interface WebRTCCallInterface {
	void callStateChanged(CallStates callState);

	void handleException(MobileException mobileException);

	void mediaStateChanged(MediaState mediaState);

}
