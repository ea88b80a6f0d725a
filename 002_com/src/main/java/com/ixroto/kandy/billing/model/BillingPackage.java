/*
 * Holds one billing package as plain mutable state behind the IKandyBillingPackage read interface:
 * each interface getter returns a private field, and a matching public setter, which that
 * interface does not declare, fills it. Nothing is validated or computed, so every value is
 * exactly what the last setter stored. Reference fields stay null and numbers stay 0.0 until set.
 */
package com.ixroto.kandy.billing.model;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackage;
import com.ixroto.kandy.api.services.billing.IKandyBillingPackageProperty;

import java.util.ArrayList;
import java.util.Date;

public final class BillingPackage implements IKandyBillingPackage {


    private String packageId;

    private String packageName;

    /**
     * Date objects are kept by reference, so changing a passed-in Date later also changes what
     * getStartDate and getExiparyDate return.
     */
    private Date startDate;

    private Date expiaryDate;

    /**
     * The setter stores the caller's list itself and getProperties hands back that same list, so
     * edits made through either side are seen by both; it is null if never set.
     */
    private ArrayList<IKandyBillingPackageProperty> properties;

    private double balance;

    private String currency;

    private double remainingTime;

    @Override
    public final String getPackageId() {
        return packageId;
    }

    public final void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    @Override
    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final Date getStartDate() {
        return startDate;
    }

    public final void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public final Date getExiparyDate() {
        return expiaryDate;
    }

    public final void setExpiaryDate(Date expiaryDate) {
        this.expiaryDate = expiaryDate;
    }

    @Override
    public final ArrayList<IKandyBillingPackageProperty> getProperties() {
        return properties;
    }

    public final void setProperties(ArrayList<IKandyBillingPackageProperty> properties) {
        this.properties = properties;
    }

    @Override
    public final double getBalance() {
        return balance;
    }

    public final void setBalance(double balance) {
        this.balance = balance;
    }

    @Override
    public final String getCurrency() {
        return currency;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public final double getRemainingTime() {
        return remainingTime;
    }

    public final void setRemainingTime(double remainingTime) {
        this.remainingTime = remainingTime;
    }
}
