/*
 * Holds one billing package as plain mutable state, which CreditResponseParser builds, fills
 * through the setters and adds to the package list of a CreditInfo. No setter checks its input, so
 * a field stays null or zero when the response lacked it.
 */
package com.ixroto.kandy.billing.model;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackage;
import com.ixroto.kandy.api.services.billing.IKandyBillingPackageProperty;

import java.util.ArrayList;
import java.util.Date;

/**
 * Model class of a single billing package
 *
 * @hide
 */
public class BillingPackageImpl implements IKandyBillingPackage {

    private String packageId;
    private String packageName;
    private Date startDate;
    /**
     * Read back through getExiparyDate; the parser builds it from end_timestamp, treated as
     * milliseconds since the epoch.
     */
    private Date expiryDate;
    /**
     * The setter stores the given list and the getter returns that same list, so a caller's
     * changes to it show up in this package.
     */
    private ArrayList<IKandyBillingPackageProperty> properties;
    private double balance;
    private String currency;
    /**
     * Filled from remaining_minutes without conversion, and 0 when that key is absent.
     */
    private double remainingTime;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getExiparyDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public ArrayList<IKandyBillingPackageProperty> getProperties() {
        return properties;
    }

    public void setProperties(ArrayList<IKandyBillingPackageProperty> properties) {
        this.properties = properties;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(double remainingTime) {
        this.remainingTime = remainingTime;
    }
}
