package com.ixroto.kandy.api.services.calls;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.IKandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * KandyRecord is used to identify all call participants in a call. KandyRecord is also used to reference destination in several operations
 * <p>
 * It may be build from a user name and a domain or from a compound uri in the form of : user@domain
 * <p>
 *
 */

public class KandyRecord implements IKandyRecord {
    private static final String TAG = KandyRecord.class.getSimpleName();

	private String uri;
	private String userName;
	private String domain;
	private KandyRecordType type;

	/**
	 * Constructs new instance from userName and domain
	 * @param userName - the user name in the record
	 * @param domain - the domain in the record
	 * @throws KandyIllegalArgumentException
	 */
	public KandyRecord(String userName, String domain) throws KandyIllegalArgumentException {
		this(userName,domain,KandyRecordType.CONTACT);
	}
	/**
	 * Constructs new instance from userName and domain
	 * @param userName - the user name in the record
	 * @param domain - the domain in the record
	 * @param type - the record Type
	 * @throws KandyIllegalArgumentException
	 */
	public KandyRecord(String userName, String domain, KandyRecordType type) throws KandyIllegalArgumentException {
        // Only null is rejected for userName, so an empty name gives a uri such as "@example.com".
        if (null == userName) {
            throw new KandyIllegalArgumentException("Invalid username");
        }
        if ((null == domain || TextUtils.isEmpty(domain) )) {
            throw new KandyIllegalArgumentException("Invalid user domain");
        }

		this.userName = userName;
		this.domain = domain;
		this.uri = userName + "@" + domain;
		// type is stored unchecked and may be null.
		this.type = type;
	}
	/**
	 * Constructs new instance from compound uri
	 * @param uri - compound uri in the form of : user@domain
	 * @throws KandyIllegalArgumentException
	 */
    public KandyRecord(String uri) throws KandyIllegalArgumentException {
        this(uri, KandyRecordType.CONTACT);
    }

    /**
     * Constructs new instance from compound uri
     * @param uri - compound uri in the form of : user@domain
     * @param type - the record Type KandyRecordType
     * @throws KandyIllegalArgumentException
     */
    public KandyRecord(String uri, KandyRecordType type) throws KandyIllegalArgumentException {
        // Only the presence of '@' is checked, so "@domain" (empty user) and "user@" (no domain)
        // are both accepted.
        if (null == uri || false == uri.contains("@")) {
            throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
        }

        this.uri = uri;
        // split drops trailing empty strings, so "user@" gives one element and domain becomes "".
        // With several '@' only the first two parts are used: "a@b@c" gives domain "b", while uri
        // keeps the whole string.
        String[] out = uri.split("@");
        userName = out[0];
        if (out.length > 1)
        {
            domain = out[1];
        }else{
            KandyLog.d(TAG, "KandyRecord: no domain in KandyRecord uri");
            domain = "";
        }
        this.type = type;
    }
	/**
	 * Returns the compound uri of the full record
	 * @return compound uri in the form of user@domain
	 */
	public String getUri() {
		return uri;
	}
	/**
	 * Returns the user name
	 * @return user name
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * Returns the domain
	 * @return domain
	 */
	public String getDomain() {
		return domain;
	}
	/**
	 * Returns the {@link KandyRecordType} type: "phone number" , "contact" ,"group", "entity", "custome"
	 * @return {@link KandyRecordType } type: "phone number" , "contact" ,"group", "entity", "custome"
	 */
	public KandyRecordType getType() {
		return type;
	}

	@Override
	public String toString() {
		return "KandyRecord [uri=" + uri + " type=" + type + "]" ;
	}

    /**
     * Return the normalized uri from the user uri:
     * If user name is not include  - this method will append <uri>@<my-domain> , otherwise return the same uri
     * if user domain is nul - will return the same uri
     * @param uri
     * @return the normalized uri
     */
	public static String normalize(String uri){
        KandyLog.d(TAG, "normalize: uri: " + uri);
        String normUri = uri;
        if(normUri == null){
            return  null;
        }
        // Only a uri without '@' gets the session's own domain appended. A uri that already has a
        // domain comes back unchanged, and so does one without a domain when the session domain is
        // null.
        if(!normUri.contains("@")){ // not include domain - append my own domain
           String domain =  Kandy.getSession().getKandyDomain().getName();
            if(domain != null){
                normUri = normUri + "@" + domain;
                KandyLog.d(TAG, "normalized: uri: " + normUri);
            }
        }
        return normUri;
    }



    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        KandyRecord other = (KandyRecord) obj;
        // Records are equal only when both uri and type match. The same uri as CONTACT and as
        // another type are not equal.
        if ((this.uri == null) ? (other.uri != null) : !this.uri.equals(other.uri)) {
            return false;
        }
        if ((this.type != other.type)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only uri, which stays consistent with equals because equal records share a uri.
        // Every constructor sets uri, so it is never null here.
        return uri.hashCode();
    }
}
