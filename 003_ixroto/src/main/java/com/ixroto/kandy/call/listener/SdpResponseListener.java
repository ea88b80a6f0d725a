/*
 * Abstract listener that receives the SDP lookup result: a use flag and SDP text.
 */
package com.ixroto.kandy.call.listener;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

public abstract class SdpResponseListener extends KandyBaseResponseListener {

    public abstract void onSdpReceived(boolean useSdp, String sdp);

}
