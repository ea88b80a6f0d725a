/*
 * Produces SSL socket factories for HTTPS connections. On devices older than KitKat, it wraps a
 * TLSv1 context's factory so that each socket it makes has TLS 1.1 and 1.2 switched on.
 * createSslSocketFactory chooses between the wrapped and the plain factory by SDK level and
 * protocol name. setupSslFactory applies the result to one connection or to the process-wide
 * default. Every createSocket overload delegates, then passes the socket through
 * enableTlsProtocols.
 */
package com.ixroto.kandy.http;

import android.os.Build;

import com.ixroto.kandy.api.utils.KandyLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Socket factory that enables only the TLS 1.1 and TLS 1.2 protocols on the sockets it creates.
 */
public final class TlsSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public static SSLSocketFactory createSslSocketFactory(String protocol, TrustManager[] trustManager) throws NoSuchAlgorithmException, KeyManagementException {

        // With SDK 16 and "TLS" the result is a TlsSocketFactory around a TLSv1 context; with SDK
        // 21, or a protocol name lacking "TLS", it is that protocol's own factory.
        if (Build.VERSION.SDK_INT < 19 && protocol.contains("TLS")) {
            // before KitKat, wrap a TLSv1 context so that TLS 1.1 and 1.2 get enabled on each socket
            final SSLContext sslc = SSLContext.getInstance("TLSv1");
            // A null trust manager array makes init fall back to the platform's default trust
            // managers.
            sslc.init(null, trustManager, null);
            return new TlsSocketFactory(sslc.getSocketFactory());
        }
        final SSLContext sslc = SSLContext.getInstance(protocol);
        sslc.init(null, trustManager, null);
        return sslc.getSocketFactory();
    }

    public static void setupSslFactory(HttpURLConnection conn) {
        // no need for android Kitkat and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            final SSLSocketFactory sslSocketFactory = createSslSocketFactory("TLS", null);
            // When the connection is null or not HTTPS, the factory becomes the default for every
            // HttpsURLConnection created afterwards, not just this one.
            if (conn != null && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            }
            else {
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            }
        } catch (KeyManagementException e) {
            // Failures are only logged, so the connection goes ahead with whatever factory it
            // already had.
            KandyLog.e("NoSSLv3SocketFactory", "NoSSLv3SocketFactory:setupSSLFactory:  " + e.getLocalizedMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            KandyLog.e("NoSSLv3SocketFactory", "NoSSLv3SocketFactory:setupSSLFactory:  " + e.getLocalizedMessage(), e);
        }
    }

    public TlsSocketFactory() {
        // The public constructor wraps the current default factory, which setupSslFactory may
        // already have replaced.
        this.delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    private TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are passed through from the delegate unchanged; only the protocol list is
        // altered.
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

	/*
     * Hook into socket creation so that we can insert TLS1.1 (or TLS1.2)
     * protocol support into the existing socket.
	 */

    private static Socket enableTlsProtocols(Socket socket) {
        // Non-SSL sockets pass through untouched; for SSL sockets the enabled list is replaced
        // outright, so TLSv1 itself is no longer offered.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1","TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Every overload applies the same protocol list, so no socket from this factory ends up
        // with a different set.
        return enableTlsProtocols(this.delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port,
                               boolean autoClose) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(s, host, port,
                autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(host, port,
                localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(address, port,
                localAddress, localPort));
    }
}
