/*
 * Read-only view of one billing package: its id and name, validity dates, balance in a currency,
 * remaining time and per-service quota properties.
 */
package com.ixroto.kandy.api.services.billing;

import java.util.ArrayList;
import java.util.Date;

public interface IKandyBillingPackage {
    public String getPackageId();

    public String getPackageName();

    public Date getStartDate();

    public Date getExiparyDate();

    public ArrayList<IKandyBillingPackageProperty> getProperties();

    public double getBalance();

    public String getCurrency();

    public double getRemainingTime();
}
