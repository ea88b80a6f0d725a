package com.ixroto.mobile.impl.services.sdkmanager;

import com.a.a.o;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.impl.utilities.ImplementationConstants;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * SDK Manager class. Handles SDK events such as entering background or foreground.
 * 
 */
public class SdkManager {
	private static final String TAG = "SdkManager";
	private static SdkManager instance;
	private ThreadDispatcher threadDispatcher = new ThreadDispatcher();

	/**
	 * Default private Constructor.
	 */
	private SdkManager() {
	}

	/**
	 * Creates a Singleton instance of this class
	 * 
	 */
	public static SdkManager getInstance() {
		// The instance is created on the first call and reused after that.
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	/**
	 * Method which handles various SDK related events.
	 * 
	 * @param event the SDK event to handle
	 */
	public void handleEvent(final Constants.SDKEvents event) {
		new o();
		o paramsSDK = new o();
		// The parameters get an event type only for foreground and background. Any other event
		// leaves them empty.
		switch (event) {
		case EVENT_FOREGROUND:
			paramsSDK.a(ImplementationConstants.EventType.KEY, ImplementationConstants.EventType.EVENT_FOREGROUND);
			break;
		case EVENT_BACKGROUND:
			paramsSDK.a(ImplementationConstants.EventType.KEY, ImplementationConstants.EventType.EVENT_BACKGROUND);
			break;
		default:
			break;
		}
	}

}
