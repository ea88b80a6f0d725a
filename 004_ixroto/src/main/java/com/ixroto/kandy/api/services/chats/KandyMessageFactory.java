/*
 * Static builders for outgoing payloads: each returns a new instance of an implementation class,
 * typed as an interface extending IKandyMessageData, the type KandyMessage's second constructor
 * takes. The Uri-based builders declare KandyIllegalArgumentException; text and location declare
 * none.
 */
package com.ixroto.kandy.api.services.chats;

import android.location.Location;
import android.net.Uri;

import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.c.b.d.b.a.b;
import com.ixroto.kandy.c.b.d.b.a.d;
import com.ixroto.kandy.c.b.d.b.a.e;
import com.ixroto.kandy.c.b.d.b.a.f;
import com.ixroto.kandy.c.b.d.b.a.g;
import com.ixroto.kandy.c.b.d.b.a.i;
import com.ixroto.kandy.c.b.d.b.a.j;

public class KandyMessageFactory {

    public static final IKandyText createText(String message) {
        return new i(message);
    }

    public static final IKandyFile createFile(String message, Uri fileUri)
            throws KandyIllegalArgumentException {
        // The message string goes first and the Uri second, the same order every Uri-based builder
        // uses.
        return new e(message, fileUri);
    }

    public static final IKandyImage createImage(String message, Uri imageUri)
            throws KandyIllegalArgumentException {
        return new f(message, imageUri);
    }

    public static final IKandyVideo createVideo(String message, Uri videoUri)
            throws KandyIllegalArgumentException {
        return new j(message, videoUri);
    }

    public static final IKandyAudio createAudio(String message, Uri audioUri)
            throws KandyIllegalArgumentException {
        return new b(message, audioUri);
    }

    public static final IKandyFileContact createContact(String message, String name, Uri fileUri)
            throws KandyIllegalArgumentException {
        // The contact name sits between the message text and the file URI.
        return new d(message, name, fileUri);
    }

    public static final IKandyLocation createLocation(String message, Location location) {
        return new g(message, location);
    }

}
