/*
 * Receives presence callbacks from the mobile presence service as a lazily created singleton.
 * Presence updates are converted to the Kandy model by PresenceMapper and passed to the base
 * class's onPresenceChanged. Watch and retrieve outcomes are relayed to whichever response
 * listener is held in the matching field.
 */
package com.ixroto.kandy.presence2;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.presence.PresenceListenerBase;
import com.ixroto.kandy.service.presence.PresenceMapper;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.MobileError;

import java.util.ArrayList;
import java.util.List;

public class PresenceManager extends PresenceListenerBase implements
		PresenceApplicationListener {

	private static final String logTag = PresenceManager.class.getSimpleName();

	private static PresenceManager instance = null;

	public static synchronized PresenceManager getInstance() {
		if (instance == null) {
			instance = new PresenceManager();
		}
		return instance;
	}

	/**
	 * One listener per request kind. Each callback checks its listener for null and does nothing
	 * when none is held.
	 */
	private KandyResponseListener startWatchListener;
	private KandyResponseListener stopWatchListener;
	private KandyResponseListener retrieveListener;

	public void onPresenceStateChanged(PresenceInterface spiderPresenceInterface) {
		// Map the presence from Spiderpresence to KandyPresence and send it
		super.onPresenceChanged(PresenceMapper
				.toKandyPresence(spiderPresenceInterface));
	}

	/**
	 * Only the error's code and message reach the listener. The user id list is not forwarded, so
	 * the listener cannot tell which users failed.
	 */
	public void startWatchFailed(MobileError errType, List<String> userIDList) {
		if (startWatchListener != null) {
			startWatchListener.onRequestFailed(errType.getErrorCode(),
					errType.getErrorMessage());
		}
	}

	public void startWatchSucceeded(List<String> userIDList) {
		if (startWatchListener != null) {
			startWatchListener.onRequestSucceded();
		}
	}

	public void stopWatchFailed(MobileError errType, List<String> userIDList) {
		if (stopWatchListener != null) {
			stopWatchListener.onRequestFailed(errType.getErrorCode(),
					errType.getErrorMessage());
		}
	}

	public void stopWatchSucceeded(List<String> userIDList) {
		if (stopWatchListener != null) {
			stopWatchListener.onRequestSucceded();
		}
	}

	public void retrieveFailed(MobileError errType) {
		if (retrieveListener != null) {
			retrieveListener.onRequestFailed(errType.getErrorCode(),
					errType.getErrorMessage());
		}
	}

	public void retrieveSucceeded() {
		if (retrieveListener != null) {
			retrieveListener.onRequestSucceded();
		}
	}

	/**
	 * Always throws UnsupportedOperationException; presence lists are not served through this
	 * class.
	 */
	@Override
	public void getPresenceList(ArrayList<KandyRecord> userUri,
			KandyPresenceResponseListener listener) {
		throw new UnsupportedOperationException();
	}

}
