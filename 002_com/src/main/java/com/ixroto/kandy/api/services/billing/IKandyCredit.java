package com.ixroto.kandy.api.services.billing;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Read-only view of an account's billing state: credit amount, currency, billing packages and
 * DIDs, the DIDs also available as JSON.
 */
public interface IKandyCredit {

	/**
	 * Get account credit
	 * 
	 * @return The value of credit as double
	 */
	public double getCredit();

	/**
	 * Get account currency
	 * 
	 * @return The currency
	 */
	public String getCurrency();

	/**
	 * Get account billing packages
	 * 
	 * @return List of account billing packages as
	 *         ArrayList<IKandyBillingPackage>
	 */
	public ArrayList<IKandyBillingPackage> getPackages();

	/**
	 * Get account DIDs
	 * 
	 * @return List of account DIDs, each DID is a String
	 */
	public ArrayList<String> getDids();

	/**
	 * Get the DIDs data
	 * 
	 * @return JSON Object with the DIDs data
	 */
	public JSONObject getDidsData();
}
