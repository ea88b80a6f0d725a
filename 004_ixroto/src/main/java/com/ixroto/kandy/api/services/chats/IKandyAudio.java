/*
 * Audio payload type; adds nothing, inheriting every IKandyVideo and IKandyImage getter.
 */
package com.ixroto.kandy.api.services.chats;

public interface IKandyAudio extends IKandyVideo {
}
