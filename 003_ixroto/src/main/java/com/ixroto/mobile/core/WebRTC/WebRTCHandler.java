/*
 * Two-outcome callback: a string on success, or a MobileError on failure.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.MobileError;

public interface WebRTCHandler {
    void onSuccess(String sdp);
    void onFail(MobileError error);
}
