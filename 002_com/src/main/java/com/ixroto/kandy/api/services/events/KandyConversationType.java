/*
 * Maps conversation kinds to their wire strings and back. fromString compares case-insensitively,
 * so "GROUP_CHAT" gives GROUP, while unknown or null text returns null.
 */
package com.ixroto.kandy.api.services.events;

public enum KandyConversationType {

    GROUP("group_chat"), SINGLE("single_chat");

    private final String type;

    private KandyConversationType(String s) {
        type = s;
    }

    @Override
    public final String toString() {
        return type.toString();
    }

    public static KandyConversationType fromString(String text) {
        KandyConversationType type;

        for (int i = 0; i < KandyConversationType.values().length; i++) {
            if (KandyConversationType.values()[i].type.equalsIgnoreCase(text)) {
                type = KandyConversationType.values()[i];
                return type;
            }
        }

        return null;
    }
}
