/*
 * Exposes the user's credit lookup through one lazily created instance. On each request it
 * resolves the billing module from the core and hands it the caller's listener, so the answer
 * arrives through that listener rather than as a return value.
 */
package com.ixroto.kandy.services.impl.billing;

import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public final class BillingService implements IKandyBillingService {

    /**
     * Singleton instance
     */
    private static BillingService instance = null;

    /**
     * Private constructor
     */
    private BillingService() {
        KandyLog.d("KandyBillingService", "initialize KandyBillingService");
    }

    /**
     * @return <code>BillingService</code> singleton instance.
     */
    public synchronized static BillingService getInstance() {
        // The method is synchronized, so concurrent first calls cannot both see null and build
        // separate instances.
        if (instance == null) {
            instance = new BillingService();
        }
        return instance;
    }

	@Override
    public final void getUserCredit(KandyUserCreditResponseListener listener) {
        // The module is looked up through the core at call time rather than cached, so each
        // request goes to whatever billing module the core holds then.
        KandyCore.getInstance().getModules().getBillingModule().deliverCredit(listener);
    }
}
