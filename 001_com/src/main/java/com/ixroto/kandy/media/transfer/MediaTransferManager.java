/*
 * Moves media content between the device and the server over HTTP through one lazily created
 * shared instance. Each operation first validates its input and reports any failure to the
 * listener as a numeric code with a message. It then builds query parameters holding the user
 * access token, device id, content type and content UUID. Finally it hands the request to
 * HttpRequests with a handler that wraps the caller's listener. The item's server UUID is also the
 * request id: uploads and full downloads refuse to start while MasterExecutor reports that id as
 * pending, and cancel targets the same id. Message variants unwrap the media item and delegate to
 * the file-item variants.
 */
package com.ixroto.kandy.media.transfer;

import android.net.Uri;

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
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.base.FileDownloadHandler;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.UploadHandler;
import com.ixroto.kandy.chat.transfer.TransferProgress;
import com.ixroto.kandy.chat.media.FileItem;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.MasterExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.core.services.ChatCoreService;
import com.ixroto.kandy.connectivity.NetworkMonitor;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * Module that wraps the HTTP services related to the Media Transfer
 * logic.
 */
public class MediaTransferManager implements MediaTransferApi {

    /** Logger */
    private static final String TAG = MediaTransferManager.class.getSimpleName();

    /** Path for media download */
    public static final String CONTENT_URL = KandyConfig.version + "/devices/content";

    /** URL for thumbnails download */
    private static final String THUMBNAIL_URL = KandyConfig.version + "/devices/content" + "/thumbnail";

    /** Path for media upload */
    private static final String UPLOAD_URL = KandyConfig.version + "/devices/content";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MediaTransferManager instance = null;

    /**
     * Return an instance of the MediaTransferManager class.
     * @return MediaTransferManager instance. If there is no an instance it
     *         creates new and return it.
     */
    public static synchronized MediaTransferManager getInstance() {
        // The method is synchronized, so two threads making the first call together cannot both
        // see null and create two instances.
        if (instance == null) {
            instance = new MediaTransferManager();
        }

        return instance;
    }

    /**
     * Constructor
     */
    private MediaTransferManager() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Builds the query params for message items
     * @param serverUuid the ID of the file executing the request to
     * @param contentType the type of the file
     * @return params The query params needed for performing an HTTP request.
     */
    private QueryParams buildRequest(UUID serverUuid, KandyMessageMediaItemType contentType) {

        // Precondition: the session manager must have a current user, because the result of
        // getUser() is dereferenced directly to read the device id.
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        String deviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();

        // construct the query params of the request
        QueryParams params = RequestUtils.createParams(accessToken);
        params.add("device_id", deviceId);
        // content_type is omitted when no type is given. Otherwise the enum name is lowercased
        // with Locale.US, so a name ABC is sent as abc whatever the device locale is.
        if (contentType != null) {
            params.add("content_type", contentType.name().toLowerCase(Locale.US));
        }
        // serverUuid must be non-null because toString is called on it; the parameter is the UUID
        // in its standard hyphenated text form.
        params.add("content_uuid", serverUuid.toString());

        return params;
    }

    /**
     * Builds the query params for message items
     * @param serverUuid the ID of the file executing the request to
     * @param contentType the mime type of the file
     * @return params The query params needed for performing an HTTP request.
     */
    private QueryParams buildRequestForMimeType(UUID serverUuid, String contentType) {

        // Builds the same parameters as buildRequest, but the content type is a raw string,
        // because uploads send the item's MIME type rather than its media item type.
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        String deviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();

        // construct the query params of the request
        QueryParams params = RequestUtils.createParams(accessToken);
        params.add("device_id", deviceId);
        if (contentType != null) {
            // A MIME type such as image/PNG is sent as image/png.
            params.add("content_type", contentType.toLowerCase(Locale.US));
        }
        params.add("content_uuid", serverUuid.toString());

        return params;
    }

