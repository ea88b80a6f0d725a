package com.ixroto.mobile.core.notificationmanager.longpolling;

import com.ixroto.mobile.core.restmanager.RestResponseHandler;

/**
 *
 * This interface extends RestResponseHandler.
 */
public interface LongPollingListener extends RestResponseHandler{

}
