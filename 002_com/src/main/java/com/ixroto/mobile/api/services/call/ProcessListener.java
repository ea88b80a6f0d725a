/*
 * Callback pair that reports the success, or the failure with a MobileError, of an operation.
 */
package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MobileError;

public interface ProcessListener {
	public abstract void onSuccess();
	
	public abstract void onFailed(MobileError error);
}
