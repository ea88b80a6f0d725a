package com.ixroto.kandy.core.services;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * Adapts a plain KandyResponseListener to a KandyCallResponseListener by attaching call to each
 * result. With a null listener, both outcomes do nothing apart from the failure log.
 */
final class CallCoreService$1 extends KandyResponseListener
{
	final CallCoreService callService;
	final KandyCallResponseListener listener;
	final IKandyCall call;
	 

	CallCoreService$1( CallCoreService callService, KandyCallResponseListener listener, IKandyCall call )
	{
		 this.callService = callService;
		 this.listener = listener;
		 this.call = call;
	}

	
	@Override
	public void onRequestFailed( int assignedCode, String text )
	{
		KandyLog.e("KandyCallCoreServices", "rejectKandyCall: " + text);

        if (listener != null)
        {
        	listener.onRequestFailed( call, assignedCode, text );
        }
	}

	@Override
	public void onRequestSucceded()
	{
		if (listener != null)
		{
			listener.onRequestSucceeded( call );
		}		
	}
}
