/*
 * Holds one address-book contact: its display name, phone and email records, free-form labelled
 * data, server identifier and profile params, and converts it to and from JSON. The lists and the
 * data map are created by the add methods on first use, so their getters return null until
 * something is added. initFromJson parses each section in its own try block, so a missing or
 * malformed key only logs a warning and the rest still loads. toJson builds a contact object,
 * leaves out empty collections and wraps the result under a contact key. Server identifiers go
 * through the two private helpers in both directions.
 */
package com.ixroto.kandy.core.impl;

import com.ixroto.kandy.core.model.JsonSerializable;
import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyEmailContactRecord;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.profile.KandyUserProfileParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide kandy contact implementation
 */
public class KandyContact implements IKandyContact, JsonSerializable {

	private final static String TAG = "KandyContact";

	private String mDisplayName;
	private List<KandyEmailContactRecord> mEmails;
	private List<KandyPhoneContactRecord> mNumbers;
	private KandyRecord mServerIdentifier;
	/**
	 * Label-to-value data, filled by addData and by data_by_type in initFromJson; it stays null
	 * until the first entry is added.
	 */
	private HashMap<String, String> mData;
	private KandyUserProfileParams mUserProfileParams;

	// <editor-fold desc="Getters">
	@Override
	public KandyRecord getServerIdentifier() {
		return mServerIdentifier;
	}

	@Override
	public void setServerIdentifier(KandyRecord identifier) {
		mServerIdentifier = identifier;
	}

	@Override
	public HashMap<String, String> getAllData() {
		// Returns the internal map itself, or null if nothing was added, so changes the caller
		// makes affect this contact.
		return mData;
	}

	@Override
	public String getData(String label) {
		// Returns null if no data has been added yet.
		return mData != null ? mData.get(label) : null;
	}

	@Override
	public void addData(String label, String data) {
		if (mData == null) {
			mData = new HashMap<String, String>();
		}
		// A repeated label replaces the earlier value.
		mData.put(label, data);
	}

	@Override
	public String getDisplayName() {
		return mDisplayName;
	}

	@Override
	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	@Override
	public void addNumber(KandyPhoneContactRecord phoneNumber) {
		if (mNumbers == null) {
			mNumbers = new ArrayList<KandyPhoneContactRecord>();
		}

		// Appends without checking for duplicates, so calling initFromJson twice on one object
		// doubles the numbers, and the emails too.
		mNumbers.add(phoneNumber);
	}

	@Override
	public List<KandyPhoneContactRecord> getNumbers() {
		return mNumbers;
	}

	@Override
	public void addEmail(KandyEmailContactRecord email) {
		if (mEmails == null) {
			mEmails = new ArrayList<KandyEmailContactRecord>();
		}

		mEmails.add(email);
	}

	@Override
	public List<KandyEmailContactRecord> getEmails() {
		return mEmails;
	}

	@Override
	public KandyUserProfileParams getUserProfile() {
		return mUserProfileParams;
	}

	@Override
	public void setUserProfileParams(KandyUserProfileParams params) {
		mUserProfileParams = params;
	}
	// </editor-fold>

	@Override
	public String toString() {
		// Null collections print as empty strings, but a null name prints as null; a contact named
		// Ann with nothing else gives Ann followed by three spaces.
		return mDisplayName + " "
				+ (mNumbers != null ? mNumbers : "") + " "
				+ (mEmails != null  ? mEmails : "") + " "
				+ (mData != null    ? mData : "");
	}

