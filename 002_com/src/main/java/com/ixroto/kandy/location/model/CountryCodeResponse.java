package com.ixroto.kandy.location.model;

import com.ixroto.kandy.api.services.location.IKandyAreaCode;

/**
 * The model for the {@link IKandyAreaCode}
 */
public final class CountryCodeResponse implements IKandyAreaCode {

    // country code
    private String countryCode;
    
    // short country name
    private String countryNameShort;
    
    // long country name
    private String countryNameLong;

    /**
     * Instantiates a new Country code response.
     *
     * @param countryCode the country code
     * @param countryNameShort the country name short
     * @param countryNameLong the country name long
     */
    public CountryCodeResponse(final String countryCode, final String countryNameShort, final String countryNameLong) {
        super();
        // Values are kept exactly as passed, null included, and never change afterwards because
        // the class has no setters.
        this.countryCode = countryCode;
        this.countryNameShort = countryNameShort;
        this.countryNameLong = countryNameLong;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getCountryNameShort() {
        return countryNameShort;
    }

    @Override
    public String getCountryNameLong() {
        return countryNameLong;
    }

    @Override
    public String toString() {
        // A null field prints as the text null, since string concatenation converts it.
        return "CountryCodeResponse [countryCode=" + countryCode + ", countryNameShort=" + countryNameShort
                + ", countryNameLong=" + countryNameLong + "]";
    }
}
