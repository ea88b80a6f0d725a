/*
 * Holds the remaining quota of one named billing package property as plain state; each
 * IKandyBillingPackageProperty getter returns a field that only its public setter changes, with no
 * checks.
 */
package com.ixroto.kandy.billing.model;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackageProperty;
import com.ixroto.kandy.api.services.billing.KandyBillingPackagePropertyName;

public final class BillingPackageProperty implements IKandyBillingPackageProperty {

    private KandyBillingPackagePropertyName packageName;

    /**
     * Defaults to 0 until set, while quotaUnits stays null until set; the two are stored
     * independently, so nothing ties a quota value to its units.
     */
    private int remainingQuota;

    private String quotaUnits;
    @Override
    public final KandyBillingPackagePropertyName getPackageName() {
        return packageName;
    }

    public final void setPackageName(KandyBillingPackagePropertyName packageName) {
        this.packageName = packageName;
    }

    @Override
    public final int getRemainingQuota() {
        return remainingQuota;
    }

    public final void setRemainingQuota(int remainingQuota) {
        this.remainingQuota = remainingQuota;
    }

    @Override
    public final String getQuotaUnits() {
        return quotaUnits;
    }

    public final void setQuotaUnits(String quotaUnits) {
        this.quotaUnits = quotaUnits;
    }
}
