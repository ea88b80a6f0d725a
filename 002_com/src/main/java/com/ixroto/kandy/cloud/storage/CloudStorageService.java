/*
 * Implements the cloud storage contract as a lazily created singleton that moves chat media
 * between local files and the server's content endpoint. Each message-level method takes the
 * message's media item and delegates to its file-level counterpart. That counterpart validates
 * arguments, reports failures to the optional listener through numeric codes, builds a query from
 * the user access token and the item's server UUID, and hands the request to HttpRequestHelper.
 * Uploads and full downloads are keyed by that UUID in HttpRequestMasterExecutor, which is also
 * where cancelFileTransfer registers its listener. Listener wrappers keep the item's transfer
 * progress in step with callbacks before forwarding them.
 */
package com.ixroto.kandy.cloud.storage;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.ChatCoreService;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.transfer.TransferProgress;
import com.ixroto.kandy.chat.transfer.message.FileMessageData;
import com.ixroto.kandy.response.handler.FileDownloadResponseHandler;
import com.ixroto.kandy.response.handler.UploadResponseHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.HttpRequestMasterExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.storage.StorageHelper;
import com.ixroto.kandy.network.NetworkReachability;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public final class CloudStorageService implements CloudStorage {

    /**
     * Relative endpoint paths, each prefixed with Settings.VERSION and appended to the host URL at
     * request time. Upload and full download share the same path and differ only in the helper
     * method used, while thumbnails have their own sub path.
     */
    public static final String downloadPath  = Settings.VERSION + "/devices/content";
    private static final String thumbnailPath = Settings.VERSION + "/devices/content/thumbnail";
    private static final String uploadPath    = Settings.VERSION + "/devices/content";

    /**
     * The single shared instance, created on the first call of getInstance.
     */
    private static CloudStorageService instance = null;

    private CloudStorageService() {
        KandyLog.d("KandyCloudStorageService", "initialize KandyCloudStorageService");
    }

    /**
     * Synchronizing this method keeps two threads from each building an instance on first use; the
     * private constructor only logs.
     */
    public static synchronized CloudStorageService getInstance() {
        if (instance == null) {
            instance = new CloudStorageService();
        }

        return instance;
    }

    /**
     * Builds the query that identifies a content item of the current user.
     *
     * @param contentUUID required
     * @param type        optional
     */
    private static QueryParams createContentQuery(UUID contentUUID, KandyMessageMediaItemType type) {
        // The user access token is what createParams receives. content_type is added only when a
        // media type is known, as the enum constant's name lower-cased with Locale.US so the
        // result does not change with the device language. content_uuid is always added, so a null
        // contentUUID throws NullPointerException.
        String kandyUserId = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        QueryParams contentQuery = RequestUtils.createParams(kandyUserId);
        if (type != null)
            contentQuery.add("content_type", type.name().toLowerCase(Locale.US));
        contentQuery.add("content_uuid", contentUUID.toString());
        return contentQuery;
    }

    @Override
    public void uploadFile(final IKandyFileItem fileItem, final KandyUploadProgressListener listener) {
        // Checks run in a fixed order, each ending the call with one listener failure: a null item
        // gives 60001, an oversized media item 602, a missing local URI or path 60001, and a true
        // result from the executor's cancel for this UUID 10003. A request is started only when
        // all of them pass.
        if (fileItem == null) {
            if (listener != null) {
                listener.onRequestFailed(60001, "Invalid argument");
            }
            return;
        }
        // The cast requires the item to be a FileMessageData; any other IKandyFileItem
        // implementation throws ClassCastException here rather than reaching the listener.
        FileMessageData fileItemData = (FileMessageData) fileItem;
        // Before uploading, check the file size
        if (fileItemData.isMediaTooLarge()) {
            if (listener != null) {
                listener.onRequestFailed(602, "Media max size exceeded");
            }
            return;
        }

        // The local URI's path becomes the File that is sent, so a URI without a path cannot be
        // uploaded.
        if (fileItemData.getLocalDataUri() == null || fileItemData.getLocalDataUri().getPath() == null) {
            if (listener != null) {
                listener.onRequestFailed(60001, "Invalid argument");
            }
            return;
        }

        // a transfer for this item may already be in progress
        final UUID messageId = fileItemData.getServerUUID();
        // The server UUID keys the request in the executor; a true return is treated as a transfer
        // already running for this item, and nothing new is sent.
        final boolean isCanceled = HttpRequestMasterExecutor.getInstance().cancel(messageId);
        if (isCanceled) {
            if (listener != null) {
                listener.onRequestFailed(10003, "The message already uploading");
            }
            KandyLog.d("KandyCloudStorageService", "downloadKandyFile: isAlreadyDownloading(): " + messageId.toString());
            return;
        }
        UUID fileName = fileItemData.getServerUUID();
        String mimeType = fileItemData.getMimeType();

        // The query carries the user token, the lower-cased MIME type when one is present (for
        // example image/JPEG becomes image/jpeg), and the server UUID as content_uuid.
        String kandyUserId = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        QueryParams uploadQuery = RequestUtils.createParams(kandyUserId);
        if (mimeType != null)
            uploadQuery.add("content_type", mimeType.toLowerCase(Locale.US));
        uploadQuery.add("content_uuid", fileName.toString());

        // Wraps the caller's listener so the item's own transfer state is set to FAILED or
        // COMLETED, and its progress object is replaced on each update, before the caller hears of
        // it. The progress received must be a TransferProgress or the cast fails.
        UploadResponseHandler uploadHandler = new UploadResponseHandler(new KandyUploadProgressListener() {
            @Override
            public void onRequestFailed(int code, String error) {

                fileItemData.getTransferProgress().setState(KandyTransferState.FAILED);
                if (listener != null) {
                    listener.onRequestFailed(code, error);
                }
            }

            @Override
            public void onRequestSucceded() {

                fileItemData.getTransferProgress().setState(KandyTransferState.COMLETED);
                if (listener != null) {
                    listener.onRequestSucceded();
                }
            }

            @Override
            public void onProgressUpdate(IKandyTransferProgress progress) {
                fileItemData.setTransferProgress((TransferProgress) progress);
                if (listener != null) {
                    listener.onProgressUpdate(progress);
                }
            }
        });

        // Passing messageId registers this upload under the same UUID that the in-progress check
        // and cancelFileTransfer use.
        HttpRequestHelper.upload(messageId, KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), uploadPath, uploadQuery, new File(fileItemData.getLocalDataUri().getPath()), uploadHandler);
    }

    @Override
    public void uploadMessage(final IKandyMessage message, final KandyUploadProgressListener listener) {
        // A null message fails here, but a message whose media item is null still reaches
        // uploadFile, which reports 60001. The media item must be a FileMessageData.
        if (message == null) {
            KandyLog.w("KandyCloudStorageService", "uploadKandyFile: 60001 Invalid argument: KandyMessage parameter is null");
            if (listener != null) {
                listener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
            }
            return;
        }
        FileMessageData fileItem = (FileMessageData) message.getMediaItem();
        uploadFile(fileItem, listener);
    }

    @Override
    public void downloadFile(final IKandyFileItem fileItem, boolean override, final KandyResponseProgressListener listener) {
        if (fileItem == null) {
            KandyLog.w("KandyCloudStorageService", "downloadKandyFile: 60001 Invalid argument: IKandyFileItem parameter is null");
            if (listener != null) {
                listener.onRequestFailed(60001, "Invalid argument: IKandyFileItem parameter is null");
            }
            return;
        }

        // check the download policy before try to download media
        if (!override) {
            // With override false, the auto-download setting is matched against the current
            // connection: ALL accepts mobile or Wi-Fi, WIFI and MOBILE accept only that type, and
            // any other setting refuses. For example, a WIFI setting while on mobile data yields
            // false, and the call ends with 10002. With override true, this block and the
            // permission check are both skipped.
            ConnectionType connectionType = ChatCoreService.getInstance().getSettings().getAudoDownloadMediaConnectionType();
            ConnectionType currentConnection = NetworkReachability.getInstance().getConnectionType();
            boolean isMediaEnable = false;
            switch (connectionType) {
                case ALL:
                    isMediaEnable = currentConnection == ConnectionType.MOBILE || currentConnection == ConnectionType.WIFI;
                    break;
                case WIFI:
                    isMediaEnable = currentConnection == ConnectionType.WIFI;
                    break;
                case MOBILE:
                    isMediaEnable = currentConnection == ConnectionType.MOBILE;
                    break;

                default:
                    isMediaEnable = false;
                    break;
            }

            // From API level 23 storage permission is granted at run time, so the policy also
            // requires WRITE_EXTERNAL_STORAGE to be granted. A missing grant fails the same way as
            // a refused connection.
            if (Build.VERSION.SDK_INT >= 23) {
                isMediaEnable = isMediaEnable && Kandy.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }

            if (!isMediaEnable) {
                if (listener != null) {
                    listener.onRequestFailed(10002, "Failed to downlaod media with error: Your download policy isn't allow. see KandyChatSettings.java for more details ");
                }

                return;
            }
        }
        FileMessageData fileItemData = (FileMessageData) fileItem;
        // a transfer for this item may already be in progress
        final UUID messageId = fileItemData.getServerUUID();
        // The same in-progress check as in uploadFile, keyed by the server UUID and reported as
        // 10003.
        final boolean isCanceled = HttpRequestMasterExecutor.getInstance().cancel(messageId);
        if (isCanceled) {
            if (listener != null) {
                listener.onRequestFailed(10003, "The message already downloading");
            }
            KandyLog.d("KandyCloudStorageService", "downloadKandyFile: isAlreadyDownloading(): " + messageId.toString());
            return;
        }
        //create filepath to download file
        Uri uri = fileItem.getLocalDataUri();

        StorageHelper.getInstance();
        // The local data URI is resolved to the target file and its parent directories are created
        // before the request, so the handler has a place to write the downloaded bytes.
        File file = StorageHelper.getInstance().getFileFromUri(uri);

        StorageHelper.getInstance();
        StorageHelper.getInstance().makeParentDirs(file);
        // Download media from kandy server
        QueryParams getRequestParams = createContentQuery(messageId, fileItem.getMediaItemType());
        KandyLog.i("KandyCloudStorageService", "downloadKandyFile() - content_uuid: " + messageId);

        // Unlike the upload wrapper, only the state of each progress update is copied onto the
        // item's existing progress object. Success and failure are forwarded without touching the
        // item, and the success URI comes from the handler.
        FileDownloadResponseHandler downloadHandler = new FileDownloadResponseHandler(new KandyResponseProgressListener() {
            @Override
            public void onRequestFailed(int responseCode, String errorDesc) {

                if (listener != null) {
                    listener.onRequestFailed(responseCode, errorDesc);
                }
            }

            @Override
            public void onRequestSucceded(Uri uri) {

                if (listener != null) {
                    listener.onRequestSucceded(uri);
                }
            }

            @Override
            public void onProgressUpdate(IKandyTransferProgress progress) {
                fileItem.getTransferProgress().setState(progress.getState());
                if (listener != null) {
                    listener.onProgressUpdate(progress);
                }
            }
        }, file);

        // download2 takes messageId as its first argument, the same UUID checked above and used by
        // cancelFileTransfer.
        HttpRequestHelper.download2(messageId, KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), downloadPath, getRequestParams, downloadHandler);
    }

    @Override
    public void downloadMessage(final IKandyMessage message, boolean override, final KandyResponseProgressListener listener) {
        if (message == null) {
            KandyLog.w("KandyCloudStorageService", "downloadKandyFile: 60001 Invalid argument: KandyMessage parameter is null");
            if (listener != null) {
                listener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
            }
            return;
        }

        // The media item is cast to IKandyFileItem, and the override flag passes through
        // unchanged. A null item reaches downloadFile and fails there with 60001.
        IKandyFileItem fileItem = (IKandyFileItem) message.getMediaItem();
        downloadFile(fileItem, override, listener);
    }

    @Override
    public void downloadFileThumbnail(IKandyFileItem fileItem, KandyThumbnailSize thumbnailSize, final KandyResponseProgressListener listener) {
        if (fileItem == null) {
            KandyLog.w("KandyCloudStorageService", "downloadKandyFileThumbnail: 60001 Invalid argument: KandyMessage parameter is null");
            if (listener != null) {
                listener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
            }
            return;
        }
        //create filepath to download file
        Uri uri = fileItem.getLocalThumbnailUri();

        // Without a local thumbnail URI, the thumbnail is written to the item's local data URI
        // instead, so it occupies the path the full media would use.
        if (uri == null) {
            uri = fileItem.getLocalDataUri();
        }

        StorageHelper.getInstance();
        File file = StorageHelper.getInstance().getFileFromUri(uri);

        StorageHelper.getInstance();
        StorageHelper.getInstance().makeParentDirs(file);
        // Download media from kandy server
        QueryParams getRequestParams = createContentQuery(fileItem.getServerUUID(), fileItem.getMediaItemType());
        // thumbnail_size is the size's toString value. A null thumbnailSize throws
        // NullPointerException here, after the parent directories were already created.
        getRequestParams.add("thumbnail_size", thumbnailSize.toString());
        KandyLog.d("KandyCloudStorageService", "downloadKandyFileThumbnail() - content_uuid: " + fileItem.getServerUUID());
        // The caller's listener goes straight to the handler, so the item's transfer progress is
        // not updated. No download policy or in-progress check runs, and the request is sent
        // through get with no UUID argument, unlike full downloads.
        FileDownloadResponseHandler downloadHandler = new FileDownloadResponseHandler(listener, file);
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), thumbnailPath, getRequestParams, downloadHandler);
    }

    @Override
    public void downloadMessageThumbnail(IKandyMessage message, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener listener) {
        if (message == null) {
            KandyLog.w("KandyCloudStorageService", "downloadKandyFileThumbnail: 60001 Invalid argument: KandyMessage parameter is null");
            if (listener != null) {
                listener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
            }
            return;
        }

        // Casts the media item and delegates; a null item is reported by downloadFileThumbnail as
        // 60001.
        IKandyFileItem fileItem = (IKandyFileItem) message.getMediaItem();
        downloadFileThumbnail(fileItem, thumbnailSize, listener);
    }

    @Override
    public void cancelMessageTransfer(IKandyMessage message, KandyResponseCancelListener listener) {
        if (message == null) {
            KandyLog.w("KandyCloudStorageService", "cancelMediaTransfer: 60001 Invalid argument: KandyMessage parameter is null");
            if (listener != null) {
                listener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
            }
            return;
        }
        // The media item must be a FileMessageData; a null one is handed on and rejected by
        // cancelFileTransfer.
        FileMessageData fileItem = (FileMessageData) message.getMediaItem();
        cancelFileTransfer(fileItem, listener);
    }

    @Override
    public void cancelFileTransfer(IKandyFileItem fileItem, KandyResponseCancelListener listener) {
        if (fileItem == null) {
            KandyLog.w("KandyCloudStorageService", "cancelMediaTransfer: 60001 Invalid argument: IKandyFileItem parameter is null");
            if (listener != null) {
                listener.onRequestFailed(60001, "Invalid argument: IKandyFileItem parameter is null");
            }
            return;
        }
        // The server UUID is the key that uploadFile and downloadFile passed to the executor, so
        // this matches those transfers.
        UUID messageId = fileItem.getServerUUID();
        // Cancels the transfer keyed by the server UUID; the outcome goes to the listener.
        HttpRequestMasterExecutor.getInstance().setCancelListener(messageId, listener);
    }

}
