/*
 * Exposes presence lookup through one lazily created shared object. retrievePresence hands the
 * record list and listener straight to the presence module, which is fetched from KandyCore at
 * call time, so results arrive only via the listener.
 */
package com.ixroto.kandy.presence2;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.ArrayList;

/**
 * Singleton implementation of {@link IKandyPresenceService} that forwards its calls
 * to the core presence module.
 */
public final class PresenceService2 implements IKandyPresenceService
{

	private static PresenceService2 instance = null;

	private PresenceService2()
	{
		KandyLog.d("KandyPresenceService", "initialize KandyPresenceService");
	}

	/**
	 * The class-level lock keeps concurrent first calls from creating two instances.
	 */
	public static synchronized PresenceService2 getInstance()
	{
		if (instance == null)
		{
			instance = new PresenceService2();
		}
		return instance;
	}

	@Override
	public final void retrievePresence(ArrayList<KandyRecord> kandyRecords, KandyPresenceResponseListener responseListener)
	{
		KandyCore.getInstance().getModules().getPresenceModule().fetchPresence(kandyRecords,responseListener);
	}
}
