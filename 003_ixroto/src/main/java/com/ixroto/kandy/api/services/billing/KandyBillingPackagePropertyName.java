/*
 * Lists the billable services a package quota can cover, each with a fixed human-readable label.
 */
package com.ixroto.kandy.api.services.billing;

public enum KandyBillingPackagePropertyName {
    TEXT_MESSAGE("Text message"),
    CONTACT_MESSAGE("Contact message"),
    FILE_MESSAGE("File message"),
    LOCATION_MESSAGE("Location message"),
    IMAGE_MESSAGE("Picture message"),
    AUDIO_MESSAGE("Audio message"),
    OUTGOING_SMS("Outgoing SMS"),
    IP_TO_PSTN("IP to PSTN"),
    IP_TO_IP_VOICE_CALL("IP to IP voice call");

    private String propertyName;

    KandyBillingPackagePropertyName(String name) {
        this.propertyName = name;
    }

    /**
     * Returns the label passed to the constructor, such as "Picture message" for IMAGE_MESSAGE,
     * not the constant's name().
     */
    public String getPropertyName() {
        return propertyName;
    }
}
