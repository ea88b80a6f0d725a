/*
 * Holds one quota entry of a billing package: which property it is, how much quota is left and in
 * what units, all set through plain setters.
 */
package com.ixroto.kandy.billing.model;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackageProperty;
import com.ixroto.kandy.api.services.billing.KandyBillingPackagePropertyName;

/**
 * Model class of single billing package property
 *
 * @hide
 */
public class BillingPackageProperty implements IKandyBillingPackageProperty {

    /**
     * Read back through getPackageName; it names the kind of quota this entry counts.
     */
    private KandyBillingPackagePropertyName propertyName;
    private int remainingQuota;
    /**
     * Unit text as sent in quota_units, or null when that key is absent.
     */
    private String quotaUnits;

    public KandyBillingPackagePropertyName getPackageName() {
        return propertyName;
    }

    public void setPropertyName(KandyBillingPackagePropertyName propertyName) {
        this.propertyName = propertyName;
    }

    public int getRemainingQuota() {
        return remainingQuota;
    }

    public void setRemainingQuota(int remainingQuota) {
        this.remainingQuota = remainingQuota;
    }

    public String getQuotaUnits() {
        return quotaUnits;
    }

    public void setQuotaUnits(String quotaUnits) {
        this.quotaUnits = quotaUnits;
    }
}
