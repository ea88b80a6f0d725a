package com.ixroto.mobile.api.configuration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.implementation.utilities.DefaultLogUtility;

import java.security.cert.Certificate;

/**
 * Public facade over the static fields of Config. It holds no state of its own, so every instance
 * and every direct reader of Config sees the same values, and each setter takes effect
 * immediately.
 */
public class Configuration
{
    private static Configuration configMgr;

    private Configuration()
    {
        // The created object is not kept, so only the effect of constructing it matters here.
        new DefaultLogUtility();
    }

    // Instance creator - Singleton
    public static Configuration getInstance()
    {
        // Created on the first request; later calls return the same object.
        if (configMgr == null)
        {
            configMgr = new Configuration();
        }
        return configMgr;

    }

    /**
     * For setting username for logging in
     * 
     * @param username
     *            Set the username for logging to spidr
     * 
     */
    public void setUsername(String username)
    {
        Config.userName = username;
    }

    /**
     * For returning username
     * 
     * @return username
     * 
     */
    public String getUsername()
    {
        return Config.userName;
    }

    /**
     * For setting password for logging in
     * 
     * @param password
     *            Set the password for logging to spidr
     * 
     */
    public void setPassword(String password)
    {
        Config.password = password;
    }

    /**
     * For returning password
     * 
     * @return password
     * 
     */
    public String getPassword()
    {
        return Config.password;
    }

    /**
     * For setting servers IP address or domain name to rest api
     * 
     * @param restServerIp
     *            Set server IP address or domain name to rest api
     * 
     */
    public void setRestServerIp(String restServerIp)
    {
        // Also used for the WebSocket notification URL whenever no WebSocket server IP is set.
        Config.restServerIp = restServerIp;
    }

    /**
     * For returning servers IP address or domain name to rest api
     * 
     * @return server IP address or domain name to rest api
     * 
     */
    public String getRestServerIp()
    {
        return Config.restServerIp;
    }

    /**
     * For setting servers port
     * 
     * @param restServerPort
     *            Set server Port
     * 
     */
    public void setRestServerPort(int restServerPort)
    {
        // When no WebSocket port is set (0), the WebSocket notification URL uses this port plus
        // one, so 8080 gives 8081.
        Config.restServerPort = restServerPort;
    }

    /**
     * For returning servers port
     * 
     * @return server Port
     * 
     */
    public int getRestServerPort()
    {
        return Config.restServerPort;
    }

    /**
     * For setting servers IP address or domain name to Web Socket
     * 
     * @param webSocketServerIp
     *            Set Servers Ip address or domain name to web socket
     * 
     */
    public void setWebSocketServerIp(String webSocketServerIp)
    {
        // Passing null clears it, which makes both the WebSocket URL and getWebSocketServerIp fall
        // back to the rest server IP.
        Config.webSocketServerIp = webSocketServerIp;
    }

    /**
     * For returning servers IP address or domain name to Web Socket
     * 
     * @return webSocketServerIp, or the rest server IP if none is set
     * 
     */
    public String getWebSocketServerIp()
    {
        if (Config.webSocketServerIp != null)
        {
            return Config.webSocketServerIp;
        }
        else
        {
            return Config.restServerIp;
        }
    }

    /**
     * For setting servers port for Web Socket
     * 
     * @param webSocketServerPort
     *            Set servers port for web socket
     * 
     */
    public void setWebSocketServerPort(int webSocketServerPort)
    {
        // 0 counts as not set, and the notification URL then uses the rest port plus one.
        Config.webSocketServerPort = webSocketServerPort;
    }

    /**
     * For returning servers port for Web Socket
     * 
     * @return webSocketServerPort
     * 
     */
    public int getWebSocketServerPort()
    {
        // Unlike getWebSocketServerIp, this has no fallback. It returns 0 when unset, even though
        // the notification URL then uses the rest port plus one.
        return Config.webSocketServerPort;
    }

    /**
     * Set Logger to write the logs SCEE API
     * 
     * @param log
     *            Set Logger to Write the logs
     */
    public void setLogger(LoggingInterface log)
    {
        Config.log = log;
    }

    /**
     * Return the configured log
     * 
     * @return Logging interface which handles the logs
     */
    public LoggingInterface getLogger()
    {
        return Config.log;
    }

    /**
     * Toggle to disable or Enable http protocol.by default http protocol is
     * false.
     * 
     * @param requestProtocolHttp
     *            if set to true , http protocol else https protocol
     */
    public void setRequestHttpProtocol(boolean requestProtocolHttp)
    {
        Config.requestHttpProtocol = requestProtocolHttp;

    }

    /**
     * Returns if SCEE interacting with SCEG via htt protocol or not.
     * 
     * @return True or False.
     */
    public boolean getRequestHttpProtocol()
    {
        return Config.requestHttpProtocol;
    }

