/*
 * Exposes presence lookup as a lazily created singleton that forwards each request, with its
 * contacts list and callback unchanged, to the presence module obtained from the KandyCore
 * singleton at call time.
 */
package com.ixroto.kandy.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.ArrayList;

public class PresenceService2 implements IKandyPresenceService {

    private static final String logTag = PresenceService2.class.getSimpleName();
    private static PresenceService2 instance = null;

    private PresenceService2() {
        KandyLog.d(logTag, "initialize " + logTag);
    }

    /**
     * The class-level lock makes the null check and the construction one step, so only one
     * instance is made and the constructor's log line appears once.
     */
    public synchronized static PresenceService2 getInstance() {
        if (instance == null) {
            instance = new PresenceService2();
        }
        return instance;
    }

    @Override
    public void retrievePresence(ArrayList<KandyRecord> contacts, KandyPresenceResponseListener callback) {
        KandyCore.getInstance().getModules().getPresenceModule().fetchPresence(contacts, callback);
    }

}
