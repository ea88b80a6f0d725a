package com.ixroto.mobile.impl.utilities;

import android.content.Context;

/**
 * Process-wide values set when the ServiceProvider is created.
 */
public class Globals {

	/** The application context given to ServiceProvider.getInstance. */
	public static Context applicationContext;
}