    /**
     * Sets the status of DTLS
     * 
     * @param isDTLSActive
     *            A flag, set to true if DTLS is enabled.
     */
    public void setDTLS(boolean isDTLSActive)
    {
        Config.DTLS = isDTLSActive;
    }

    /**
     * isDTLS_Active
     * 
     * @return The status of DTLS
     */
    public boolean isDTLS()
    {
        return Config.DTLS;
    }

    /**
     * Sets the ICE server address for the answering call
     * 
     * @param iceServer
     *            To set the ICE server domain name
     */
    public void setIceServer(String iceServer)
    {
        Config.iceServer = iceServer;
    }

    /**
     * Gets the ICE server address for the answering call
     * 
     * @return The ICE server domain name
     */
    public String getIceServer()
    {
        return Config.iceServer;
    }

    /**
     * Sets the camera resolution for the outgoing call
     * 
     * @param videoResolution
     *            Set the resolution of the video call per Video Resolutions
     *            {@link VideoResolution}
     */
    public void setVideoResolution(VideoResolution videoResolution)
    {
        Config.videoResoultion = videoResolution;
    }

    /**
     * Retrieves the supported video resoution/s
     * 
     * @return Video resolutions {@link VideoResolution}
     */
    public VideoResolution getVideoResolution()
    {
        return Config.videoResoultion;
    }

    /**
     * Sets the frames per second
     * 
     * @param fps
     *            Frames per seconds
     */
    public void setFps(String fps)
    {
        Config.fps = fps;
    }

    /**
     * @return frames per second
     */
    public String getFps()
    {
        return Config.fps;

    }

    /**
     * Returns the subscription expiration time
     * 
     * @return expiration time
     */
    public int getSubscriptionExpireTime()
    {
        // Reads Config.subscriptionParameters, which no setter here assigns. It starts null, so
        // calling this before it is set throws NullPointerException.
        return Config.subscriptionParameters.getExpireTime();
    }

    /**
     * Returns the notification type i.e websocket or longpolling $see:
     * NotificationType
     */
    public Constants.NotificationType getNotificationType()
    {
        return Config.notificationType;
    }

    /**
     * Toggle notification Scheme between WebSocket & Long polling
     * 
     * @param notificationType
     */
    public void setNotificationType(Constants.NotificationType notificationType)
    {
        // Decides which form getNotificationUrl builds, and Config's default is WebSocket. Any
        // type other than WebSocket or LongPolling makes that URL null.
        Config.notificationType = notificationType;
    }

    /**
     * 
     * @param serverCertificate
     *            certificate used for communicating with server
     */
    public void setServerCertificate(Certificate serverCertificate)
    {
        Config.serverCertificate = serverCertificate;
    }

    /**
     * 
     * @return certificate configured for communicating with server
     */
    public Certificate getServerCertificate()
    {
        return Config.serverCertificate;
    }

    /**
     * 
     * @param isEnabled
     *            : Enables auditing if selected
     */
    public void setAuditEnabled(boolean isEnabled)
    {
        Config.isAudit = isEnabled;
    }

    /**
     * 
     * @return true if audit is enabled
     */
    public boolean isAuditEnabled()
    {
        return Config.isAudit;
    }

    /**
     * 
     * @param timeInSeconds
     *            : Sets the frequency of audit
     */
    public void setAuditFrequence(int timeInSeconds)
    {
        // The value is in seconds, and Config starts it at 60.
        Config.auditFrequence = timeInSeconds;
    }

    /**
     * 
     * @return frequency of audit
     */
    public int getAuditFrequence()
    {
        return Config.auditFrequence;

    }

    /**
     * Sets the selected orientation mode.
     * 
     * @param mode
     *            The sent orientation mode.
     */
    public void setOrientationMode(OrientationMode mode)
    {
        Config.orientationMode = mode;
    }

    /**
     * Gets the selected orientation mode.
     */
    public OrientationMode getOrientationMode()
    {
        return Config.orientationMode;
    }
    
    /**
     * Audio codec type that can be used for call 
     * AC_NOT_SPECIFIED : leave the selection to default setting of media engine
     * AC_PCMA : PCMA audio codec type
     * AC_PCMU : PCMU audio codec type
     * AC_OPUS : OPUS audio codec type
     * AC_ISAC : ISAC audio codec type
     */
    public enum AudioCodecType
    {
        AC_PCMA,
        AC_PCMU,
        AC_OPUS,
        AC_ISAC,
        /**
         * This is Config's default for preferedAudioCodec.
         */
        AC_NOT_SPECIFIED
    }
    
    /**
     * Sets the preferred audio codec for calls
     * 
     * @param codecType
     *            The preferred audio codec type
     */
    public void setPreferedAudioCodec(AudioCodecType codecType)
    {
        // There is no getter here; the value is read from Config.preferedAudioCodec.
        Config.preferedAudioCodec = codecType;
    }
}
