/*
 * Runs a CallUpdateOperation flagged true for a network address change. It stamps the start time
 * when constructed and the end time on success, so the two metrics bound the update.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.services.call.Call;

public class IPChangeOperation extends CallUpdateOperation {

    public IPChangeOperation(Call call) {
        super(call, true);
        this.operationDescription = "IP Change Local Offer Operation";
        this.operationID = "IPChange";
        this.TAG = "IPChangeOperation";
        // The start time is taken at construction, before the operation executes.
        call.additionalInfo("ipChange","ipChangeStarted", System.currentTimeMillis());
    }

    @Override
    protected void callSuccessOperationCallBack() {
        // Only success writes the end stamp, and no listener is informed.
        call.additionalInfo("ipChange","ipChangeEnded", System.currentTimeMillis());
        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting modified outgoing offer succeed for IP change operation.");
    }
}
