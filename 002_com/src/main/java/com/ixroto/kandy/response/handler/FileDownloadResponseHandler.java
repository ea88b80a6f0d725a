/*
 * Streams a response body into a caller-supplied file in 1024-byte chunks and reports progress
 * through one reused TransferProgress. Each path ends in a single onRequestSucceded or
 * onRequestFailed on the same KandyResponseProgressListener. Only parseStream is usable, since
 * parseResponse2 throws. If the reading thread is interrupted, or an I/O error occurs, the
 * download stops and the partial file is deleted.
 */
package com.ixroto.kandy.response.handler;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.TransferProgress;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public final class FileDownloadResponseHandler extends ResponseHandler {
    private File					file				= null;
    /**
     * The same object is mutated and passed on every update, so listeners see later changes to it.
     */
    private TransferProgress progress;
    private KandyResponseProgressListener progressListener;

    public FileDownloadResponseHandler(KandyResponseProgressListener listener, File file) {
        super(listener);
        this.file = file;
        progressListener = listener;
        progress = new TransferProgress();
    }

    @Override
    public final void parseResponse2(JSONObject response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void parseStream(InputStream inputStream, long contentLength) {
        Uri uri = null;
        progress.setByteExpected(contentLength);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            byte data[] = new byte[1024];

            int count;
            // total is a float so the division keeps its fraction: with contentLength 4096, after
            // two full chunks total is 2048, and 2048 / 4096 * 100 gives 50.
            float total = 0;
            int percent = -1;
            int prevPercent = -1;
            while ((count = inputStream.read(data)) > 0) {
                // Interruption is checked once per chunk, after a read returns data, so a cancel
                // takes effect only when the next chunk arrives.
                if (Thread.currentThread().isInterrupted()) {
                    KandyLog.d("KandyFileResponseHandler", "parseResponse:read: interrupted download thread was interrupted ");
                    inputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    progress.setState(KandyTransferState.CANCELED);
                    progressListener.onProgressUpdate(progress);
                    // deleting the file created since download was canceled
                    String fileDeleteMessage = file.delete() ? "File deleted successfully" : "Failed to delete the file";
                    progressListener.onRequestFailed(70001, "Download canceled " + fileDeleteMessage);
                    return;
                }
                total += count;
                fileOutputStream.write(data, 0, count);
                percent = (int) (total / contentLength * 100);

                // Updates fire only when the whole-number percent changes, so a 1 MB file gives
                // about 100 callbacks instead of one per chunk.
                if (prevPercent != percent) {
                    prevPercent = percent;

                    progress.setState(KandyTransferState.IN_PROGRESS);
                    progress.setByteTransfer((long) total);
                    progress.setProgress(percent);
                    progressListener.onProgressUpdate(progress);
                }
            }
            inputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();

            uri = Uri.fromFile(file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            closeQuietly(inputStream);
            progressListener.onRequestFailed(10000, e.getMessage());
            return;

        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
            file.delete();
            progressListener.onRequestFailed(10001, e.getMessage());
            return;

        }
        progressListener.onRequestSucceded(uri);
    }

    /**
     * Exceptions from close are swallowed so they cannot replace the error already being reported.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
