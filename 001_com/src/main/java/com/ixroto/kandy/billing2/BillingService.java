/*
 * Fetches the user's credit through a lazily created, process-wide singleton. Callers obtain it
 * through getInstance. getUserCredit passes the listener to the billing module reached through
 * KandyCore, so the credit arrives through that listener rather than as a return value.
 */
package com.ixroto.kandy.billing2;

import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class BillingService implements IKandyBillingService {

    private static final String TAG = BillingService.class.getSimpleName();

    private static BillingService instance = null;

    /**
     * Synchronized so two threads racing on the first call cannot each build an instance; later
     * calls return the stored one.
     */
    public static synchronized BillingService getInstance() {
        if (instance == null) {
            instance = new BillingService();
        }

        return instance;
    }

    private BillingService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    public void getUserCredit(KandyUserCreditResponseListener listener) {
        KandyCore.getInstance().getModules().getBillingModule().deliverCredit(listener);
    }
}
