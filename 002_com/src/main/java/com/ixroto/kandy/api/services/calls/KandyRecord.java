package com.ixroto.kandy.api.services.calls;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.IKandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.List;

import org.json.JSONArray;

public class KandyRecord implements IKandyRecord {

	private static final String TAG = "KandyRecord";
	
	/** String consists of "record.getUserName()" and "@record.getDomain()" */
	private String uri;
	/** The user name */
	private String userName;
	/** The user domain */
	private String domain;
	/** The type of the record */
	private KandyRecordType type;

	
	/**
	 * Defaults the record type to CONTACT.
	 */
	public KandyRecord(String uri) throws KandyIllegalArgumentException {
		this(uri, KandyRecordType.CONTACT);
	}
	
	/**
	 * Constructor.<br>
	 * Sets record by URI. URI is separated by '@': [USER_NAME]@[DOMAIN].
	 * 
	 * @param uri
	 *            The record's URI
	 * @param type
	 *            The type of the record
	 * @throws KandyIllegalArgumentException
	 *             when uri is null or has no '@'
	 */
	public KandyRecord(String uri, KandyRecordType type) throws KandyIllegalArgumentException {

		if ((uri == null) || !uri.contains("@")) {
			throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
		}
		this.uri = uri;
		// split drops trailing empty parts, so "alice@" gives an empty domain and "@x" an empty
		// user name. "a@b@c" takes "b" as the domain while uri keeps the whole string.
		String[] strSplit = uri.split("@");
		// Only strings made solely of '@', such as "@" or "@@", split into zero parts.
		if (strSplit.length == 0) {
			throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
		}
		this.userName = strSplit[0];
		if (strSplit.length > 1) {
			this.domain = strSplit[1];
		} else {
			KandyLog.d(TAG, "KandyRecord: no domain in KandyRecord uri");
			domain = "";
		}
		this.type = type;

	}
	
	public KandyRecord(String userName, String userDomain) throws KandyIllegalArgumentException {
		this(userName, userDomain, KandyRecordType.CONTACT);
	}

	/**
	 * Constructor.<br>
	 * Sets record by USER_NAME and DOMAIN.
	 * 
	 * @param userName
	 *            The user's name
	 * @param userDomain
	 *            The user's domain
	 * @param type
	 *            The type of the record	 
	 * @throws KandyIllegalArgumentException
	 *             when userName is null or userDomain is null or empty
	 */
	public KandyRecord(String userName, String userDomain, KandyRecordType type) throws KandyIllegalArgumentException {
		// check parameter
		if (userName == null) {
			throw new KandyIllegalArgumentException("Invalid username");
		}

		// An empty user name is accepted, giving a uri such as "@example.com".
		if ((userDomain == null) || TextUtils.isEmpty(userDomain)) {
			throw new KandyIllegalArgumentException("Invalid user domain");
		}

		this.userName = userName;
		this.domain = userDomain;

		StringBuilder sb = new StringBuilder();
		sb.append(this.userName).append("@").append(this.domain);
		this.uri = sb.toString();
		this.type = type;
	}

	/**
	 * Get the address record uri which is comprised of userName@domain where
	 * each part separated by '@' sign.
	 * 
	 * @return uri as string
	 */
	@Override
	public String getUri() {
		return uri;
	}

	/**
	 * Get the address record user name.
	 * 
	 * @return user name as string
	 */
	@Override
	public String getUserName() {
		return userName;
	}

	/**
	 * Get the address record user domain.
	 * 
	 * @return user domain as string
	 */
	@Override
	public String getDomain() {
		return domain;
	}
	
	/**
	 * Get the type of the record.
	 * 
	 * @return record type as KandyRecordType
	 */
	@Override
	public KandyRecordType getType() {
		return type;
	}

	@Override
	public String toString() {
		return "KandyRecord [uri=" + uri + " type=" + type +  "]";
	}

	/**
	 * The KandyRecord normalization.<br>
	 * Adds session domain if needed.
	 * 
	 * @param uri
	 *            URI of record
	 * 
	 * @return normalized URI of record
	 */
	public static String normalize(String uri) {

		KandyLog.d(TAG, "normalize: uri: " + uri);
		String normalURI = uri;

		// if there is no domain in URI, set domain from session
		if (normalURI != null && !normalURI.contains("@")) {
			String domain = Kandy.getSession().getKandyDomain().getName();
			if (domain != null) {
				normalURI = normalURI + "@" + domain;
				KandyLog.d(TAG, "normalized: uri: " + normalURI);
			}
		}

		return normalURI;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final KandyRecord other = (KandyRecord) obj;
		// Equality needs the same uri, compared case-sensitively, and the same type.
		if ((this.uri == null) ? (other.uri != null) : !this.uri.equals(other.uri)) {
			return false;
		}
		if(this.type != other.type){
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// uri is never null here, because both constructors set it or throw. Leaving type out
		// keeps this consistent with equals.
		return this.uri.hashCode();
	}
	
	/**
	 * Converts list of KandyRecord objects to JSONArray
	 * 
	 * @param records - list of KandyRecord objects
	 * @return valid JSONArray contains KandyRecords or empty JSONArray
	 */
	public static JSONArray toJSONArray(List<KandyRecord> records){
		JSONArray jsonArray = new JSONArray();
		if (records == null) {
			return jsonArray;
		}

		for (KandyRecord kandyRecord : records) {

			// Null records and records with an empty uri are left out; the array holds uri
			// strings, not objects.
			if ((kandyRecord == null) // skip
					|| (TextUtils.isEmpty(kandyRecord.getUri()))) { // skip
				continue;
			}

			jsonArray.put(kandyRecord.getUri());
		}

		return jsonArray;
		
	}
}
