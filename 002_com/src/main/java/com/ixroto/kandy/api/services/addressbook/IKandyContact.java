package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.profile.KandyUserProfileParams;

import java.util.HashMap;
import java.util.List;

/**
 * The contact object stores all the information related to a single contact
 *
 */
public interface IKandyContact {

    /**
     * The contact's identifier on the server. Each phone or email record can also carry its own
     * KandyRecord through KandyContactRecord. The Data.PredifinedType strings below are the keys
     * used by getData, addData and getAllData. Changing a value stops earlier stored data from
     * being found under it. KANDY_CONTACT_COMPANY_KEY ("company") and ORGANIZATION_COMPANY
     * ("organization_company") are different keys.
     */
    KandyRecord getServerIdentifier();

    /**
     * Replaces the server identifier.
     */
    void setServerIdentifier(KandyRecord record);
    /**
     * Get all the data stored in the contact object as key-value pairs
     *
     * @return all contact attributes (data)
     */
    HashMap<String, String> getAllData();

    /**
     * Gets the contact record's data
     *
     * @param key the requested data key
     *
     * @return the data that its key was provided
     */
    String getData(String key);

    /**
     * Adds a data to the contact record
     *
     * @param key the data key
     *
     * @param data the data
     */
    void addData(String key, String data);

    /**
     * Gets the contact's display name.
     *
     * @return display name
     */
    String getDisplayName();

    /**
     * Sets the contact's display name.
     */
    void setDisplayName(String displayName);

    /**
     * Adds a phone number with its associated type
     *
     * @param number the phone number with the associated type
     */
    void addNumber(KandyPhoneContactRecord number);

    /**
     * Gets the phone numbers list with their associated types of the contact
     *
     * @return list of phone numbers and their associated types
     */
    List<KandyPhoneContactRecord> getNumbers();

    /**
     * Adds a email address with its associated type
     *
     * @param email the email address with its associated type
     */
    void addEmail(KandyEmailContactRecord email);

    /**
     * Gets the email addresses list with their associated types of the contact
     *
     * @return list of email addresses and their associated types
     */
    List<KandyEmailContactRecord> getEmails();

    /**
     * Profile parameters attached to the contact.
     */
    KandyUserProfileParams getUserProfile();

    /**
     * The getter and setter names differ (getUserProfile and setUserProfileParams), so
     * implementers must provide both exactly as named.
     */
    void setUserProfileParams(KandyUserProfileParams profileParams);

    /**
     * Contains a set of data keys that can be included in the contact record
     */
    class Data
    {
        /**
         * A set of predefined data keys
         */
        public interface PredifinedType
        {
            /** key name to store/retrieve user's first name*/
            static final String KANDY_CONTACT_FIRST_NAME_KEY         = "first_name";
            /** key name to store/retrieve user's middle name*/
            static final String KANDY_CONTACT_MIDDLE_NAME_KEY        = "middle_name";
            /** key name to store/retrieve user's last name*/
            static final String KANDY_CONTACT_LAST_NAME_KEY          = "last_name";
            /** key name to store/retrieve user's company*/
            static final String KANDY_CONTACT_COMPANY_KEY            = "company";
            /** key name to store/retrieve user's photo*/
            static final String KANDY_CONTACT_PHOTO_KEY              = "photo";
            /** key name to store/retrieve user's thumbnail photo*/
            static final String KANDY_CONTACT_THUMBNAIL_KEY          = "thumbnail";
            /** key name to store/retrieve user's record ID*/
            static final String KANDY_CONTACT_RECORD_ID_KEY          = "record_id";
            /** key name to store/retrieve user's creation date*/
            static final String KANDY_CONTACT_CREATION_DATE_KEY      = "creation_date";
            /** key name to store/retrieve user's modification date*/
            static final String KANDY_CONTACT_MODIFICATION_DATE_KEY  = "modification_date";
            /** key name to store/retrieve user's note*/
            static final String KANDY_CONTACT_NOTE_KEY               = "note";
            /** key name to store/retrieve user's associated DID*/
            static final String KANDY_CONTACT_ASSOCIATED_DID         = "associated_did";
            /** key name to store/retrieve user's domain name*/
            static final String KANDY_CONTACT_DOMAIN_NAME            = "domain_name";
            /** key name to store/retrieve user's company */
            static final String ORGANIZATION_COMPANY                 = "organization_company";
            /** key name to store/retrieve user's title */
            static final String ORGANIZATION_TITLE                   = "organization_title";
            /** key name to store/retrieve user's department */
            static final String ORGANIZATION_DEPARTMENT              = "organization_department";
            /** key name to store/retrieve user's job description */
            static final String ORGANIZATION_JOB_DESCRIPTION         = "organization_job_description";
        }
    }
}
