/*
 * Removes only the first leading plus, so "++12" becomes "+12"; null or plus-free input comes back
 * unchanged.
 */
package com.ixroto.kandy.call.impl;

public class PhoneNumberUtils {
    protected static final String logTag = PhoneNumberUtils.class.getSimpleName();

    public static String stripLeadingPlus(String number) {
        String result = number;
        if (number != null && number.startsWith("+"))
            result = number.substring(1);
        return result;
    }
}
