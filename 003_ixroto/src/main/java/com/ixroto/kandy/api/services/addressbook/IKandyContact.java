package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.HashMap;
import java.util.List;

/**
 * Provides the API to get information of the contact.
 */
public interface IKandyContact {
    
    /*
     * Get the kandy calling identifier.
     * @return Return KandyRecord instance.
     */
    KandyRecord getServerIdentifier();

    /**
     * Set the kandy calling identifier.
     *
     * @param identifier the kandy calling identifier.
     */
    void setServerIdentifier(KandyRecord identifier);

    /**
     * Get all the contact data in as key-value pair (Map data type)
     *
     * @return - all the contact data as key-value pair.
     */
    HashMap<String, String> getAllData();

    /**
     * Get value of a customized data item of the contact.
     *
     * @param key - the specific customized data Key.
     * @return - the specific customized data Value.
     */
    String getData(String key);

    /**
     * Add data item for the specified contact.
     *
     * @param dataKey   - the specific data item Key.
     * @param dataValue - the specific data item Value.
     */
    void addData(String dataKey, String dataValue);

    /**
     * Get contact display name.
     *
     * @return - the display name.
     */
    String getDisplayName();

    /*
     * Set contact's display name.
     *
     * @param displayName will be set.
     */
    void setDisplayName(String displayName);
    
    /*
     * Add phone number to the specified contact.
     *
     * @param phone - phone the contact phone number.
     */
    void addNumber(KandyPhoneContactRecord phone);

    /**
     * Get all of the contact phone numbers.
     *
     * @return - all of the contact phone numbers.
     */
    List<KandyPhoneContactRecord> getNumbers();

    /**
     * Add new e-mail address to the specified contact.
     *
     * @param email - the contact e-mail address.
     */
    void addEmail(KandyEmailContactRecord email);

    /**
     * Get all contact's e-mail addresses.
     *
     * @return all contact's e-mail addresses.
     */
    List<KandyEmailContactRecord> getEmails();
    
    /*
     * Set contact's unique identifier.
     *
     * @param id - contact's unique identifier.
     */
    void setId(String id);
    
    /**
     * Get contact's unique identifier.
     *
     * @return The contact's unique identifier or null.
     */
    String getId();

    /**
     * Holds a predefined set of keys to use with the
     * IKandyContact interface.
     */
    class Data {
        /**
         * The predefined keys which might appear in a IKandyContact object
         *
         */
        public interface PredifinedType {
            /**
             * The Contact First NameKey.
             */
            static final String KANDY_CONTACT_FIRST_NAME_KEY = "first_name";

            /**
             * The Contact Middle Name Key.
             */
            static final String KANDY_CONTACT_MIDDLE_NAME_KEY = "middle_name";

            /**
             * The Contact Last NameKey.
             */
            static final String KANDY_CONTACT_LAST_NAME_KEY = "last_name";

            /**
             * The Contact CompanyKey.
             */
            static final String KANDY_CONTACT_COMPANY_KEY = "company";

            /**
             * The Contact PhotoKey.
             */
            static final String KANDY_CONTACT_PHOTO_KEY = "photo";

            /**
             * The Contact ThumbnailKey.
             */
            static final String KANDY_CONTACT_THUMBNAIL_KEY = "thumbnail";

            /**
             * The Contact Record IdKey.
             */
            static final String KANDY_CONTACT_RECORD_ID_KEY = "record_id";

            /**
             * The Contact Creation DateKey.
             */
            static final String KANDY_CONTACT_CREATION_DATE_KEY = "creation_date";

            /**
             * The Contact Modification DateKey.
             */
            static final String KANDY_CONTACT_MODIFICATION_DATE_KEY = "modification_date";

            /**
             * The Contact NoteKey.
             */
            static final String KANDY_CONTACT_NOTE_KEY = "note";

            /**
             * The predefined Associated DID key
             */
            static final String KANDY_CONTACT_ASSOCIATED_DID = "associated_did";

            /**
             * The predefined Original Domain Name key
             */
            static final String KANDY_CONTACT_DOMAIN_NAME = "domain_name";

            /**
             * The predefined company key
             */
            static final String ORGANIZATION_COMPANY = "organization_company";

            /**
             * The predifined title key
             */
            static final String ORGANIZATION_TITLE = "organization_title";

            /**
             * The predifined department key
             */
            static final String ORGANIZATION_DEPARTMENT = "organization_department";

            /**
             * The predifined job description key
             */
            static final String ORGANIZATION_JOB_DESCRIPTION = "organization_job_description";

        }
    }
}
