/*
 * Callbacks a vCard parser can fire while reading a card: begin and end markers for the card and
 * photo, and one call per field value.
 */
package com.ixroto.kandy.util.vcard;

import java.util.List;

public interface VCardHandler {
    void onBegin();
    void onEnd();

    void onFormattedName(String name);
    void onBeginPhoto();
    void onEndPhoto();
    void onBeginAddress();
    void onEmail(String email);
    void onTelephone(String phoneNumberWithCountryCode);
    void onNote(String note);

    void onBirthday(String value);

    void onCategories(List<String> categories);

}
