/*
 * Registers this device's push token with the configured host and turns incoming push intents into
 * SDK events. sendPushCredentials2 checks the access token and the session device id, then POSTs
 * the JSON from buildPushCredentialsBody. fetchUserInfo stores the registration id on the session
 * user before sending it, and initialize sends an empty token. handleIntent holds a shared partial
 * wake lock while it checks the intent. It parses the "message" extra, maps "pushType" to a
 * PushType, builds an event with MessageEventFactory and passes it to getConfig().handleEvents. It
 * releases the lock on its failure branches and after handing the event on.
 */
package com.ixroto.kandy.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.eventhandling.PushType;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.SimpleResponseHandler;
import com.ixroto.kandy.c.c.message.AbstractMessageHandler;
import com.ixroto.kandy.c.c.message.parser.MessageEventFactory;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.device.DeviceInfoHolder;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.QueryParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends AbstractMessageHandler {
    private static final String TAG = PushService.class.getSimpleName();
    /**
     * Created on the first getInstance call.
     */
    private static PushService instance = null;

    /**
     * One lock shared by all handleIntent calls and created on the first one. Android wake locks
     * are reference counted by default, so each acquire needs exactly one release.
     */
    private static PowerManager.WakeLock wakeLock;

    private PushService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static PushService getInstance() {
        if (instance == null) {
            instance = new PushService();
        }
        return instance;
    }

   
    public String getHostUrl() {
        return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
    }

    private String getPushCredentialsUrl() {
        // Path relative to getHostUrl: KandyConfig.version followed by
        // "/devices/credentials/push".
        return KandyConfig.version + "/devices/credentials/push";
    }
    

    /**
     * Sends Push credentials (GCM registration id) to Kandy server for enabling
     * Push notification. When the listener is null - it will be ignored
     *
     * @param pushRegistrationId the registration GCM registration id on which
     *            you want Kandy SDK to use to send requests
     * @param listener : the callback of the request . It can be null
     */
    public void sendPushCredentials2(String pushRegistrationId, KandyResponseListener listener) {
        // Fails with 510 when there is no user token and with 501 when the session user has no
        // device id. Otherwise it POSTs the credentials body with device_id, client_sw_version and
        // client_sw_type as query parameters.
        KandyLog.d(TAG, "sendPushCredentials: registrationId: " + pushRegistrationId);

        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        if (accessToken == null) {

            KandyLog.e(TAG, "sendPushCredentials(String, KandyResponseListener):  invalid accessToken");

            if (listener != null) {

                listener.onRequestFailed(510, "invalid access token");

            }
            return;
        }

        String kandyDeviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();

        if (kandyDeviceId == null) {

            KandyLog.e(TAG, "sendPushCredentials(String, KandyResponseListener):  invalid device ID");

            if (listener != null) {

                listener.onRequestFailed(501, "invalid device ID");

            }
            return;

        }

        QueryParams queryParams = RequestUtils.createParams(accessToken);

        queryParams.add("device_id", kandyDeviceId);

        // The same fixed number 399 is also written into the body as client_sw_version.
        queryParams.add("client_sw_version", 399);
        // client_sw_type and the body's push_platform both come from the device platform.
        queryParams.add("client_sw_type", DeviceInfoHolder.getInstance().getDeviceInfo().getPlatform());

        JSONObject body = buildPushCredentialsBody(pushRegistrationId);


        HttpRequests.post(getHostUrl(), getPushCredentialsUrl(), queryParams, body, new SimpleResponseHandler(listener));

    }

    /**
     * Builds the JSON body of the push credentials request.
     *
     * @param pushRegistrationId
     */
    private JSONObject buildPushCredentialsBody(String pushRegistrationId) {
        KandyLog.d(TAG, "buildBodyForsendPushCredentials: ");
        JSONObject objResult = new JSONObject();
        try {
            JSONObject objCredentials = new JSONObject();
            // With org.json, putting a null value removes the key, so a null id leaves "token" out
            // of credentials.
            objCredentials.put("token", pushRegistrationId);
            objCredentials.put("bundle_id", DeviceInfoHolder.getInstance().getDeviceInfo().getPackageName2());
            objResult.put("push_platform", DeviceInfoHolder.getInstance().getDeviceInfo().getPlatform());
            objResult.put("client_sw_version", 399);
            objResult.put("credentials", objCredentials);
        } catch (JSONException e) {
            KandyLog.e(TAG, "buildBodyForsendPushCredentials:  " + e.getLocalizedMessage(), e);
        }

        return objResult;

    }
    

    /**
     * Updates Kandy server with the user's push registration id
     *
     */
    public void fetchUserInfo(String registrationId,KandyResponseListener listener){
        // save the registrationId into AcessinInfo class.
        KandyCore.getInstance().getSessionManager().getUser().setPushGCMRegistrationId(registrationId);

          // The id is saved on the session user before the request, so it stays stored even if the
          // request fails.
          sendPushCredentials2(registrationId, listener);
    }
    

    /**
     * Handles received Push Notification from Kandy server. The method will
     * parse the event and pass it to Kandy API listeners
     *
     * @param intent - represents the delivered intent from android system.
     *            <p>
     *            Make sure the {@link Intent} is intended for Kandy SDK.
     *            {@link Bundle} attribute of the intent must contain "message"
     */
    public void handleIntent(Context context, Intent intent, KandyResponseListener listener) {
        // Failure codes sent to the listener: 1006 when getConfig() is null, 511 for a null
        // intent, null extras, or a message that is missing or is not JSON, and 1005 when no event
        // can be built. A non-numeric pushType is thrown instead.
        KandyLog.d(TAG, "handlePushNotification: intent: " + intent);

        // The context is used only to create the lock on the first call; later calls reuse that
        // lock.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "kandy_gcm_wake_lock");
        }

        // keep CPU alive on data
        wakeLock.acquire();

        // The lock has already been acquired, so every branch below must release it, or the CPU
        // stays awake.
        if (getConfig() == null) {
            wakeLock.release();
            KandyLog.e(TAG, "handlePushNotification: SDK isn't initialized, make sure you call Kandy.initialize API");
            if (listener != null) {
                listener.onRequestFailed(1006, "SDK isn't initialized, make sure you call Kandy.initialize API");
            }
        } else {
            if (intent == null) {
                wakeLock.release();
                KandyLog.e(TAG, "handlePushNotification: intent data is null");
                if (listener != null) {
                    listener.onRequestFailed(511, "intent data is null");
                }
                return;
            }
    
            Bundle bundle = intent.getExtras();
    
            if (bundle == null) {
                wakeLock.release();
                KandyLog.e(TAG, "handlePushNotification: intent Bundle data is null");
                if (listener != null) {
                    listener.onRequestFailed(511, "intent Bundle data is null");
                }
                return;
            }
    
            IKandyEvent event = null;
    
            JSONObject jsonMessage = null;
            // extract the event from the intent
            if (bundle.getString("message") != null) {
                // The "message" extra must hold a JSON object string; text that does not parse is
                // treated as a notification from another sender.
                try {
                    String jsonInString = bundle.getString("message");
                    jsonMessage = new JSONObject(jsonInString);
                } catch (JSONException e) {
                    wakeLock.release();
                    KandyLog.w(TAG, "handlePushNotification:  this notification isn't from Kandy servers, ignore it. " + e.getLocalizedMessage(), e);
                    if (listener != null) {
                        listener.onRequestFailed(511, "this notification isn't from Kandy servers, ignore it. " + e.getLocalizedMessage());
                    }
                    return;
                }
            } else {
                wakeLock.release();
                KandyLog.w(TAG, "handlePushNotification:  message not found. this notification isn't from Kandy servers ");
                if (listener != null) {
                    listener.onRequestFailed(511, "this notification isn't from Kandy servers, ignore it. ");
                }
                return;
            }
    
            // tries to build an event from the push
            String pushType = bundle.getString("pushType");
            KandyLog.d(TAG, "handlePushNotification:  received push type: " + pushType);
    
            // A missing or empty pushType falls back to "2". For example, with no pushType extra,
            // parseInt("2") gives 2, which is passed to PushType.fromValue.
            pushType = TextUtils.isEmpty(pushType) ? "2" : pushType;
            PushType gcmIntentType;
            try {
                gcmIntentType = PushType.fromValue(Integer.parseInt(pushType));
            } catch (NumberFormatException e) {
                // For a value such as "abc", the lock is released and the NumberFormatException is
                // rethrown to the caller, and the listener is not called.
                wakeLock.release();
                throw e;
            }
            // A null result means the payload was not recognized as an event, which gives 1005.
            event = MessageEventFactory.createPushEvent(jsonMessage, gcmIntentType);
    
            if (event == null) {
                wakeLock.release();
                KandyLog.w(TAG, "handlePushNotification:  this notification isn't from Kandy servers, SDK ignore it");
    
                if (listener != null) {
                    listener.onRequestFailed(1005, "this notification isn't from Kandy servers, SDK ignore it");
                }
    
                return;
            }
    
            // handle the event received from push
            KandyLog.d(TAG, "handlePushNotification:  passive type: " + gcmIntentType + " type: " + event.getEventType());
            // handleEvents takes a list, so the single event is wrapped in a one-element list.
            ArrayList<IKandyEvent> events = new ArrayList<IKandyEvent>(1);
            events.add(event);
    
            // getConfig() is read again here; if it is null at this point, the call fails with
            // 1006 as above.
            if (getConfig() != null) {
                // The listener goes to handleEvents, which reports the result. The lock is
                // released only after handleEvents returns.
                getConfig().handleEvents(events, listener);
                wakeLock.release();
            } else {
                wakeLock.release();
                KandyLog.e(TAG, "handlePushNotification: SDK isn't initialized, make sure you call Kandy.initialize API");
                if (listener != null) {
                    listener.onRequestFailed(1006, "SDK isn't initialized, make sure you call Kandy.initialize API");
                }
            }
        }
    }

	/**
	 * Clears the push credentials on the server by sending an empty token.
	 */
	public void initialize(KandyResponseListener listener) {
		// Sends "" as the token through sendPushCredentials2, so the token and device id checks
		// there still apply.
		KandyLog.d(TAG, "disablePushNotification: ");
        sendPushCredentials2("", listener);
	}
}
