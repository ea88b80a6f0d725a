/*
 * Image payload extended with a duration; IKandyAudio builds on it.
 */
package com.ixroto.kandy.api.services.chats;

public interface IKandyVideo extends IKandyImage {
    long getDuration();
}