	// <editor-fold desc="JSON conversion">
	@Override
	public void initFromJson(JSONObject res) {

		// Keys are read directly from the given object, not from under a contact key as toJson
		// writes them. display_name is read first, so data_by_type below can overwrite it with
		// first and last names.
		try {
			setDisplayName(res.getString("display_name"));
		} catch (JSONException e) {
			KandyLog.w(TAG,
					"conversion from JSON failed: "
							+ e.getLocalizedMessage());
		}

		try {
			JSONArray addressArray = res.getJSONArray("addresses_list");
			if (addressArray != null) {
				addressArray.length();
			}

		} catch (JSONException e) {
			KandyLog.w(TAG,
					"conversion from JSON failed: " + e.getLocalizedMessage());
		}

		try {
			JSONArray phoneArray = res.getJSONArray("phones_list");

			// A missing phones_list makes getJSONArray throw, which the outer catch logs, so no
			// numbers are added; an empty array adds none either.
			if (phoneArray != null && phoneArray.length() > 0) {
				for (int i = 0; i < phoneArray.length(); i++) {
					// Each entry has its own try, so an entry lacking value or value_descriptor is
					// skipped and later entries still load.
					try {
						JSONObject phone = phoneArray.getJSONObject(i);
						String number = phone.getString("value");
						String desc = phone.getString("value_descriptor");

						KandyContactRecordType type = KandyContactRecordType
						        .fromString(desc);

						KandyPhoneContactRecord numberRec = new KandyPhoneContactRecord(
						        number, type);

						// Identifier failures are caught on their own, so the number is still
						// added, just without a server identifier.
						try {
							KandyRecord serverId = getServerIdentifier(phone);
							if (serverId != null) {
								numberRec.setServerIdentifier(serverId);
							}
						} catch (JSONException e) {
							KandyLog.w(TAG, "conversion from JSON failed: "
							        + e.getLocalizedMessage());
						} catch (KandyIllegalArgumentException e) {
							KandyLog.w(TAG, "conversion from JSON failed: "
							        + e.getLocalizedMessage());
						}

						addNumber(numberRec);

					} catch (JSONException e) {
						KandyLog.w(TAG, "conversion from JSON failed: "
						        + e.getLocalizedMessage());
					}
				}
			}
		} catch (JSONException e) {
			KandyLog.w(TAG,
			        "conversion from JSON failed: "
			                + e.getLocalizedMessage());
		}

		try {
			JSONArray emailArray = res.getJSONArray("mails_list");

			if (emailArray != null && emailArray.length() > 0) {
				for (int i = 0; i < emailArray.length(); i++) {
					try {
						JSONObject email = emailArray.getJSONObject(i);
						String mail = email.getString("value");
						String desc = email.getString("value_descriptor");

						KandyContactRecordType type = KandyContactRecordType
						        .fromString(desc);

						KandyEmailContactRecord emailRec = new KandyEmailContactRecord(
						        mail, type);

						// As with phones, an identifier failure still lets the email record be
						// added, without an identifier.
						try {
							KandyRecord serverId = getServerIdentifier(email);
							emailRec.setServerIdentifier(serverId);
						} catch (JSONException e) {
							KandyLog.w(TAG,
							        "conversion from JSON failed: "
							                + e.getLocalizedMessage());
						} catch (KandyIllegalArgumentException e) {
							KandyLog.w(TAG,
							        "conversion from JSON failed: "
							                + e.getLocalizedMessage());
						}

						addEmail(emailRec);
					} catch (JSONException e) {
						KandyLog.w(TAG, "conversion from JSON failed: "
						        + e.getLocalizedMessage());
					}
				}

			}

		} catch (JSONException e) {
			KandyLog.w(TAG, "conversion from JSON failed: "
			        + e.getLocalizedMessage());
		}

		// Every data_by_type entry is copied into the data map. first_name and last_name also
		// build the display name: Ann and Lee give Ann Lee, Lee alone gives Lee, and with neither
		// the display_name read earlier stays.
		try {
			String name = null;
			String first = null;
			String last = null;

			JSONObject data = res.getJSONObject("data_by_type");

			for (@SuppressWarnings("unchecked")
					Iterator<String> iter = data.keys(); iter.hasNext();) {
				String key = iter.next();
				// A value that cannot be read as a string skips only that key.
				try {
					String value = data.getString(key);

					addData(key, value);

					if (key.equals("first_name")) {
						first = value;
					}

					if (key.equals("last_name")) {
						last = value;
					}

				} catch (JSONException e) {
					KandyLog.w(TAG,
					        "parseMessages:  " + e.getLocalizedMessage());
				}
			}

			if (first != null) {
				name = first;
			}

			if (last != null) {
				if (name != null) {
					name = name + " " + last;
				} else {
					name = last;
				}
			}

			if (name != null) {
				mDisplayName = name;
			}

		} catch (JSONException e) {
			KandyLog.w(TAG, "conversion from JSON failed: "
			        + e.getLocalizedMessage());
		}

		try {
			// If server_identifier is missing or invalid, the assignment does not happen, a
			// warning is logged and the previous mServerIdentifier is kept.
			mServerIdentifier = getServerIdentifier(res);
		} catch (JSONException e) {
			KandyLog.w(TAG,
			        "conversion from JSON failed: " + e.getLocalizedMessage());
		} catch (KandyIllegalArgumentException e) {
			KandyLog.w(TAG,
			        "conversion from JSON failed: " + e.getLocalizedMessage());
		}

	}

