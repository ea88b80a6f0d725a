/*
 * Keeps SDK-wide settings as mutable static fields and builds server URLs from their current
 * values. getNotificationUrl joins a scheme, host and port chosen from the REST and WebSocket
 * fields with a path made from REST_SERVICE_BASE, userName and notificationChannelID. getBaseUrl
 * and getUrlPrefix supply the REST host part for long polling. requestTurnCredential scans the
 * configured ICE servers. Nothing is cached, so the URL methods reflect whatever the fields hold
 * when they are called, and string concatenation turns unset host or user fields into the text
 * "null".
 */
package com.ixroto.mobile.impl.utilities;

import android.hardware.Camera;

import com.ixroto.mobile.api.utilities.AudioCodecConfiguration;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * ConfigParameters for SDK configurations.
 * 
 */
public class Config {
	private static final String TAG = "Config";
	public static final String MOBILE_SDK_VERSION = "4.4.2";

	public static final int longPollingTime = 30;
	public static SubscriptionParameters subscriptionParameters = new SubscriptionParameters();
	public static Constants.LoginType loginType = Constants.LoginType.NORMAL;
	public static String userName;
	public static String password;
	public static String restServerIp;
	/**
	 * getNotificationUrl treats 0 as "no separate WebSocket port" and then uses restServerPort +
	 * 1.
	 */
	public static int restServerPort = 0;
	/**
	 * When this is null, getNotificationUrl uses restServerIp as the WebSocket host.
	 */
	public static String webSocketServerIp;
	public static int webSocketServerPort = 0;
	public static int webSocketIdleTimeout = 30;
	public static boolean securedWSProtocol = false;
	public static String notificationChannelID;
	public static String subscriptionID;
	public static Constants.NotificationType notificationType = Constants.NotificationType.WebSocket;

	public static boolean requestHttpProtocol = false;

	public static Constants.CertificateValues certificateValues;
	public static Certificate serverCertificate;

	public static LoggingInterface log;
	public static Constants.LogLevel logLevel = Constants.LogLevel.TRACE_WEBRTC;

	/**
	 * requestTurnCredential reads its entries when deciding whether TURN credentials are missing.
	 */
	public static ICEServers ICEServers = new ICEServers();
	public static String defaultICEUsername = "";
	public static String defaultICEPassword = "";

	public static Camera.Size videoResolution;
	public static String fps;
	public static boolean DTLS = false;
	public static boolean rtcpmuxEnabled = true;

	public static CodecSet preferredCodecSet = new CodecSet();

	public static int dtmfToneDuration = 600;
	public static OrientationMode orientationMode;

	public static int ICECollectionTimeout = 0;

	public static ICEOptions iceOption = ICEOptions.ICE_VANILLA;

	public static int defaultCameraMode = Camera.CameraInfo.CAMERA_FACING_FRONT;
	public static ArrayList<String> nativeLibraryHashes = new ArrayList<String>(Arrays.asList("a85826ef57aa019bf4390d5e2f828156", "338b7c3efb154935c28f2c22d4cce611", "217fcae4943c878725a45b31114bd4e9"));

	/** MD5 of the native library the impl.ServiceProvider release checks for. */
	public static String nativeLibraryHash = "c3cb6047d7fdc1042bc915e7e1859491";

	/** Notification channel path given by the subscription (impl.services.registration). */
	public static String notificationChannel;

	public static boolean isAudit = false;
	public static int auditFrequence = 60;
	public static String kandyVersion = "none";

	public static String kandyToken;

	public static SupportedFeatures supportedFeatures = new SupportedFeatures();

	public static AudioCodecConfiguration audioCodecConfiguration;

	/**
	 * @return Notification Url (Long Polling or WebSocket).
	 */
	public static String getNotificationUrl() {

		String notificationUrl = null;
		// Both notification types share this path; for example, userName "u1" and
		// notificationChannelID "c1" give "/rest/version/1/user/u1/websocket/c1", including for
		// long polling.
		String url = ImplementationConstants.REST_SERVICE_BASE + userName + "/websocket/" + notificationChannelID;
		if (notificationType.equals(Constants.NotificationType.WebSocket)) {
			String urlPrefix = "ws://";
			if (securedWSProtocol) {
				urlPrefix = "wss://";
			}
			if (webSocketServerIp == null && webSocketServerPort == 0) {
				notificationUrl = urlPrefix + restServerIp + ":" + (restServerPort + 1) + url;
			} else if (webSocketServerIp == null && webSocketServerPort != 0) {
				notificationUrl = urlPrefix + restServerIp + ":" + webSocketServerPort + url;
			} else if (webSocketServerIp != null && webSocketServerPort == 0) {
				notificationUrl = urlPrefix + webSocketServerIp + ":" + (restServerPort + 1) + url;
			} else {
				notificationUrl = urlPrefix + webSocketServerIp + ":" + webSocketServerPort + url;
			}
		} else if (notificationType.equals(Constants.NotificationType.LongPolling)) {
			notificationUrl = Config.getUrlPrefix() + Config.getBaseUrl() + url;
		} else {
			// For any other type this logs an error and the method returns null.
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Unkonown notification type");
		}

		return notificationUrl;
	}

	/**
	 * @return Base Url
	 */
	public static String getBaseUrl() {
		// Has no scheme, so callers prepend getUrlPrefix; an unset host and port yield "null:0".
		String baseUrl = restServerIp + ":" + restServerPort;
		return baseUrl;
	}

	/**
	 * @return Url Prefix (Http or Https).
	 */
	public static String getUrlPrefix() {
		String urlPrefix = "http://";
		if (!requestHttpProtocol) {
			urlPrefix = "https://";
		}
		return urlPrefix;
	}

	// To know whether turn credential should be requested or not
	public static boolean requestTurnCredential() {
		// Returns true at the first server whose URL starts with "turn:" or "turns:" and whose
		// username and password are both empty. STUN entries and TURN entries that have
		// credentials are skipped, and an empty list gives false.
		for (ICEServers.ICEServer server : ICEServers.getIceServers()) {
			if ((server.getUrl().startsWith("turn:") || server.getUrl().startsWith("turns:")) && server.getUsername().equals("") && server.getPassword().equals("")) {
				return true;
			}
		}
		return false;
	}

}
