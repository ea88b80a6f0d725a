/*
 * Supplies response handlers and prefers one injected through setRestResponseHandler, which is
 * returned once and then cleared. When nothing is stored, it creates a no-op handler, stores it
 * and returns it. The next call then returns that same handler and clears the slot, and the call
 * after that creates a new one.
 */
package com.ixroto.mobile.core.RestManager;

public class RestResponseHandlerFactory {
	private static RestResponseHandler restResponseHandler;
	private static RestResponseHandler tmpRestResponseHandler;
	
	public static RestResponseHandler createRestResponseHandler() {
		if(restResponseHandler == null) {
			restResponseHandler = new RestResponseHandler() {

				@Override
                public void onFinish(RestResponse response) {
				}

                @Override
                public void onException(Exception exception) {
                }
			};
			return restResponseHandler;
		}
		else {
			tmpRestResponseHandler = restResponseHandler;
			restResponseHandler = null;
		}
		
		return tmpRestResponseHandler;
	}
	
	public static void setRestResponseHandler(RestResponseHandler restResponseHandler) {
        RestResponseHandlerFactory.restResponseHandler = restResponseHandler;
	}
}
