/*
 * Text payload; declares nothing beyond the IKandyMessageData type and message getters.
 */
package com.ixroto.kandy.api.services.chats;

public interface IKandyText extends IKandyMessageData {
}
