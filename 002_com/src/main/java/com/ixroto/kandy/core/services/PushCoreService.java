/*
 * Registers and unregisters push credentials with the Kandy host, and turns incoming push payloads
 * into Kandy events for the push handler. register and unregister both go through
 * postPushCredentials. It checks the user access token, the session device ID and the notification
 * type, then POSTs the JSON body from buildPushCredentialsBody to the devices/credentials/push
 * path. handleIntent copies two extras into a map and passes it to sendPushData. sendPushData
 * holds a shared static partial wake lock while it parses the message, builds one event, reports
 * it for analytics and hands it to the push handler. Each early return, and the rethrown parse
 * error, releases the lock before leaving.
 */
package com.ixroto.kandy.core.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.push.EPushServiceProvider;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.KandyServices;
import com.ixroto.kandy.core.impl.PushMode;
import com.ixroto.kandy.core.impl.PushService;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.push.handler.BasePushTransport;
import com.ixroto.kandy.push.factory.PushEventFactory;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.device.DeviceInfoHolder;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.util.analytics.ClientAction;
import com.ixroto.kandy.util.analytics.Report;
import com.ixroto.kandy.util.analytics.ReportType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this Service responsible to handle all Kandy Push operation.
 * it knows how to associate the push credentials to Kandy gateway,
 * and deregister the credentials to disable push notification.
 * each push notification received is converted into a Kandy event.
 */
public final class PushCoreService extends BasePushTransport {

    private static final String TAG = "KandyPushCoreService";
    /**
     * Built lazily by getInstance and kept for the rest of the process once created.
     */
    private static PushCoreService instance = null;

    /**
     * One lock is shared by every call to sendPushData, so overlapping pushes acquire and release
     * the same lock object.
     */
    private static PowerManager.WakeLock wakeLock;

    private PushCoreService() {
        super();
        KandyLog.d(TAG, "initialize KandyPushCoreService");
    }

    /**
     * Synchronized so that two threads calling this first cannot build two instances.
     */
    public static synchronized PushCoreService getInstance() {
        if (instance == null) {
            instance = new PushCoreService();
        }
        return instance;
    }

    /**
     * Checks run in a fixed order: access token (10510), then device ID (10501), then notification
     * type (2003). The first failure is reported to the listener if there is one, and no request
     * is sent. The device ID is only checked for presence here and is not added to the request.
     */
    private static void postPushCredentials(final String gcmRegisteredId,
                                   final String gcmUserName,
                                   final String notificationType,
                                   final KandyResponseListener listener) {
        KandyLog.d(TAG, "sendPushCredentials: "
                + "registrationId: " + gcmRegisteredId);

        //Verify user token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendPushCredentials(String, KandyResponseListener):  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        String deviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        if (deviceId == null) {
            KandyLog.e(TAG, "sendPushCredentials(String, KandyResponseListener):  invalid device ID");
            if (listener != null) {
                listener.onRequestFailed(10501, "invalid device ID");
            }
            return;
        }

        // Any non-null value passes unchanged into the credentials as notificationType and also
        // decides push_platform in the body.
        if (notificationType == null) {
            KandyLog.e(TAG,
                    "sendPushCredentials(String, KandyResponseListener):  invalid notification type");
            if (listener != null) {
                listener.onRequestFailed(2003,
                        "invalid notification type");
            }
            return;
        }

        //create parameters object for the push credentials request
        QueryParams paramObject = RequestUtils.createParams(accessToken);

        //Set parameters in the paramObject
        paramObject.add("client_sw_version", 572);
        // The same platform string becomes push_platform in the body when the notification type is
        // FCM.
        paramObject.add("client_sw_type",
                DeviceInfoHolder.getInstance().getDeviceInfo().getPlatform());

        JSONObject jsonObject = buildPushCredentialsBody(gcmRegisteredId, gcmUserName, notificationType);

