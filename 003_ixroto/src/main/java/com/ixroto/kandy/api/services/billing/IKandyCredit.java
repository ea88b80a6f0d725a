/*
 * User credit as an amount in a currency, plus its billing packages and DID strings.
 */
package com.ixroto.kandy.api.services.billing;

import java.util.ArrayList;

public interface IKandyCredit {
    public double getCredit();

    public String getCurrency();

    public ArrayList<IKandyBillingPackage> getPackages();

    public ArrayList<String> getDids();

}
