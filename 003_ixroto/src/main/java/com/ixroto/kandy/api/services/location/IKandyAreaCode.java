package com.ixroto.kandy.api.services.location;

/**
 * Object responsible for delivering short and long location info about the user
 *
 */
public interface IKandyAreaCode {

    /**
     * Return the country code.
     *
     * @return the country code
     */
    public String getCountryCode();

    /**
     * Return the short country name.
     *
     * @return the short country name
     */
    public String getCountryNameShort();

    /**
     * Get long country name.
     *
     * @return the long country name
     */
    public String getCountryNameLong();
}
