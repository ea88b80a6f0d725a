/*
 * Turns the JSON reply to a user-credit request into a CreditInfo and passes it to the
 * KandyUserCreditResponseListener given at construction. parseResponse2 reads the "details" object
 * field by field, and each read has its own try, so a missing or mistyped key is only logged and
 * keeps its default. parsePackages and parseProperties build the nested package and property lists
 * the same way. Only a null body or an absent "details" object ends in notifyFailure; otherwise
 * onRequestSuccess is called, even when every field fell back to its default.
 */
package com.ixroto.kandy.billing.handler;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackage;
import com.ixroto.kandy.api.services.billing.IKandyBillingPackageProperty;
import com.ixroto.kandy.api.services.billing.KandyBillingPackagePropertyName;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.billing.model.BillingPackage;
import com.ixroto.kandy.billing.model.BillingPackageProperty;
import com.ixroto.kandy.billing.model.CreditInfo;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserCreditResponseHandler extends BaseResponseHandler {

	/**
	 * Log tag used for every warning this class writes.
	 */
	private static final String TAG = "KandyBillingResponseHandler";

	public UserCreditResponseHandler(KandyUserCreditResponseListener listener) {
		super(listener);
	}

	/**
	 * Both early exits report error code 10501 through the base class.
	 */
	@Override
	public final void parseResponse2(JSONObject responseBody) {
		if (responseBody == null) {
			notifyFailure(10501, " empty response");
			return;
		}

		JSONObject details = null;
		String tag = "parseResponse: ";

		// getJSONObject throws when the key is absent and when its value is not an object, so
		// details stays null in either case and the next check rejects the reply.
		try {
			details = responseBody.getJSONObject("details");
		} catch (JSONException ex) {
			KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
		}

		if (details == null) {
				notifyFailure(10501, " empty response - empty details");
			return;
		}

		// Defaults for keys that fail to read: credit 0, currency null, empty package and DID
		// lists, and an empty didData object rather than null.
		double credit = 0;
		String currency = null;
		ArrayList<IKandyBillingPackage> packages = new ArrayList<>();
		ArrayList<String> didsList = new ArrayList<>();
		JSONObject didData = new JSONObject();

		try {
			credit = details.getDouble("credit");
			// A negative balance is clamped, so -2.5 is reported as 0.
			if (credit < 0) {
				credit = 0;
			}
		} catch (JSONException ex) {
			KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
		}
		try {
			currency = details.getString("currency");
		} catch (JSONException ex) {
			KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
		}
		// A missing or non-array "packages" value throws before parsePackages runs, so packages
		// stays the empty list.
		try {
			JSONArray packagesArr = details.getJSONArray("packages");
			if (packagesArr != null) {
				packages = parsePackages(packagesArr);
			}
		} catch (JSONException ex) {
			KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
		}
		try {
			JSONArray didsArr = details.getJSONArray("dids");
			if (didsArr != null) {
				didsList = parseStrings(didsArr);
			}
		} catch (JSONException ex) {
			KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
		}
		try {
			didData = details.getJSONObject("didData");
		} catch (JSONException ex) {
			KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
		}
		// The setters run only after every field has been attempted, so the listener gets one
		// fully built object.
		CreditInfo creditInfo = new CreditInfo();
		creditInfo.setCredit(credit);
		creditInfo.setCurrency(currency);
		creditInfo.setPackages(packages);
		creditInfo.setDids(didsList);
		creditInfo.setDidsData(didData);
		((KandyUserCreditResponseListener)listener).onRequestSuccess(creditInfo);
	}

	/**
	 * Entries that getString rejects are logged and skipped, so the result can be shorter than the
	 * array.
	 */
	private static ArrayList<String> parseStrings(JSONArray array) {
		ArrayList<String> list = new ArrayList<>();
		String tag = "parseResponse: ";
		for (int i = 0; i < array.length(); i++) {
			try {
				list.add(array.getString(i));
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}
		}
		return list;
	}

	/**
	 * Builds one BillingPackage for each object in the array, with every field falling back to
	 * null or 0 when its key cannot be read.
	 */
	private static ArrayList<IKandyBillingPackage> parsePackages(JSONArray array) {
		String tag = "parseResponse: ";
		ArrayList<IKandyBillingPackage> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = null;
			try {
				item = array.getJSONObject(i);
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}
			// The loop stops at the first entry that is not an object, so no later entries are
			// read.
			if (item == null) {
				break;
			}

			String packageId = null, packageName = null;
			Date startDate = null, expiaryDate = null;
			double balance = 0, remainingMinutes = 0;
			String currency = null;
			ArrayList<IKandyBillingPackageProperty> properties = new ArrayList<>();

			try {
				packageId = item.getString("package_id");
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}
			try {
				packageName = item.getString("meta_package");
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}
			// The timestamps go straight to Date(long), which reads them as milliseconds since the
			// epoch; a missing key leaves the date null.
			try {
				long startDateStamp = item.getLong("start_timestamp");
				startDate = new Date(startDateStamp);
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}
			try {
				long expirationDateStamp = item.getLong("end_timestamp");
				expiaryDate = new Date(expirationDateStamp);
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}
			try {
				balance = item.getDouble("balance");
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}
			try {
				currency = item.getString("currency");
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}
			// The "remaining_minutes" value is stored through setRemainingTime.
			try {
				remainingMinutes = item.getDouble("remaining_minutes");
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}
			try {
				JSONArray propertiesArr = item.getJSONArray("properties");
				if (propertiesArr != null) {
					properties = parseProperties(propertiesArr);
				}
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}
			BillingPackage p = new BillingPackage();
			p.setPackageId(packageId);
			p.setPackageName(packageName);
			p.setStartDate(startDate);
			p.setExpiaryDate(expiaryDate);
			p.setBalance(balance);
			p.setCurrency(currency);
			p.setRemainingTime(remainingMinutes);
			p.setProperties(properties);
			list.add(p);
		}
		return list;
	}

	/**
	 * Builds one BillingPackageProperty for each object, keeping only entries whose name matches a
	 * KandyBillingPackagePropertyName constant.
	 */
	private static ArrayList<IKandyBillingPackageProperty> parseProperties(JSONArray array) {
		String tag = "parseResponse: ";
		ArrayList<IKandyBillingPackageProperty> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = null;
			try {
				item = array.getJSONObject(i);
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}
			// As in parsePackages, a non-object entry ends the loop.
			if (item == null) {
				break;
			}
			String packageName = null;
            // The quota defaults to 0 when "remaining_quota" cannot be read as an int.
            int remainingCredit = 0;
            String quotaUnits = null;

			try {
				packageName = item.getString("name");
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}
			try {
				remainingCredit = item.getInt("remaining_quota");
			} catch (JSONException ex) {
				KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
			}

            try {
                quotaUnits = item.getString("quota_units");
            } catch (JSONException ex) {
                KandyLog.w(TAG, tag + " " + ex.getLocalizedMessage());
            }
			// valueOf throws NullPointerException when "name" was missing and
			// IllegalArgumentException when it matches no constant, for example "minutes" against
			// an upper-case constant set; either way only this property is dropped.
			try {
				BillingPackageProperty p = new BillingPackageProperty();
				p.setPackageName(KandyBillingPackagePropertyName.valueOf(packageName));
				p.setRemainingQuota(remainingCredit);
                p.setQuotaUnits(quotaUnits);
				list.add(p);
			} catch (Exception ex) {
				KandyLog.w(TAG, "parseProperties:  " + ex.getLocalizedMessage(), ex);
			}
		}
		return list;
	}

}
