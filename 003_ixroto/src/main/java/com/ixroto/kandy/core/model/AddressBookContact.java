/*
 * Models one address-book contact and converts it to and from the server's JSON contact form. The
 * phone list, email list and extra-data map are created on first add, so their getters return null
 * until something is added. initFromJson reads the id, name, phone and email lists, the
 * data_by_type map and a server identifier, each in its own try block, so a missing or malformed
 * part is logged and skipped without losing the rest. toJson writes the same keys but nests them
 * under a "contact" key. parseServerIdentifier produces the server_identifier object both for the
 * contact and for each phone or email record.
 */
package com.ixroto.kandy.core.model;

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

public class AddressBookContact implements IKandyContact, JsonSerializable {

    private static final String TAG = AddressBookContact.class.getSimpleName();

    private String mId;
    private String mDisplayName;
    /**
     * Null until addNumber runs, so callers of getNumbers must handle null rather than an empty
     * list; mEmails behaves the same way.
     */
    private List<KandyPhoneContactRecord> mNumbers;
    private List<KandyEmailContactRecord> mEmails;
    /**
     * Free-form string pairs. initFromJson fills it from every key of data_by_type, and toJson
     * writes it back whole.
     */
    private HashMap<String, String> mData;
    private KandyUserProfileParams mUserProfileParams;

    /**
     * The contact's own server-side identity, separate from the per-record identifiers kept on
     * phone and email records.
     */
    private KandyRecord mServerIdentifier;


    public KandyRecord getServerIdentifier() {
        return mServerIdentifier;
    }

