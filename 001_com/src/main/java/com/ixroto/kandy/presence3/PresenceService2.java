/*
 * Provides presence lookup as a singleton that keeps no state between calls. retrievePresence
 * hands the caller's record list and listener to the presence module's fetchPresence, which is
 * resolved through KandyCore on every call.
 */
package com.ixroto.kandy.presence3;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.ArrayList;

public class PresenceService2 implements IKandyPresenceService {

    private static final String TAG = PresenceService2.class.getSimpleName();

    private static PresenceService2 instance = null;

    private PresenceService2() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public static synchronized PresenceService2 getInstance() {
        // The check sits inside the synchronized method, so only one instance is built even when
        // threads race on first use.
        if (instance == null) {
            instance = new PresenceService2();
        }
        return instance;
    }

    @Override
    public void retrievePresence(ArrayList<KandyRecord> records, KandyPresenceResponseListener kandyPresenceResponseListener) {
        KandyCore.getInstance().getModules().getPresenceModule().fetchPresence(records, kandyPresenceResponseListener);
    }
}
