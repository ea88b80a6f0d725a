/*
 * Multipart form that keeps the caller's list of parts and writes each part's header fields, in
 * iteration order, encoded as UTF-8 whatever charset was passed to the constructor.
 */
package org.apache.http.entity.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

/**
 * Multipart form that writes part header fields in UTF-8.
 */
class c extends AbstractMultipartForm {

    private final List<FormBodyPart> bodyParts;

    public c(
            final String subType,
            final Charset charSet,
            final String boundary,
            final List<FormBodyPart> bodyParts) {
        super(charSet, boundary);
        // Stored by reference, so later changes the caller makes to the list appear in
        // getBodyParts.
        this.bodyParts = bodyParts;
    }

    @Override
    public List<FormBodyPart> getBodyParts() {
        return this.bodyParts;
    }

    @Override
    protected void formatMultipartHeader(
            final FormBodyPart part,
            final OutputStream out) throws IOException {
        for (final Iterator<?> it = part.getHeader().iterator(); it.hasNext();) {
            final MinimalField field = (MinimalField) it.next();
            // The explicit UTF-8 charset is what sets this form apart from one using the
            // two-argument writeField.
            writeField(field, MIME.UTF8_CHARSET, out);
        }

    }

}