	/**
	 * Reads domain_name, user_id and record_type from the nested server_identifier object and
	 * builds a KandyRecord with the user first, then the domain. The full_user_id and
	 * record_association_type keys written by parseServerIdentifier are not read, and the declared
	 * exceptions pass on to the caller's catch.
	 */
	private KandyRecord getServerIdentifier(JSONObject ob)
	        throws JSONException, KandyIllegalArgumentException {

		JSONObject identifier = ob.getJSONObject("server_identifier");

		if (identifier != null) {
			String domain = identifier.getString("domain_name");
			String user = identifier.getString("user_id");
			int type = identifier.getInt("record_type");
			KandyRecordType rType = KandyRecordType.fromInt(type);

			KandyRecord record = new KandyRecord(user, domain, rType);
			return record;
		}

		return null;
	}

	@Override
	public JSONObject toJson() {
		JSONObject res = new JSONObject();
		JSONObject contact = new JSONObject();

		try {
			contact.put("display_name", mDisplayName);
		} catch (JSONException e) {
			KandyLog.w(TAG,
					"conversion to JSON failed: " + e.getLocalizedMessage());
		}

		// The map is written as data_by_type, the same key initFromJson reads, so labelled data
		// round-trips.
		if (mData != null && !mData.isEmpty()) {
			JSONObject data_by_type = new JSONObject(mData);
			try {
				contact.put("data_by_type", data_by_type);
			} catch (JSONException e) {
				KandyLog.w(TAG,
						"conversion to JSON failed: " + e.getLocalizedMessage());
			}
		}

		if (mServerIdentifier != null) {
			parseServerIdentifier(contact, mServerIdentifier);
		}

		// Empty lists are treated like null and left out of the output.
		if (mEmails != null && !mEmails.isEmpty()) {
			JSONArray emails = new JSONArray();

			for (int i = 0; i < mEmails.size(); i++) {

				KandyEmailContactRecord r = mEmails.get(i);
				JSONObject ob = new JSONObject();

				try {
					ob.put("value", r.getAddress());
					ob.put("value_descriptor", r.getType().toString());

					if (r.getServerIdentifier() != null) {
						parseServerIdentifier(ob, r.getServerIdentifier());
					}

				} catch (JSONException e) {
					KandyLog.w(TAG,
					        "conversion to JSON failed: "
					                + e.getLocalizedMessage());
				}

				// The object is appended even if a put above failed, so a partly filled entry can
				// appear in mails_list; phones_list below behaves the same way.
				emails.put(ob);
			}

			try {
				contact.put("mails_list", emails);
			} catch (JSONException e) {
				KandyLog.w(TAG, "conversion to JSON failed: "
						+ e.getLocalizedMessage());
			}
		}

		if (mNumbers != null && !mNumbers.isEmpty()) {
			JSONArray numbers = new JSONArray();

			for (int i = 0; i < mNumbers.size(); i++) {

				KandyPhoneContactRecord r = mNumbers.get(i);
				JSONObject ob = new JSONObject();

				try {
					ob.put("value", r.getNumber());
					ob.put("value_descriptor", r.getType().toString());

					if (r.getServerIdentifier() != null) {
						parseServerIdentifier(ob, r.getServerIdentifier());
					}

				} catch (JSONException e) {
					KandyLog.w(TAG,
					        "conversion to JSON failed: "
					                + e.getLocalizedMessage());
				}

				numbers.put(ob);
			}

			try {
				contact.put("phones_list", numbers);
			} catch (JSONException e) {
				KandyLog.w(TAG, "conversion to JSON failed: "
						+ e.getLocalizedMessage());
			}
		}

		try {
			res.put("contact", contact);
		} catch (JSONException e) {
			KandyLog.w(TAG,
					"conversion to JSON failed: " + e.getLocalizedMessage());
		}

		KandyLog.d(TAG, "conversion to JSON: " + contact);

		return res;
	}

	/**
	 * Writes a server_identifier object into ob, holding the fields that getServerIdentifier reads
	 * back plus two extra keys; on a JSONException the warning is logged and ob may be left
	 * without the key.
	 */
	private void parseServerIdentifier(JSONObject ob, KandyRecord r) {

		JSONObject server = new JSONObject();

		try {
			String domain = r.getDomain();
			server.put("domain_name", domain);

			String user = r.getUserName();
			server.put("user_id", user);

			server.put("record_type", KandyRecordType.toInt(r.getType()));

			server.put("record_association_type", 1);

			// Joins user and domain with @, so user u1 and domain d1 give u1@d1.
			server.put("full_user_id", user + "@" + domain);

			ob.put("server_identifier", server);
		} catch (JSONException e) {
			KandyLog.w(TAG,
					"conversion to JSON failed: " + e.getLocalizedMessage());
		}
	}
	// </editor-fold>
}
