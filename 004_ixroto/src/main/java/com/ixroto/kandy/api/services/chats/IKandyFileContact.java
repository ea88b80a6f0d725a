/*
 * File payload that also carries a contact name through getName.
 */
package com.ixroto.kandy.api.services.chats;

public interface IKandyFileContact extends IKandyFile {

    String getName();
}
