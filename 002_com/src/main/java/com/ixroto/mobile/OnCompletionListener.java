package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * 
 * The OnCompletionListener interface is a generic interface that used in most
 * feature implementation as a callback for its asynchronous services.
 * 
 */
public interface OnCompletionListener {

	/**
	 * onSuccess method is called when service is completed with success.
	 */
	public void onSuccess();

	/**
	 * onFail method is called when service is fails due to any error.
	 * 
	 * @param error
	 *            object, that contains information about the error.
	 */
	public void onFail(MobileError error);
}