    public void setServerIdentifier(KandyRecord serverIdentifier) {
        mServerIdentifier = serverIdentifier;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes show up in toJson. Returns null when
     * no data was added.
     */
    public HashMap<String, String> getAllData() {
        return mData;
    }

    public String getData(String key) {
        // Returns null both for an unknown key and when no data exists yet.
        return mData != null ? mData.get(key) : null;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void addData(String key, String value) {
        if (mData == null) {
            mData = new HashMap<String, String>();
        }
        mData.put(key, value);
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public void addNumber(KandyPhoneContactRecord number) {
        if (mNumbers == null) {
            mNumbers = new ArrayList<KandyPhoneContactRecord>();
        }
        mNumbers.add(number);
    }

    public List<KandyPhoneContactRecord> getNumbers() {
        return mNumbers;
    }

    public void addEmail(KandyEmailContactRecord email) {
        if (mEmails == null) {
            mEmails = new ArrayList<KandyEmailContactRecord>();
        }
        mEmails.add(email);
    }

    public List<KandyEmailContactRecord> getEmails() {
        return mEmails;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public KandyUserProfileParams getUserProfile() {
        return mUserProfileParams;
    }

    @Override
    public void setUserProfileParams(KandyUserProfileParams profileParams) {
        mUserProfileParams = profileParams;
    }

    /**
     * Null lists and map print as empty strings, so a contact with only a name yields the name
     * followed by three spaces; a null name prints as "null".
     */
    public String toString() {
        return mDisplayName + " " +
                (mNumbers != null ? mNumbers : "") + " " +
                (mEmails != null ? mEmails : "") + " " +
                (mData != null ? mData : "");
    }

    @Override
    public void initFromJson(JSONObject kandyContactJSONObject) {

        // Each top-level key is read in its own try block, so a missing contact_id, for example,
        // is logged while the rest of the contact still loads. Existing fields are overwritten
        // only by keys that are present.
        try{
            setId(kandyContactJSONObject.getString("contact_id"));
        }catch (JSONException e){
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }
        try{
            setDisplayName(kandyContactJSONObject.getString("display_name"));
        }catch (JSONException e){
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }
        try {
            JSONArray addressesArray = kandyContactJSONObject.getJSONArray("addresses_list");
            if ((addressesArray != null) && (addressesArray.length() > 0)) {
                // Currently not using
            }
        }catch (JSONException e){
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }
        try {
            JSONArray numbersArray =  kandyContactJSONObject.getJSONArray("phones_list");
            if ( (numbersArray != null) && (numbersArray.length() > 0) ) {
                // Each entry needs both value and value_descriptor. An entry lacking either is
                // logged and skipped, while the other entries are still added.
                for (int i = 0; i < numbersArray.length(); i++) {
                    try {
                        JSONObject numberObject = numbersArray.getJSONObject(i);
                        String number = numberObject.getString("value");
                        String typeStr = numberObject.getString("value_descriptor");

                        KandyContactRecordType type = KandyContactRecordType.fromString(typeStr);

                        KandyPhoneContactRecord contactRecord = new KandyPhoneContactRecord(number, type);

                        // The record's own server identifier is optional. If reading it throws,
                        // the failure is logged and the record is still added without one.
                        try{
                            KandyRecord serverIdentifier = getServerIdentifier(numberObject);
                            if (serverIdentifier != null ){
                                contactRecord.setServerIdentifier(serverIdentifier);
                            }
                        } catch (JSONException e){
                            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
                        } catch (KandyIllegalArgumentException e){
                            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
                        }

                        addNumber(contactRecord);
                    } catch (JSONException e) {
                        KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
                    }
                }
            }
        }catch (JSONException e){
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }


        try {
            JSONArray emailsArray =  kandyContactJSONObject.getJSONArray("mails_list");
            if ( (emailsArray != null) && (emailsArray.length() > 0) ) {
                for (int i = 0; i < emailsArray.length(); i++) {
                    try {
                        JSONObject emailObject = emailsArray.getJSONObject(i);
                        String email = emailObject.getString("value");
                        String typeStr = emailObject.getString("value_descriptor");

                        KandyContactRecordType type = KandyContactRecordType.fromString(typeStr);
                        KandyEmailContactRecord contactRecord = new KandyEmailContactRecord(email, type);
                        try{
                            // A missing server_identifier object makes getJSONObject throw, which
                            // is caught just below, so the email is still added without an
                            // identifier.
                            contactRecord.setServerIdentifier(getServerIdentifier(emailObject));
                        } catch (JSONException e){
                            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
                        } catch (KandyIllegalArgumentException e){
                            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
                        }

                        addEmail(contactRecord);
                    } catch (JSONException e) {
                        KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
                    }
                }
            }
        }catch (JSONException e){
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }


        String firstName = null;
        String lastName = null;

        try {
            JSONObject dataByType = kandyContactJSONObject.getJSONObject("data_by_type");
            // Every key is copied into mData as a string. first_name and last_name are also kept
            // to build a display name.
            Iterator<String> keys = dataByType.keys();
            while( keys.hasNext() ){
                String key = (String)keys.next();
                try {
                    String value = dataByType.getString(key);
                    addData(key, value);
                    if(key.equals("first_name")){
                        firstName = value;
                    }
                    if(key.equals("last_name")){
                        lastName = value;
                    }
                } catch (JSONException e) {
                    KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
                }
            }

            // Building Display name
            String displayName = null;
            // A name built from first_name and last_name replaces any display_name read earlier.
            // For example, "Jo" and "Smith" give "Jo Smith", only "Smith" gives "Smith", and
            // neither leaves display_name as it was read.
            if (firstName != null) {
                displayName = firstName;
            }

            if (lastName != null) {
                if (displayName != null) {
                    displayName += " " + lastName;
                } else {
                    displayName = lastName;
                }
            }
            if (displayName != null) {
                mDisplayName = displayName;
            }

        }catch (JSONException e){
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }

        try {
            // Read last, from the top-level object. A contact without server_identifier is logged
            // and keeps its previous identifier.
            mServerIdentifier = getServerIdentifier(kandyContactJSONObject);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }
    }

    /**
     * Builds a KandyRecord from the object's server_identifier child, using domain_name, user_id
     * and an integer record_type mapped through KandyRecordType.fromInt. Any missing field throws
     * JSONException to the caller, and every caller catches and logs it.
     */
    private KandyRecord getServerIdentifier(JSONObject object) throws JSONException, KandyIllegalArgumentException {
        JSONObject serverIdentifier = object.getJSONObject("server_identifier");
        if (serverIdentifier != null) {
            String domain = serverIdentifier.getString("domain_name");
            String name = serverIdentifier.getString("user_id");
            int recordType = serverIdentifier.getInt("record_type");
            KandyRecordType kandyRecordType = KandyRecordType.fromInt(recordType);
            return new KandyRecord(name, domain, kandyRecordType);
        }
        return null;
    }

    @Override
    public JSONObject toJson() {

        // kandyContact collects the fields, and rootContact wraps them under "contact" and is what
        // gets returned. This output is therefore not the flat shape that initFromJson reads.
        JSONObject kandyContact = new JSONObject();
        JSONObject rootContact = new JSONObject();

        try{
            // With org.json, putting a null value removes the key, so a contact without an id or
            // name simply lacks that key.
            kandyContact.put("contact_id", mId);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }
        try{
            kandyContact.put("display_name", mDisplayName);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }

        if ((mData != null) && (!mData.isEmpty())) {
            // Builds data_by_type from the map's entries at this moment; a null or empty map
            // writes no key.
            JSONObject jsonObject = new JSONObject(mData);
            if (jsonObject != null) {
                try{
                    kandyContact.put("data_by_type", jsonObject);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }
            }
        }

        if (mServerIdentifier != null) {
            parseServerIdentifier(kandyContact, mServerIdentifier);
        }

        // Lists are written only when non-empty, so an empty list and a null list both produce no
        // key.
        if ((mEmails != null) && (!mEmails.isEmpty()) ){
            JSONArray emails = new JSONArray();
            for (int i = 0; i < mEmails.size(); i ++) {
                KandyEmailContactRecord emailRecord = mEmails.get(i);

                // Each record becomes value, value_descriptor (the type's toString) and, when
                // present, server_identifier. If a put throws, the partly filled object is still
                // appended.
                JSONObject jsonObject = new JSONObject();
                try{
                    jsonObject.put("value", emailRecord.getAddress());
                    jsonObject.put("value_descriptor", emailRecord.getType().toString());

                    if (emailRecord.getServerIdentifier() != null) {
                        parseServerIdentifier(jsonObject, emailRecord.getServerIdentifier());
                    }
                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }

                emails.put(jsonObject);
            }
            if (emails != null) {
                try{
                    kandyContact.put("mails_list", emails);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }
            }
        }

        if ((mNumbers != null) && (!mNumbers.isEmpty()) ) {
            JSONArray numbers = new JSONArray();
            for (int i = 0; i < mNumbers.size(); i ++) {
                KandyPhoneContactRecord phoneRecord = mNumbers.get(i);

                JSONObject jsonObject = new JSONObject();
                try{
                    jsonObject.put("value", phoneRecord.getNumber());
                    jsonObject.put("value_descriptor", phoneRecord.getType().toString());

                    if (phoneRecord.getServerIdentifier() != null) {
                        parseServerIdentifier(jsonObject, phoneRecord.getServerIdentifier());
                    }

                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }

                numbers.put(jsonObject);
            }
            if (numbers != null) {
                try{
                    kandyContact.put("phones_list", numbers);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }
            }
        }

        try {
            rootContact.put("contact", kandyContact);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }

        KandyLog.d(TAG, "conversion to JSON: " + kandyContact);

        return rootContact;
    }

    /**
     * Writes the identifier fields into a new child object and attaches it under server_identifier
     * on the given object. full_user_id joins user and domain with "@", so user u and domain d
     * give "u@d". record_association_type is always written as 1.
     */
    private void parseServerIdentifier(JSONObject kandyContactJSONObject, KandyRecord serverIdentifier) {
        JSONObject serverIdentifierJsonObject = new JSONObject();
        try {
            String domainName = serverIdentifier.getDomain();
            serverIdentifierJsonObject.put("domain_name", domainName);
            String userName = serverIdentifier.getUserName();
            serverIdentifierJsonObject.put("user_id", userName);
            serverIdentifierJsonObject.put("record_type", KandyRecordType.toInt(serverIdentifier.getType()));
            serverIdentifierJsonObject.put("record_association_type", 1);
            serverIdentifierJsonObject.put("full_user_id", userName + "@" + domainName);
            kandyContactJSONObject.put("server_identifier", serverIdentifierJsonObject);

        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }
    }
}
