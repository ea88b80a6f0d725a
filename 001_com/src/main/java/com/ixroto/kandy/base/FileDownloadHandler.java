/*
 * Streams a response body into the given file in 1024-byte chunks and reports progress and the
 * outcome to the progress listener. writeStream is the entry point, and parseResponse is rejected
 * because this handler only consumes raw streams. One TransferProgress object is created per
 * handler; each update changes it in place and passes that same object to onProgressUpdate. The
 * method ends in one of three ways: success with the file's Uri, cancellation when the thread is
 * interrupted, or failure on an I/O error. The last two delete the partial file.
 */
package com.ixroto.kandy.base;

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

public class FileDownloadHandler extends SimpleResponseHandler {

    private static final String TAG = FileDownloadHandler.class.getSimpleName();
    private KandyResponseProgressListener progressListener;
    private TransferProgress progress;

    private File file;

    public FileDownloadHandler(KandyResponseProgressListener listener, File file) {
        super(listener);
        this.file = file;
        this.progressListener = listener;

        progress = new TransferProgress();
    }

    @Override
    public void parseResponse(JSONObject result) {
        // JSON-body responses are not supported here; callers must deliver the body through
        // writeStream.
        throw new UnsupportedOperationException();
    }


    @Override
    public void writeStream(InputStream inputStream, long contentLength) {

        // Starting at -1 makes the first chunk trigger an update even when it computes 0%.
        int lastProgress = -1;

        Uri uri = null;

        progress.setByteExpected(contentLength);

        FileOutputStream outputStream = null;

        try {

            outputStream = new FileOutputStream(file);
            int read = 0;
            byte[] buffer = new byte[1024];
            // Kept as a float so the division below yields a fraction rather than truncating to 0
            // on every chunk before the last.
            float totalNumByteRead = 0;

            // The loop ends when read returns 0 or -1, so the stream is consumed until it is
            // exhausted.
            while ((read = inputStream.read(buffer)) > 0) {

                // Interruption is checked only once per chunk, after a read returns. Cancellation
                // closes both streams, publishes CANCELED progress, deletes the partial file and
                // reports failure 70001 with the deletion result appended.
                if (Thread.currentThread().isInterrupted()) {

                    KandyLog.d(TAG, "parseResponse:read: interrupted download thread was interrupted ");
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();

                    progress.setState(KandyTransferState.CANCELED);
                    progressListener.onProgressUpdate(progress);

                    final String fileDeletionResult;
                    if (file.delete()) {
                        fileDeletionResult = "File deleted successfully";
                    } else {
                        fileDeletionResult = "Failed to delete the file";
                    }

                    progressListener.onRequestFailed(70001,
                            "Download canceled " + fileDeletionResult);
                    return;
                }
                outputStream.write(buffer, 0, read);
                totalNumByteRead += read;

                // Percentage of contentLength received so far. For example, with contentLength
                // 4096, the first 1024-byte chunk gives (1024/4096)*100 = 25, and the second gives
                // 50.
                int temp = (int) ((totalNumByteRead / contentLength) * 100);

                if (lastProgress != temp) { // notify only when the percentage changes
                    lastProgress = temp;

                    progress.setState(KandyTransferState.IN_PROGRESS);
                    progress.setByteTransfer((long) totalNumByteRead);
                    progress.setProgress(lastProgress);

                    progressListener.onProgressUpdate(progress);
                }
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            // The Uri is built only after the output has been flushed and closed, so the file is
            // complete when success is reported.
            uri = Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            // Code 10000 marks a failure to open the output file. Unlike the IOException path,
            // this path does not delete the file.
            progressListener.onRequestFailed(10000, e.getMessage());
            return;
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            // A read or write error leaves a truncated file, so it is deleted before failure 10001
            // is reported.
            file.delete();
            progressListener.onRequestFailed(10001, e.getMessage());
            return;
        }

        progressListener.onRequestSucceded(uri);
    }

    /**
     * Skips null and swallows close errors, so cleanup inside the catch blocks cannot throw and
     * replace the original failure report.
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
