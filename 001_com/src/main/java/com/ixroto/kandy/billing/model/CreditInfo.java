/*
 * Carries parsed account credit back to the caller: CreditResponseParser fills all four fields and
 * passes the instance to onRequestSuccess of the request's listener.
 */
package com.ixroto.kandy.billing.model;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackage;
import com.ixroto.kandy.api.services.billing.IKandyCredit;

import java.util.ArrayList;

/**
 * Model class for credit response
 *
 * @hide
 */
public class CreditInfo implements IKandyCredit {

    /**
     * Never negative when built by the parser, which turns a negative credit into 0.
     */
    private double credit;
    private String currency;
    /**
     * The parser sets this and dids to a list in every case, empty when the response lacks the
     * array, so neither is null on instances it builds.
     */
    private ArrayList<IKandyBillingPackage> packages;
    private ArrayList<String> dids;

    @Override
    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public ArrayList<IKandyBillingPackage> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<IKandyBillingPackage> packages) {
        this.packages = packages;
    }

    @Override
    public ArrayList<String> getDids() {
        return dids;
    }

    public void setDids(ArrayList<String> dids) {
        this.dids = dids;
    }
}
