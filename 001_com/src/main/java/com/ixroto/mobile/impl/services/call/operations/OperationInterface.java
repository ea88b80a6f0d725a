/*
 * Two-outcome callback an operation step uses to report completion or a MobileError.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;

public interface OperationInterface
{
	public void onFinish();
	public void onFail(MobileError e);
}
