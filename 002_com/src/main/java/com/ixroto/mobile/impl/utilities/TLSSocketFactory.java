package com.ixroto.mobile.impl.utilities;

import android.os.Build;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another SSLSocketFactory and passes every call through unchanged. The only change is to
 * the enabled protocols on the sockets it returns.
 */
@SuppressWarnings("WeakerAccess")
public class TLSSocketFactory extends SSLSocketFactory {
    public static final String TAG = "TLSSocketFactory";
    private final SSLSocketFactory internalSSLSocketFactory;

    /**
     * Constructor for the TLSSocketFactory.
     * It uses an instance of internal SSLSocketFactory
     * @param internalSSLSocketFactory ssl instance
     */
    @SuppressWarnings("SameParameterValue")
    public TLSSocketFactory(SSLSocketFactory internalSSLSocketFactory) {
        // Must be non-null, since every method dereferences it.
        this.internalSSLSocketFactory =  internalSSLSocketFactory;
    }

    /**
     * Returns the cipher suites that are enabled by default
     * @return cipher suites that are enabled by default
     */
    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are left exactly as the wrapped factory reports them.
        return internalSSLSocketFactory.getDefaultCipherSuites();
    }

    /**
     * Returns the names of the cipher suites that are supported
     * and could be enabled for an SSL connection.
     * These cipher suites are supported by the underlying SSL
     * implementation.
     * @return cipher suites supported by SSL
     */
    @Override
    public String[] getSupportedCipherSuites() {
        return internalSSLSocketFactory.getSupportedCipherSuites();
    }

    /**
     * Returns a socket layered over the specified socket, connected to the specified host and port.
     * @param  socket to be wrapped
     * @param  host that the ssl socket is connected to.
     * @param  port that ssl socket is connected to
     * @param  autoClose that socket will automatically close when its outermost SSLSocket is closed.
     * @return ssl socket to specified host, port, and autoClose setting
     * @throws IOException
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(socket, host, port, autoClose));
    }

    /**
     * Creates a socket and connects it to the specified remote host on the specified remote port.
     * @param  host The host to connect to
     * @param  port The port to connect to
     * @return The socket
     * @throws IOException
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
    }

    /**
     * Creates a socket and connects it to the specified remote host on the specified remote port.
     * @param  host The host to connect to
     * @param  port The port to connect to
     * @param localAddress The local address to which to bind the outgoing connection.
     * @param localPort The local port number to which to bind the outgoing connection
     * @return The socket
     * @throws IOException
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localAddress, localPort));
    }

    /**
     * Creates a socket and connects it to the specified remote address on the specified remote port.
     * @param  address The address to connect to
     * @param  port The port to connect to
     * @return The socket
     * @throws IOException
     */
    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port));
    }

    /**
     * Creates a socket and connects it to the specified remote address on the specified remote port.
     * @param  address The host to connect to
     * @param  port The port to connect to
     * @param localAddress The local address to which to bind the outgoing connection.
     * @param localPort The local port number to which to bind the outgoing connection
     * @return The socket
     * @throws IOException
     */
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Creates an unconnected socket.
     * @return The socket
     * @throws IOException
     */
    @Override
    public Socket createSocket() throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
    }

    /**
     * Enables all supported protocols for SSLSocket for API level lower than 21.
     * @param socket
     * @return The socket
     */
    private Socket enableTLSOnSocket(Socket socket) {

        // Below API 21, Android may support TLS 1.1 and 1.2 without enabling them by default, so
        // every supported protocol is switched on. On API 21 and above, and for sockets that are
        // not SSLSockets, the socket is returned untouched.
        if (socket instanceof SSLSocket && Build.VERSION.SDK_INT < 21) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Enabling all supported protocols: "
                    + Arrays.toString(((SSLSocket)socket).getSupportedProtocols()));
            ((SSLSocket)socket).setEnabledProtocols(((SSLSocket)socket).getSupportedProtocols());
        }

        return socket;
    }
}
