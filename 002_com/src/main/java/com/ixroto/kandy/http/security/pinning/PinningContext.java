/*
 * Lazily built singleton holding the platform's default X509 trust manager, which the pinning
 * trust manager delegates its standard checks to.
 */
package com.ixroto.kandy.http.security.pinning;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Holds the platform's trust manager, which pinned connections check the chain with first.
 */
public final class PinningContext {

    private static PinningContext instance = null;

    private final X509TrustManager systemTrustManager;

    private PinningContext() throws NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory use the platform's default trusted CA store.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            // Rethrown unchecked, so getInstance declares only NoSuchAlgorithmException.
            throw new IllegalStateException(e);
        }
        // Takes the first manager of the array, cast to X509TrustManager.
        systemTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    public static synchronized PinningContext getInstance() throws NoSuchAlgorithmException {
        // If construction throws, instance stays null, so the next call tries again.
        if (instance == null) {
            instance = new PinningContext();
        }
        return instance;
    }

    public X509TrustManager getSystemTrustManager() {
        return systemTrustManager;
    }
}
