/*
 * Adapts SPiDR presence callbacks to Kandy's presence dispatcher from one lazily created shared
 * instance. Watch, stop-watch and retrieve results are forwarded to the KandyResponseListener held
 * in the matching field, and are dropped while that field is null. A presence change reaches the
 * dispatcher's onPresenceChanged as an IKandyPresence that reads the contact name on demand.
 */
package com.ixroto.kandy.e.c.a.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.presence.PresenceDispatcher;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.MobileError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Class PresenceCoreService.
 */
public final class PresenceCoreService extends PresenceDispatcher
		implements PresenceApplicationListener {

	/** The instance. */
	private static PresenceCoreService instance = null;

	/** The retrieve listener. */
	private KandyResponseListener retrieveListener;

	/** The start watch listener. */
	private KandyResponseListener watchListener;

	/** The stop watch listener. */
	private KandyResponseListener stopWatchListener;

	/**
	 * Gets the single instance of PresenceCoreService.
	 * 
	 * @return single instance of PresenceCoreService
	 */
	public static synchronized PresenceCoreService getInstance() {
		// Creation is lazy and guarded by the static synchronized method, so concurrent first
		// calls still share one instance.
		if (instance == null) {
			instance = new PresenceCoreService();
		}
		return instance;
	}

	@Override
	public final void startWatchSucceeded(final List<String> sucsusers) {
		// Only success is signalled; the list of watched users is not passed on.
		if (watchListener != null) {
			watchListener.onRequestSucceded();
		}
	}

	@Override
	public final void startWatchFailed(final MobileError mobileError,
			final List<String> failedUsers) {
		if (watchListener != null) {
			// The MobileError is split into code and message for the Kandy listener, and
			// failedUsers is dropped. When a listener is set, mobileError must not be null.
			watchListener.onRequestFailed(mobileError.getErrorCode(),
					mobileError.getErrorMessage());
		}
	}

	@Override
	public final void fetchPresence(final ArrayList<KandyRecord> users,
			final KandyPresenceResponseListener listener) {
		// On-demand presence fetching is not offered here; every call throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public final void stopWatchSucceeded(final List<String> sucsusers) {
		if (stopWatchListener != null) {
			stopWatchListener.onRequestSucceded();
		}
	}

	@Override
	public final void stopWatchFailed(final MobileError mobileError,
			final List<String> failedUsers) {
		if (stopWatchListener != null) {
			stopWatchListener.onRequestFailed(mobileError.getErrorCode(),
					mobileError.getErrorMessage());
		}
	}

	@Override
	public final void onPresenceStateChanged(final PresenceInterface pi) {
		// The wrapper keeps a reference to pi, so getUser reads the contact name each time it is
		// called rather than once at dispatch.
		super.onPresenceChanged(new IKandyPresence() {
			@Override
			public final KandyRecord getUser() {
				KandyRecord ret = null;
				final String name = pi.getContactName();
				if (name != null) {
					try {
						// The raw name is normalized before the record is built. If that is
						// rejected, the error is logged and getUser returns null, as it also does
						// for a null name.
						ret = new KandyRecord(KandyRecord.normalize(name));
					} catch (final KandyIllegalArgumentException ex) {
						KandyLog.e(
								"SpidrPresenceInterfaceWrapper",
								"getUser:  " + ex.getLocalizedMessage(), ex);
					}
				}
				return ret;
			}

			@Override
			public final Date getLastSeenDate() {
				// This wrapper always reports no last-seen date.
				return null;
			}
		});
	}

	@Override
	public final void retrieveFailed(final MobileError mobileError) {
		if (retrieveListener != null) {
			retrieveListener.onRequestFailed(mobileError.getErrorCode(),
					mobileError.getErrorMessage());
		}
	}

	@Override
	public final void retrieveSucceeded() {
		if (retrieveListener != null) {
			retrieveListener.onRequestSucceded();
		}
	}
}
