package com.ixroto.kandy.api.services.addressbook;

/**
 * This class provide filter type for phone contacts.
 */
public enum KandyDeviceContactsFilter {

    /** Filter that means to include all the contacts. */
    ALL,

    /**
     * Filter that means to include all the contacts that are marked as in "favorite".
     */
    IS_FAVORITE,

    /**
     * Filter that means to include all the contacts that has at list one valid phone
     * number.
     */
    HAS_PHONE_NUMBER,

    /**
     * Filter that means to include all the contacts that has at list one valid e-mail
     * address.
     */
    HAS_EMAIL_ADDRESS
}
