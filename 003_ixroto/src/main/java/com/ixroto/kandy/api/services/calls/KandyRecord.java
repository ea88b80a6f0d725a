package com.ixroto.kandy.api.services.calls;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.IKandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * A user or group address, kept as the full uri together with its userName and domain parts. The
 * fields are assigned only in the constructors.
 */
public class KandyRecord implements IKandyRecord {

    private static final String TAG = KandyRecord.class.getSimpleName();

    private String uri;

    private String userName;

    private String domain;

    private KandyRecordType type;

    /**
     * Declare a record for a KPHONE user
     *
     * @param userName
     * @param domain
     *
     * @throws KandyIllegalArgumentException when the user name is null or the domain is null or empty
     */
    public KandyRecord(String userName, String domain) throws KandyIllegalArgumentException {
        // A record built without a type defaults to CONTACT.
        this(userName, domain, KandyRecordType.CONTACT);
    }

    /**
     * Declare a record for a KPHONE user
     *
     * @param userName
     * @param domain
     * @param type
     *
     * @throws KandyIllegalArgumentException when the user name is null or the domain is null or empty
     */
    public KandyRecord(String userName, String domain, KandyRecordType type) throws KandyIllegalArgumentException {
        // Only null is rejected here, so an empty user name gives a uri such as "@host".
        if (userName != null) {
            if (domain != null && !TextUtils.isEmpty(domain)) {
                this.userName = userName;
                this.domain = domain;
                // For example, ("user", "host") gives the uri "user@host".
                this.uri = userName + "@" + domain;
                this.type = type;
            } else {
                throw new KandyIllegalArgumentException("Invalid user domain");
            }
        } else {
            throw new KandyIllegalArgumentException("Invalid username");
        }

    }

    /**
     * Declare a record for a KPHONE user
     *
     * @param uri
     *            The uri of the user
     *
     * @throws KandyIllegalArgumentException when the uri is null or does not contain @
     */
    public KandyRecord(String uri) throws KandyIllegalArgumentException {
        this(uri, KandyRecordType.CONTACT);
    }

    /**
     * Declare a record for a KPHONE user
     *
     * @param uri
     *            The uri of the user
     * @param type
     *            type of the record
     * @throws KandyIllegalArgumentException when the uri is null or does not contain @
     */
    public KandyRecord(String uri, KandyRecordType type) throws KandyIllegalArgumentException {
        // The type is not checked; null is stored as given.
        if (uri != null) {
            if (uri.contains("@")) {
                this.uri = uri;
                // Splits at the first "@": "a@b@c" gives userName "a" and domain "b@c". "a@" is
                // accepted with an empty domain, although the two-argument constructor rejects an
                // empty domain.
                int index = uri.indexOf("@");
                this.userName = uri.substring(0, index);
                this.domain = uri.substring(index + 1);
                this.type = type;
            } else {
                throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
            }
        } else {
            throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
        }
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public KandyRecordType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "KandyRecord [uri=" + uri + " type=" + type + "]";
    }

    /**
     * Normalizes given user URI by adding the active domain in case there isn't, and nothing was done if the
     * URI is already in uri form
     *
     * @param userOrUri
     *            The given user/uri
     *
     * @return The normalized user uri with domain
     */
    public static String normalize(String userOrUri) {
        KandyLog.d(TAG, "normalize: uri: " + userOrUri);
        String updatedUri = userOrUri;

        // null comes back as null, and any input already containing "@" is returned as is.
        if (updatedUri != null) {
            if (!updatedUri.contains("@")) {
                String domain = Kandy.getSession().getKandyDomain().getName();
                // Without a domain name, the input is returned unchanged.
                if (domain != null) {
                    updatedUri = userOrUri + "@" + domain;
                    KandyLog.d(TAG, "normalized: uri: " + updatedUri);
                }
            }
        }

        return updatedUri;
    }

    @Override
    public boolean equals(Object other) {

        if (other == null) {
            return false;
        }

        // Exact class match, so an instance of a subclass never equals a plain KandyRecord.
        if (getClass() != other.getClass()) {
            return false;
        }

        // Perform the actual comparison:
        final KandyRecord otherRec = (KandyRecord) other;
        // Equality uses only the uri and the type. ("user", "host") and "user@host" with the same
        // type are equal.
        if ((uri == null) ? (otherRec.uri != null) : !uri.equals(otherRec.uri)) {
            return false;
        }
        if (type != otherRec.type) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = (uri == null) ? 0 : uri.hashCode();
        result = 31 * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

}