        // The listener is wrapped in a ResponseHandler, so it hears the outcome of the HTTP
        // request rather than being called here.
        HttpRequestHelper.post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                Settings.VERSION + "/devices/credentials/push", paramObject, jsonObject,
                new ResponseHandler(listener));
    }

    /**
     * Builds the body that associates the push credentials.
     *
     * @return - JSONOBject body for the POST
     */
    private static JSONObject buildPushCredentialsBody(final String token,
                                                String gcmUserName,
                                                String notificationType) {
        // The body nests a credentials object holding token, an optional notification_user_id,
        // notificationType and bundle_id. The outer object carries push_platform,
        // client_sw_version and that credentials object.
        KandyLog.d(TAG, "buildBodyForsendPushCredentials: ");
        //create json object
        JSONObject jsonObject = new JSONObject();

        //Build JSON body
        try {
            JSONObject www_Credentials = new JSONObject();
            www_Credentials.put("token", token);

            // GCM Username
            if (!TextUtils.isEmpty(gcmUserName)) {
                // TextUtils.isEmpty treats null and "" alike, so the key is left out for both.
                // This is how unregister, which passes null, omits the user id.
                www_Credentials.put("notification_user_id", gcmUserName);
            }

            www_Credentials.put("notificationType", notificationType);
            www_Credentials.put("bundle_id",
                    DeviceInfoHolder.getInstance().getDeviceInfo().getPackageName2());

            // The type is compared case-insensitively with FCM's name. For example, "fcm" sends
            // the device platform, while any other type is sent as given.
            jsonObject.put("push_platform",
                    EPushServiceProvider.FCM.toString().equalsIgnoreCase(notificationType) ?
                            DeviceInfoHolder.getInstance().getDeviceInfo().getPlatform() : notificationType);
            jsonObject.put("client_sw_version", 572);
            jsonObject.put("credentials", www_Credentials);
        } catch (JSONException e) {
            // The error is only logged: the partly filled object is still returned and posted.
            KandyLog.e(TAG, "buildBodyForsendPushCredentials:  " + e.getLocalizedMessage(), e);
        }
        return jsonObject;
    }


    @Override
    public void register(String pushToken, String id, String notificationService, KandyResponseListener listener) {
        // pushToken becomes the credential token and id becomes notification_user_id.
        postPushCredentials(pushToken, id, notificationService, listener);
    }

    @Override
    public void handleIntent(Context context, Intent intent, KandyResponseListener listener) {
        KandyLog.d(TAG, "handlePushNotification: " + "intent: " + intent);
        // A null intent or missing extras fail with 2002 before any wake lock is taken.
        if (intent == null) {
            KandyLog.e(TAG, "handlePushNotification: intent data is null");
            if (listener != null) {
                listener.onRequestFailed(2002, "intent data is null");
            }
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            KandyLog.e(TAG, "handlePushNotification: intent Bundle data is null");
            if (listener != null) {
                listener.onRequestFailed(2002, "intent Bundle data is null");
            }
            return;
        }
        // Only these two keys are copied. A missing extra is stored as null, which sendPushData
        // treats as a non-Kandy push for "message" and as the default type for "pushType".
        Map<String, String> data = new HashMap<>();
        data.put("message", extras.getString("message"));
        data.put("pushType", extras.getString("pushType"));
        sendPushData(context,data, listener);
    }

    @Override
    public void sendPushData(Context context, Map<String, String> data, KandyResponseListener listener) {
        KandyLog.d(TAG, "handlePushNotification: " + "intent: " + data);

        // The Context is used only when the lock is first created. Later calls reuse that lock and
        // ignore their own context for it.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "kandy_gcm_wake_lock");
        }
        //Acquire the lock
        wakeLock.acquire();

        //In case the push handler is null, report the error immediately
        if (getPushHandler() == null) {
            // The handler is checked before the data, so a null map with no handler reports 1006,
            // not 2002.
            wakeLock.release();
            KandyLog.e(TAG,
                    "handlePushNotification: SDK isn't initialized, make sure you call Kandy.initialize API");
            if (listener != null) {
                listener.onRequestFailed(1006,
                        "SDK isn't initialized, make sure you call Kandy.initialize API");
            }
            return;
        }

        if (data == null) {
            wakeLock.release();
            KandyLog.e(TAG, "handlePushNotification: intent data is null");
            if (listener != null) {
                listener.onRequestFailed(2002, "intent data is null");
            }
            return;
        }

        // A push counts as Kandy's only if "message" is present and parses as a JSON object.
        // Otherwise it fails with 2002.
        if (data.get("message") == null) {
            wakeLock.release();
            KandyLog.w(TAG,
                    "handlePushNotification:" + "  " + "message not found. " +
                            "this notification isn't from Kandy servers ");
            if (listener != null) {
                listener.onRequestFailed(2002, "this notification isn't from Kandy servers, ignore it. ");
            }
            return;
        }
        JSONObject json;
        try {
            //init json object
            String message = data.get("message");
            json = new JSONObject(message);

        } catch (JSONException e) {
            wakeLock.release();
            KandyLog.w(TAG,
                    "handlePushNotification: " + " this notification isn't from Kandy servers, ignore it. "
                            + e.getLocalizedMessage(), e);
            if (listener != null) {
                listener.onRequestFailed(2002, "this notification isn't from Kandy servers, ignore it. " + e.getLocalizedMessage());
            }
            return;
        }

        // A missing or empty pushType falls back to "2", so such pushes go to
        // PushMode.fromCode(2).
        String pushType = data.get("pushType");
        KandyLog.d(TAG,
                "handlePushNotification: " + " received push type: " + pushType);
        //retrieve the passive type
        pushType = TextUtils.isEmpty(pushType)
                ? "2"
                : pushType;
        PushMode passiveType;
        try {
            // A non-numeric pushType such as "abc" throws NumberFormatException. It is rethrown to
            // the caller after the lock is released and is never reported to the listener.
            passiveType = PushMode.fromCode(Integer.parseInt(pushType));
        } catch (NumberFormatException e) {
            wakeLock.release();
            throw e;
        }

        // Every payload is passed with PushService.GCM, whatever notification type was registered.
        // A null result is reported as 1005.
        IKandyEvent kandyEventDetails = PushEventFactory.createPushEvent(
                json, passiveType, PushService.GCM);
        if (kandyEventDetails == null) {
            wakeLock.release();
            KandyLog.w(TAG,
                    "handlePushNotification: " + " this notification isn't from Kandy servers, SDK ignore it");
            if (listener != null) {
                listener.onRequestFailed(1005,
                        "this notification isn't from Kandy servers, SDK ignore it");
            }
            return;
        }

        //Report the push action
        if (ClientAction.fromPushEvent(kandyEventDetails)
                != ClientAction.CALL_RECEIVE_WAKEUP_MESSAGE) {
            // Every event is reported except a call-receive wakeup message.
            // ClientAction.fromPushEvent is evaluated once for the test and again for the report.
            Report reportPushRegistration = new Report(
                    ReportType.PUSH, ClientAction.fromPushEvent(kandyEventDetails));
            KandyCore.getInstance();
            KandyServices.getEngine().addReport(reportPushRegistration);
        }

        KandyLog.d(TAG, "handlePushNotification:  passive type: "
                + passiveType + " type: " + kandyEventDetails.getEventType());

        //creating list with single object.
        ArrayList<IKandyEvent> passiveShortEventList = new ArrayList<>(1); //because we will always receive 1 event
        passiveShortEventList.add(kandyEventDetails);

        // The handler is read again here. Both branches release the lock, the first only after
        // handleEvents returns.
        if (getPushHandler() != null) {
            //sending the events to the push handler.
            getPushHandler().handleEvents(passiveShortEventList, listener);

            //Release the lock
            wakeLock.release();

        } else {
          //Release the lock
            wakeLock.release();
            // The handler can be gone by this second read. In that case the result matches the
            // 1006 failure at the start, but only after parsing and reporting have already
            // happened.
            KandyLog.e(TAG,
                    "handlePushNotification: SDK isn't initialized, make sure you call Kandy.initialize API");
            if (listener != null) {
                listener.onRequestFailed(1006,
                        "SDK isn't initialized, make sure you call Kandy.initialize API");
            }
        }

    }


    @Override
    public void unregister(String notificationService, KandyResponseListener listener) {
        KandyLog.d(TAG, "disablePushNotification: ");
        // Sends an empty token and a null user name through the same path. The notification type
        // must still be non-null, and the access token and device ID checks still apply.
        postPushCredentials("", null, notificationService, listener);
    }
}
