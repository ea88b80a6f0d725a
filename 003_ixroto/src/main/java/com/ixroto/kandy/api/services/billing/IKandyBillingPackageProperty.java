/*
 * Read-only quota entry pairing a billed service with its remaining quota and units.
 */
package com.ixroto.kandy.api.services.billing;

public interface IKandyBillingPackageProperty {
    public KandyBillingPackagePropertyName getPackageName();

    public int getRemainingQuota();

    public String getQuotaUnits();
}
