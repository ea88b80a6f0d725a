/*
 * Audio attachment contract that adds nothing, inheriting video, image and file getters.
 */
package com.ixroto.kandy.api.services.chats;

public interface IKandyAudioItem extends IKandyVideoItem {
}
