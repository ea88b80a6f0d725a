package com.ixroto.kandy.api.services.chats;

/**
 * Root of every chat payload type. KandyMessage casts implementations to
 * com.ixroto.kandy.c.b.d.b.a.c.
 */
public interface IKandyMessageData {

    /**
     * Returns message data content type
     *
     * @return message data content type
     */
    KandyMessageDataType getMediaType();

    /**
     * Returns short message describing attached content
     *
     * @return short message describing attached content
     */
    String getMessage();
}
