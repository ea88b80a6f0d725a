/*
 * Turns the JSON body of a credit request into a CreditInfo and hands it to the listener given to
 * the constructor. parseResponse needs a details object and fails with code 501 when it or the
 * whole response is missing; it then reads credit, currency, packages and dids, each on its own so
 * one bad field does not stop the rest. parsePackages builds a BillingPackageImpl per array entry
 * and calls parseProperties for each quota list. Missing or mistyped values are logged and keep
 * their defaults, while a non-object entry cuts a package or property list short.
 */
package com.ixroto.kandy.billing.parser;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackage;
import com.ixroto.kandy.api.services.billing.IKandyBillingPackageProperty;
import com.ixroto.kandy.api.services.billing.KandyBillingPackagePropertyName;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.ResponseHandler;
import com.ixroto.kandy.billing.model.BillingPackageImpl;
import com.ixroto.kandy.billing.model.BillingPackageProperty;
import com.ixroto.kandy.billing.model.CreditInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parser of the credit response
 * @hide
 */
public class CreditResponseParser extends ResponseHandler {

    private static final String LOG_TAG = CreditResponseParser.class.getSimpleName();

    /**
     * The listener must be a KandyUserCreditResponseListener, because parseResponse casts the
     * stored listener to that type to deliver the result.
     */
    public CreditResponseParser(KandyUserCreditResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject response) {
        // A null response cannot be parsed, so the failure path runs and the success callback is
        // never reached.
        if (response == null) {
            // empty response
            handleFailure(501, " empty response");
            return;
        }
        // Stays null when getJSONObject throws because details is missing or not an object, and
        // the check below turns that into a failure.
        JSONObject detailsObject = null;
        try {
            // parse the response
            detailsObject = response.getJSONObject("details");
        } catch (JSONException e) {
            // ignore
            KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
        }
        // Without details there is nothing to report, so the request fails with the same 501 code
        // instead of delivering an empty credit.
        if (detailsObject == null) {
            // empty response
            handleFailure(501, " empty response - empty details");
            return;
        }

        // Defaults kept when a field is missing: zero credit, null currency and empty lists.
        double credit = 0;
        String currency = null;
        ArrayList<IKandyBillingPackage> packages = new ArrayList<IKandyBillingPackage>();
        ArrayList<String> dids = new ArrayList<String>();

        try {
            credit = detailsObject.getDouble("credit");
            // A negative credit is reported as zero, so -3.5 becomes 0, while 0 and positive
            // values pass through unchanged.
            if (credit < 0){
                credit = 0;
            }
        } catch (JSONException e) {
            // ignore
            KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
        }
        try {
            currency = detailsObject.getString("currency");
        } catch (JSONException e) {
            // ignore
            KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        // A missing or non-array packages value leaves the empty list in place; a present array
        // replaces it with the parsed packages.
        try {
            JSONArray jsonArray = detailsObject.getJSONArray("packages");
            if (jsonArray != null) {
                packages = parsePackages(jsonArray);
            }
        } catch (JSONException e) {
            // ignore
            KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
        }


        // Handled like packages: absent dids give an empty list.
        try {
            JSONArray jsonArray = detailsObject.getJSONArray("dids");
            if (jsonArray != null) {
                dids = parseDids(jsonArray);
            }
        } catch (JSONException e) {
            // ignore
            KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        // Every field is set even when only defaults were found, so a details object of {} yields
        // credit 0, null currency and two empty lists.
        CreditInfo creditInfo = new CreditInfo();


        creditInfo.setCredit(credit);
        creditInfo.setCurrency(currency);
        creditInfo.setPackages(packages);
        // The result then goes to the stored listener through a cast; this is the only success
        // path, reached only once details was found.
        creditInfo.setDids(dids);

        ((KandyUserCreditResponseListener)listener).onRequestSuccess(creditInfo);
    }

    /**
     * parse Did array from the response
     *
     * @param didsArray array with Did numbers
     *
     * @return list of Did numbers
     */
    private ArrayList<String> parseDids(JSONArray didsArray) {
        ArrayList<String> didsList = new ArrayList<String>();

        // Each element is read on its own: one that getString rejects is logged and skipped and
        // the loop goes on, so a bad middle entry of three still leaves the first and third.
        for (int i = 0; i < didsArray.length(); i++) {
            try {
                didsList.add(didsArray.getString(i));
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
        }

        return didsList;
    }

    /**
     * parse packages array
     *
     * @param packagesArray the {@link JSONArray} from the response
     *
     * @return List of parsed {@link IKandyBillingPackage}
     */
    private ArrayList<IKandyBillingPackage> parsePackages(JSONArray packagesArray) {
        ArrayList<IKandyBillingPackage> packages = new ArrayList<IKandyBillingPackage>();

        // Unlike parseDids, the loop stops at the first entry that is not an object: for [pkgA, 5,
        // pkgB] only pkgA is returned, because the 5 leaves currentPackageObject null and triggers
        // the break.
        for (int i = 0; i < packagesArray.length(); i++) {
            JSONObject currentPackageObject = null;

            try {
                currentPackageObject = packagesArray.getJSONObject(i);
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            if (currentPackageObject == null) {
                // empty package - unexpected. end this loop
                break;
            }

            // initialize
            String packageId = null;
            // Per-package defaults, kept when a key is missing: null text and dates, zero amounts
            // and an empty property list.
            String packageName = null;
            Date startDate = null;
            Date expiryDate = null;
            double balance = 0;
            String currency = null;
            double remainingTime = 0;
            ArrayList<IKandyBillingPackageProperty> properties = new ArrayList<IKandyBillingPackageProperty>();

            // parse
            try {
                packageId = currentPackageObject.getString("package_id");
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            try {
                packageName = currentPackageObject.getString("meta_package");
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            // The timestamp goes straight to Date, which takes milliseconds since the epoch, so a
            // value of 1000 becomes one second past the epoch.
            try {
                long startTimestamp = currentPackageObject.getLong("start_timestamp");
                startDate = new Date(startTimestamp);
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }


            // Same conversion as start_timestamp, stored as the expiry date.
            try {
                long endTimestamp = currentPackageObject.getLong("end_timestamp");
                expiryDate = new Date(endTimestamp);
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            try {
                balance = currentPackageObject.getDouble("balance");
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            try {
                currency = currentPackageObject.getString("currency");
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            try {
                remainingTime = currentPackageObject.getDouble("remaining_minutes");
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            // Properties are parsed only when the key holds an array; otherwise the package keeps
            // an empty list.
            try {
                JSONArray propertiesArray = currentPackageObject.getJSONArray("properties");

                if (propertiesArray != null) {
                    properties = parseProperties(propertiesArray);
                }
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            // A package is added even if every field failed, so each object entry before any break
            // yields one BillingPackageImpl.
            BillingPackageImpl billingPackage = new BillingPackageImpl();
            billingPackage.setPackageId(packageId);
            billingPackage.setPackageName(packageName);
            billingPackage.setStartDate(startDate);
            billingPackage.setExpiryDate(expiryDate);
            billingPackage.setBalance(balance);
            billingPackage.setCurrency(currency);
            billingPackage.setRemainingTime(remainingTime);
            billingPackage.setProperties(properties);

            packages.add(billingPackage);
        }

        return packages;
    }

    /**
     * parse the properties assign them to the list
     *
     * @param propertiesArray raw properties array
     *
     * @return list of parsed {@link IKandyBillingPackageProperty}
     */
    private ArrayList<IKandyBillingPackageProperty> parseProperties(
        JSONArray propertiesArray) {

        ArrayList<IKandyBillingPackageProperty> propertiesList = new ArrayList<IKandyBillingPackageProperty>();

        // Stops at the first non-object entry, as in parsePackages, dropping it and every later
        // entry.
        for (int i = 0; i < propertiesArray.length(); i++) {
            JSONObject currentPropertyObject = null;

            try {
                currentPropertyObject = propertiesArray.getJSONObject(i);
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            if (currentPropertyObject == null) {
                // empty property - unexpected. end this loop
                break;
            }

            // initialize
            String packageName = null;
            // Defaults for one property; a missing name stays null, which the conversion below
            // rejects.
            int remainingQuota = 0;
            String quotaUnits = null;

            // parse
            try {
                packageName = currentPropertyObject.getString("name");
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            try {
                // A missing or non-numeric remaining_quota leaves the quota at 0.
                remainingQuota = currentPropertyObject.getInt("remaining_quota");
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            try {
                quotaUnits = currentPropertyObject.getString("quota_units");
            } catch (JSONException e) {
                // ignore
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            // valueOf throws when the name is null or matches no constant exactly, for example a
            // lowercase spelling of a valid one; the catch logs and skips only this property, so
            // later ones are still read.
            try {
                BillingPackageProperty property = new BillingPackageProperty();
                property.setPackageName(KandyBillingPackagePropertyName.valueOf(packageName));
                property.setRemainingQuota(remainingQuota);
                property.setQuotaUnits(quotaUnits);

                // add into list
                propertiesList.add(property);
            } catch (Exception e) {
                KandyLog.w(LOG_TAG, "parseProperties:  " + e.getLocalizedMessage(), e);
            }

        }

        // Empty when the array was empty, began with a non-object, or no name converted.
        return propertiesList;
    }
}
