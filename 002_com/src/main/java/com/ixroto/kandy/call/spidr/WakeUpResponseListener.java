/*
 * Receives the outcome of a wake-up message request and only writes it to the log: a failure at
 * error level with its error text, a success at debug level. The failure's response code is not
 * logged.
 */
package com.ixroto.kandy.call.spidr;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;

final class WakeUpResponseListener extends KandyResponseListener {
	final SpidrCallCoreService owner;

	WakeUpResponseListener(final SpidrCallCoreService _objectForClositure) {
		owner = _objectForClositure;
	}

	@Override
	public final void onRequestFailed(final int responseCode,
			final String err) {
		KandyLog.e("SpidrCallCoreService",
				"onRequestFailed: failed to send wake up message " + err);
	}

	@Override
	public final void onRequestSucceded() {
		KandyLog.d("SpidrCallCoreService",
				"onRequestSucceded:  sending wake up message suceeded");
	}
}
