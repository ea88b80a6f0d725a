/*
 * Wraps a file in a multipart/form-data HTTP entity and writes it to a caller-supplied output
 * stream. The caller reads getContentType and getContentLength for the request headers, then calls
 * writeTo. Each write adds its byte count to a fresh TransferProgress and notifies the listener
 * when the whole percentage changes. The writing thread's interrupt flag is checked before every
 * chunk, so interrupting that thread aborts the body mid-stream.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.utils.KandyTransferDataCanceledException;
import com.ixroto.kandy.chat.transfer.TransferProgress;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Upload body: a multipart/form-data entity with the file as its one part. Writing it reports the
 * progress to the upload listener; an interrupted thread stops the upload.
 */
public final class RequestBody {
    private final HttpEntity entity;
    private final KandyUploadProgressListener listener;

    public RequestBody(File file, KandyUploadProgressListener listener) {
        // The single part carries the form field name "file" and the file's contents.
        this.entity = MultipartEntityBuilder.create().addBinaryBody("file", file).build();
        this.listener = listener;
    }

    public Header getContentType() {
        return entity.getContentType();
    }

    public long getContentLength() {
        return entity.getContentLength();
    }

    public void writeTo(OutputStream out) throws IOException {
        // A new progress object is made on each call, so a repeated writeTo starts counting from
        // zero.
        final TransferProgress progress = new TransferProgress();
        progress.setByteExpected(getContentLength());
        entity.writeTo(new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Checked before the chunk is written, so a cancelled upload never sends the chunk
                // it was handed.
                if (Thread.currentThread().isInterrupted()) {
                    throw new KandyTransferDataCanceledException();
                }
                // Writes the whole chunk to the wrapped stream in one call, not byte by byte as
                // FilterOutputStream's default would; only this array form is counted and checked.
                out.write(b, off, len);
                progress.setByteTransfer(progress.getByteTransfer() + len);
                // Integer percent of the expected length; for example, 500 of 2000 bytes gives 25.
                // Math.max(1, ...) keeps a zero length from dividing by zero.
                int percent = (int) (progress.getByteTransfer() * 100 / Math.max(1, progress.getByteExpected()));
                // Only a change in the whole percent reaches the listener, so a large file gives
                // at most about a hundred callbacks rather than one per chunk. A null listener
                // just skips reporting.
                if (listener != null && percent != progress.getProgress()) {
                    progress.setState(KandyTransferState.IN_PROGRESS);
                    progress.setProgress(percent);
                    listener.onProgressUpdate(progress);
                }
            }
        });
    }
}