    /**
     * Builds the query params for message thumbnails.
     * @param serverUuid the ID of the thumbnail file
     * @param contentType the type of the thumbnail file
     * @param size the size of the thumbnail
     * @return params The query params needed for performing an HTTP request.
     */
    private QueryParams buildThumbnailRequest(UUID serverUuid, KandyMessageMediaItemType contentType, KandyThumbnailSize size) {
        // Thumbnail parameters are the full-content parameters plus thumbnail_size, so size must
        // be non-null for its toString call.
        QueryParams params = buildRequest(serverUuid, contentType);
        params.add("thumbnail_size", size.toString());
        return params;
    }

    /**
     * Runs the guards in order: null item, maximum size, then local URI. Then the pending check,
     * and only then the upload. Each rejection notifies the listener, if there is one, and sends
     * nothing. The wrapping handler keeps the item's transfer progress in step before forwarding
     * each callback.
     */
    @Override
    public void uploadFile(IKandyFileItem fileItem, final KandyUploadProgressListener listener) {
        // verify parameters
        if (fileItem == null) {
            if(listener != null) {
                listener.onRequestFailed(60001, "Invalid argument");
            }
            return;
        }
        // Only FileItem implementations are accepted; any other IKandyFileItem throws
        // ClassCastException here.
        final FileItem item = (FileItem)fileItem;

        // The size check comes before the URI check, so an oversized item with no local file is
        // reported as 602, not 60001.
        if(item.exceedsMaxSize()){
            if(listener != null) {
                listener.onRequestFailed(602, "Media max size exceeded");
            }
            return;
        }
        // Both the URI and its path are needed, because the path is turned into the File that is
        // uploaded.
        if(item.getLocalDataUri() == null || item.getLocalDataUri().getPath() == null) {
            if(listener != null) {
                listener.onRequestFailed(60001, "Invalid argument");
            }
            return;
        }
        // Get the Request unique UID
        final UUID requestUuid = item.getServerUUID();

        // Check if the message is already being transferred
        if(MasterExecutor.getInstance().isPending(requestUuid)) {
            // When a request under this item's UUID is still pending, the caller gets 10003 and no
            // second upload is started.
            if(listener != null) {
                listener.onRequestFailed(10003, "The message already uploading");
            }
            KandyLog.d(TAG, "downloadKandyFile: isAlreadyDownloading(): " + requestUuid.toString());
            return;
        }

        // build the request
        QueryParams query = buildRequestForMimeType(item.getServerUUID(), item.getMimeType());
        // Create upload handler
        UploadHandler uploadHandler = new UploadHandler(new KandyUploadProgressListener() {
            // The item is marked FAILED before the caller's listener runs, so the listener already
            // sees the final state.
            @Override
            public void onRequestFailed(int responseCode, String err) {
                item.getTransferProgress().setState(KandyTransferState.FAILED);
                if(listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onRequestSucceded() {
                // On success the item is moved to the completed state before the caller is
                // notified.
                item.getTransferProgress().setState(KandyTransferState.COMLETED);
                if(listener != null) {
                    listener.onRequestSucceded();
                }
            }

            @Override
            public void onProgressUpdate(IKandyTransferProgress progress) {
                // Replaces the item's progress object with the one reported, so the handler must
                // supply a TransferProgress or the cast fails.
                item.setTransferProgress((TransferProgress)progress);
                if(listener != null) {
                    listener.onProgressUpdate(progress);
                }
            }
        });

        // send the upload request
        HttpRequests.upload(requestUuid, getBaseUrl(), UPLOAD_URL, query, null, new File(item.getLocalDataUri().getPath()), uploadHandler);
    }

    /**
     * A null message is reported as 60001. Otherwise this delegates to uploadFile, which reports
     * its own 60001 if the message has no media item.
     */
    public void uploadMessage(IKandyMessage message, KandyUploadProgressListener progressListener) {
        if(message == null){
            KandyLog.w(TAG, "uploadKandyFile: 60001 Invalid argument: KandyMessage parameter is null");
            if(progressListener != null) {
                progressListener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
            }
            return;
        }
        // The media item must be a FileItem, or the cast throws before uploadFile is reached.
        FileItem fileItem = (FileItem) message.getMediaItem();
        uploadFile(fileItem, progressListener);
    }

    /**
     * Runs the optional policy check, then the pending check, then prepares the local target file
     * and sends the request. The handler writes the content into that file and forwards callbacks
     * to the caller.
     */
    public void downloadFile(IKandyFileItem fileItem, boolean forceDownload, final KandyResponseProgressListener listener) {
        // verify parameters
        if (fileItem == null) {
            KandyLog.w(TAG, "downloadKandyFile: 60001 Invalid argument: IKandyFileItem parameter is null");
            if (listener != null) {
                listener.onRequestFailed(60001, "Invalid argument: IKandyFileItem parameter is null");
            }
            return;
        }

        // forceDownload true skips the policy entirely. When it is false and isAutoDownloadAllowed
        // says no, the caller gets 10002. The policy check comes before the pending check, so a
        // blocked download never reaches it.
        if (!forceDownload) {
            if (!isAutoDownloadAllowed()) {
                if (listener != null) {
                    listener.onRequestFailed(10002, "Failed to downlaod media with error: Your download policy isn't allow. see KandyChatSettings.java for more details ");
                }
                return;
            }
        }

        // Only FileItem implementations are accepted here; any other type throws
        // ClassCastException.
        final FileItem item = (FileItem) fileItem;

        // Get the Request unique UID
        final UUID requestUuid = item.getServerUUID();

        // Check if the message already downloading
        if (MasterExecutor.getInstance().isPending(requestUuid)) {
            // A download already pending under this UUID makes the new call fail with 10003
            // instead of starting a second transfer.
            if (listener != null) {
                listener.onRequestFailed(10003, "The message already downloading");
            }
            KandyLog.d(TAG, "downloadKandyFile: isAlreadyDownloading(): " + requestUuid.toString());

            return;
        }

        Uri dataUri = fileItem.getLocalDataUri();
        // The item's local data URI decides where the downloaded content is written.
        File file = StorageHelper.getInstance().getFileFromUri(dataUri);

        // Parent directories are created before the request is sent, so the handler can write the
        // file when data arrives.
        StorageHelper.getInstance().makeParentDirs(file);

        // build the request
        QueryParams query = buildRequest(requestUuid, fileItem.getMediaItemType());

        KandyLog.i(TAG, "downloadKandyFile() - content_uuid: " + requestUuid);

        // create the download handler instance
        FileDownloadHandler downloadHandler = new FileDownloadHandler(new KandyResponseProgressListener() {
            // Failures are only forwarded here; the item's own transfer state is changed only
            // through progress updates.
            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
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
                // Only the state is copied into the item's existing progress object, whereas the
                // upload path replaces the whole object.
                item.getTransferProgress().setState(progress.getState());
                if (listener != null) {
                    listener.onProgressUpdate(progress);
                }
            }
        }, file);

        // perform the http request
        HttpRequests.download(requestUuid, getBaseUrl(), CONTENT_URL, query, null, downloadHandler);
    }

    /**
     * A null message is reported as 60001; otherwise its media item is passed on with the same
     * forceDownload flag.
     */
    public void downloadMessage(IKandyMessage message, boolean forceDownload, KandyResponseProgressListener progressListener){
        if(message == null){
            KandyLog.w(TAG, "downloadKandyFile: 60001 Invalid argument: KandyMessage parameter is null");
            if(progressListener != null) {
                progressListener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
            }
            return;
        }
        IKandyFileItem fileItem = (IKandyFileItem) message.getMediaItem();
        downloadFile(fileItem, forceDownload, progressListener);
    }

    /**
     * Unlike downloadFile, this runs no policy check and no pending check. The request goes
     * through HttpRequests.get with no request UUID, and the caller's listener is handed straight
     * to the handler, so the item's transfer state is not updated.
     */
    public void downloadFileThumbnail(IKandyFileItem fileItem, KandyThumbnailSize size, final KandyResponseProgressListener listener) {

        if (fileItem == null) {
            KandyLog.w(TAG, "downloadKandyFileThumbnail: 60001 Invalid argument: KandyMessage parameter is null");
            if (listener != null) {
                listener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
            }
            return;
        }

        Uri thumbnailDataUri = fileItem.getLocalThumbnailUri();
        if(thumbnailDataUri == null){
            // With no thumbnail URI, the thumbnail is written to the location of the item's data
            // URI.
            thumbnailDataUri = fileItem.getLocalDataUri();
        }

        File file = StorageHelper.getInstance().getFileFromUri(thumbnailDataUri);

        StorageHelper.getInstance().makeParentDirs(file);

        // The item's server UUID and media item type identify the content, and size picks the
        // thumbnail variant.
        QueryParams query = buildThumbnailRequest(fileItem.getServerUUID(), fileItem.getMediaItemType(), size);

        KandyLog.d(TAG, "downloadKandyFileThumbnail() - content_uuid: " + fileItem.getServerUUID());
        // create the download handler instance
        FileDownloadHandler downloadHandler = new FileDownloadHandler(listener, file);

        // perform the http request
        HttpRequests.get(getBaseUrl(), THUMBNAIL_URL, query, null, downloadHandler);
    }

    /**
     * A null message is reported as 60001; otherwise its media item is passed on with the same
     * size.
     */
    public void downloadMessageThumbnail(IKandyMessage message, KandyThumbnailSize size, KandyResponseProgressListener progressListener){
        if(message == null){
            KandyLog.w(TAG, "downloadKandyFileThumbnail: 60001 Invalid argument: KandyMessage parameter is null");
            if(progressListener != null) {
                progressListener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
            }
            return;
        }
        IKandyFileItem fileItem = (IKandyFileItem) message.getMediaItem();
        downloadFileThumbnail(fileItem, size, progressListener);
    }

    /**
     * A null message is reported as 60001. Otherwise the media item must be a FileItem for the
     * cast before delegating.
     */
    public void cancelMessageTransfer(IKandyMessage message, KandyResponseCancelListener cancelListener){
        if(message == null){
            KandyLog.w(TAG, "cancelMediaTransfer: 60001 Invalid argument: KandyMessage parameter is null");
            if(cancelListener != null) {
                cancelListener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
            }
            return;
        }

        FileItem fileItem = (FileItem) message.getMediaItem();
        cancelFileTransfer(fileItem, cancelListener);
    }

    /**
     * Cancels by the item's server UUID, the same id that upload and full download register their
     * requests under. The outcome is reported through cancelListener.
     */
    public void cancelFileTransfer(IKandyFileItem fileItem, KandyResponseCancelListener cancelListener){
        if (fileItem == null) {
            KandyLog.w(TAG, "cancelMediaTransfer: 60001 Invalid argument: IKandyFileItem parameter is null");
            if (cancelListener != null) {
                cancelListener.onRequestFailed(60001, "Invalid argument: IKandyFileItem parameter is null");
            }
            return;
        }

        HttpRequests.cancel(fileItem.getServerUUID(), cancelListener);
    }

    public String getBaseUrl(){
        // The host is read from global settings on every call, so a changed host applies to the
        // next request.
        return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
    }

    /**
     * Compares the configured auto-download connection type with the current network type. ALL
     * allows either MOBILE or WIFI; WIFI and MOBILE each allow only that exact type. Any other
     * combination, or a configured value outside these three cases, yields false. Example: policy
     * WIFI with the device on MOBILE gives false, so downloadFile reports 10002.
     */
    protected boolean isAutoDownloadAllowed() {
        ConnectionType connectionType = ChatCoreService.getInstance().getSettings().getAudoDownloadMediaConnectionType();
        ConnectionType currentConnectionType = NetworkMonitor.getInstance().getConnectionType();
        boolean myRes = false;

        switch (connectionType) {
            case ALL:
                myRes = (currentConnectionType == ConnectionType.MOBILE
                        || currentConnectionType == ConnectionType.WIFI);
                break;

            case WIFI:
                myRes = (currentConnectionType == ConnectionType.WIFI);
                break;

            case MOBILE:
                myRes = (currentConnectionType == ConnectionType.MOBILE);
                break;

            default:
                break;
        }

        return myRes;
    }
}
