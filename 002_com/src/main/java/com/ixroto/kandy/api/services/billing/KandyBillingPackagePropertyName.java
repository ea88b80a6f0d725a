/*
 * Enumerates the kinds of billable usage in a billing package, each carrying a fixed
 * human-readable label that both getPropertyName and toString return.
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
    IP_TO_IP_VOICE_CALL("IP to IP voice call"),
    INCOMING_SMS("Incoming SMS");

    private String propertyName;

    private KandyBillingPackagePropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public final String getPropertyName() {
        return this.propertyName;
    }

    /**
     * Returns the label rather than the constant name, so logging or string concatenation shows
     * "IP to PSTN" instead of IP_TO_PSTN.
     */
    @Override
    public final String toString() {
        return propertyName.toString();
    }
}
