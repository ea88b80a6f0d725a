package com.ixroto.kandy.api.services.addressbook;

/**
 * Kandy Directory filters
 */
public enum KandyDomainContactFilter {
    /**
     * Filter that include all the domain's contacts.
     */
    ALL,

    /**
     * Filter which providing the option to filter domain's contacts by a needed string, and filter by fist and last name of contact
     */
    FIRST_AND_LAST_NAME,

    /**
     * Filter which providing the option to filter domain's contacts by a needed string, and filter by user id of contact
     */
    USER_ID,

    /**
     * Filter which providing the option to filter domain's contacts by a needed string, and filter by phone of contact
     */
    PHONE
}
