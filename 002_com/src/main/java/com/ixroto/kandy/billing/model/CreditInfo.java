/*
 * Holds an account's credit snapshot for IKandyCredit readers: the credit amount and currency, its
 * billing packages, its dids list and the raw dids JSON, each returned exactly as its setter
 * stored it.
 */
package com.ixroto.kandy.billing.model;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackage;
import com.ixroto.kandy.api.services.billing.IKandyCredit;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CreditInfo implements IKandyCredit {


    private double credit;

    private String currency;

    /**
     * Lists and the JSONObject are kept by reference, so later changes by whoever set them show
     * through the getters; all are null until set, and credit is 0.0.
     */
    private ArrayList<IKandyBillingPackage> packages;

    private ArrayList<String> dids;

    private JSONObject didsData;

    @Override
    public final double getCredit() {
        return credit;
    }

    public final void setCredit(double credit) {
        this.credit = credit;
    }

    @Override
    public final String getCurrency() {
        return currency;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public final ArrayList<IKandyBillingPackage> getPackages() {
        return packages;
    }

    public final void setPackages(ArrayList<IKandyBillingPackage> packages) {
        this.packages = packages;
    }

    @Override
    public final ArrayList<String> getDids() {
        return dids;
    }

    public final void setDids(ArrayList<String> dids) {
        this.dids = dids;
    }

    @Override
    public final JSONObject getDidsData() {
        return didsData;
    }

    public final void setDidsData(JSONObject didsData) {
        this.didsData = didsData;
    }
}
