package com.ixroto.kandy.api.services.billing;

/**
 * This enum will hold the property names
 * <p>
 */

public enum KandyBillingPackagePropertyName {

    /**
     * To check the price for Sending Text message
     *
     */
    TEXT_MESSAGE("Text message"),

    /**
     * To check the price for Sending Contact message
     *
     */
    CONTACT_MESSAGE("Contact message"),

    /**
     * To check the price for Sending File message
     *
     */
    FILE_MESSAGE("File message"),

    /**
     * To check the price for Sending Location message
     *
     */
    LOCATION_MESSAGE("Location message"),

    /**
     * To check the price for Sending Image message
     *
     */
    IMAGE_MESSAGE("Picture message"),

    /**
     * To check the price for Sending Audio message
     *
     */
    AUDIO_MESSAGE("Audio message"),

    /**
     * To check the price for Sending Outgoing SMS message
     *
     */
    OUTGOING_SMS("Outgoing SMS"),

    /**
     * To check the price for Sending IP to PSTN message
     *
     */
    IP_TO_PSTN("IP to PSTN"),

    /**
     * To check the price for Sending IP to IP message
     *
     */
    IP_TO_IP_VOICE_CALL("IP to IP voice call"),

    /**
     * To check the price for Sending Incoming SMS message
     *
     */
    INCOMING_SMS("Incoming SMS");

    /**
     * Display label, which can differ from the constant name: IMAGE_MESSAGE carries "Picture
     * message".
     */
    private String propertyName;

    private KandyBillingPackagePropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Returns the label rather than the constant name, so valueOf cannot parse this output back.
     * No lookup from label to constant exists in this enum. Use name() for round trips.
     */
    public String toString() {
        return propertyName.toString();
    }
}
