/*
 * File payload adding pixel dimensions, capture time and orientation.
 */
package com.ixroto.kandy.api.services.chats;

public interface IKandyImage extends IKandyFile {

    long getWidth();
    long getHeight();
    long getDateTaken();
    int getOrientation();
}
