package com.ixroto.mobile.core.sdkmanager;

/**
 * This interface provides methods to SDK users to handle service state changes events such
 * os application going background or application becoming foreground.
 * 
 *
 */	
public interface ServiceStateChangesHandler extends GeneralEventHandler
{
	/**
	 * This method will be called to notify Ixroto SDK that application did enter background mode.
	 */
	public void applicationDidEnterBackground ();
	
	/**
	 * This method will be called to notify Ixroto SDK that application did enter foreground mode.
	 */
	public void applicationDidEnterForeground ();
}
