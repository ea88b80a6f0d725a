package com.ixroto.mobile.core.config;

import com.ixroto.mobile.api.configuration.Configuration;
import com.ixroto.mobile.api.configuration.OrientationMode;
import com.ixroto.mobile.api.configuration.VideoResolution;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.LoggingInterface;

import java.security.cert.Certificate;

/**
 * Process-wide settings held in static fields. Configuration reads and writes these same fields,
 * so there is one set of values for the whole process.
 */
public class Config
{

    // TAG used for debugging
    public final static String TAG = "Config";

    // Login type
    public static Constants.LoginType loginType = Constants.LoginType.NORMAL;

    // user name
    public static String userName;

    // user password
    public static String password;

    // Rest protocol , IP and port details
    public static String restServerIp;

    public static int restServerPort;

    // Long poll time
    public static final int longPollingTime = 30; // in seconds

    // WebSocket IPAddress & Port
    public static String webSocketServerIp;

    /**
     * 0 means unset, and getNotificationUrl then uses restServerPort + 1.
     */
    public static int webSocketServerPort;

    /**
     * Appended unchanged after host and port in every notification URL.
     */
    public static String notificationChannel; // New Channel which has to be

    // formed from notification channel ID

    public static String notificationChannelID;

    // Notification type : LongPolling,WebSocket
    public static Constants.NotificationType notificationType = Constants.NotificationType.WebSocket;

    // Prefix used for notification channel
    public static String urlExtra;

    // Log Utility to print or write logs
    public static LoggingInterface log;

    /* Subscription parameters */
    public static SubscriptionParametersInterface subscriptionParameters;

    // Address of the ICE server
    public static String iceServer;

    // video resolution
    public static VideoResolution videoResoultion;

    // Hold Frames per Second
    public static String fps;

    // whether to use DTLS call
    public static boolean DTLS;

    // Flag to make communication over HTTP / HTTPs
    public static boolean requestHttpProtocol;

    // This holds all the server certificates used to the SSL communication
    public static Certificate serverCertificate;

    // SCEE sdk version for diagnostic purposes
    public static int versionMajor = 3;

    public static int versionMinor = 0;

    public static int versionPatch = 0;

    // This hold beta version starting form beta 1 for beta release and 0 means
    // production release
    public static int versionBeta = 0;

    // Auditing enable or not ? Flag
    public static boolean isAudit;

    // Auditing frequency defined by this by Default after every 1 Min
    public static int auditFrequence = 60;

    // IM display name for a user
    public static String IMdisplayName;

    // Application orientation mode
    public static OrientationMode orientationMode;
    
    //preferred audio codec
    public static Configuration.AudioCodecType preferedAudioCodec = Configuration.AudioCodecType.AC_NOT_SPECIFIED;
    
    // Returns the scheme prefix for the notification channel, following the
    // HTTP / HTTPs setting
    private static String getNotificationScheme(boolean webSocket)
    {
        // false, the default, gives the secure scheme for either transport.
        if (webSocket)
        {
            return requestHttpProtocol ? "ws://" : "wss://";
        }
        return requestHttpProtocol ? "http://" : "https://";
    }

    // Method to return notification channel
    public static String getNotificationUrl()
    {
        // form notifcation channel on basis of Notification enbaled or not :
        // EnableWebSocket:
        if (notificationType.equals(Constants.NotificationType.WebSocket))
        {
            if ((webSocketServerIp == null) && (webSocketServerPort == 0))
            {
                // Form url by restServerIp & restServerPort with notification channel
                // suffix
                return getNotificationScheme(true) + restServerIp + ":" + (restServerPort + 1) + notificationChannel;
            }
            else if ((webSocketServerIp == null) && (webSocketServerPort != 0))
            {
                // The WebSocket IP falls back to the rest IP independently of the port.
                return getNotificationScheme(true) + restServerIp + ":" + webSocketServerPort + notificationChannel;

            }
            else if ((webSocketServerIp != null) && (webSocketServerPort == 0))
            {
                return getNotificationScheme(true) + webSocketServerIp + ":" + (restServerPort + 1) + notificationChannel;
            }
            else
            {
                return getNotificationScheme(true) + webSocketServerIp + ":" + webSocketServerPort + notificationChannel;
            }
        }
        else if (notificationType.equals(Constants.NotificationType.LongPolling))
        {
            return getNotificationScheme(false) + getBaseUrl() + notificationChannel;
        }
        else
        {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Unkonown notification type");
            // Callers get null for any other type.
            return null;
        }

    }

    // Method returns base URL
    public static String getBaseUrl()
    {
        return restServerIp + ":" + restServerPort;
    }
}
