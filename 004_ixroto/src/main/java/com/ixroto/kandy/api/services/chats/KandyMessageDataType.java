package com.ixroto.kandy.api.services.chats;

/**
 * Payload kinds; KandyMessage maps JSON contentType to these names in any letter case.
 */
public enum KandyMessageDataType {

    UNKNOWN,
    TEXT,
    IMAGE,
    VIDEO,
    AUDIO,
    LOCATION,
    FILE,
    CONTACT,
}
