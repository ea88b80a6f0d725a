/*
 * X509TrustManager that adds pinning on top of the platform checks it gets from PinningContext. A
 * server chain must first pass the platform check, and then at least one certificate in it must
 * hash to a pinned value. Client checks and accepted issuers are delegated unchanged. Pins are
 * compared after removing whitespace and colons, ignoring case.
 */
package com.ixroto.kandy.http.security.pinning;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server chain that the platform trusts and that holds a certificate whose SHA-1
 * thumbprint (hex) is one of the pinned hashes.
 */
public final class PinnedTrustManager implements X509TrustManager {

    private final PinningContext context;
    /**
     * Used as given; an empty array makes every server check fail, and null entries are skipped.
     */
    private final String[] pins;

    public PinnedTrustManager(PinningContext context, String[] pins) {
        this.context = context;
        this.pins = pins;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        context.getSystemTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The platform check runs first and throws on an untrusted chain, so pinning can only
        // narrow trust, never widen it.
        context.getSystemTrustManager().checkServerTrusted(chain, authType);
        // A match at any position counts, leaf, intermediate or root, so pinning a CA accepts
        // every platform-trusted chain that contains it.
        for (X509Certificate cert : chain) {
            String thumbprint = thumbprint(cert);
            for (String pin : pins) {
                // Normalises the pin; for example, "AB:CD:EF..." and "abcdef..." both compare
                // equal to the lower-case hex thumbprint.
                if (pin != null && pin.replaceAll("[\\s:]", "").equalsIgnoreCase(thumbprint)) {
                    return;
                }
            }
        }
        throw new CertificateException("no pinned certificate in the server chain");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return context.getSystemTrustManager().getAcceptedIssuers();
    }

    /**
     * SHA-1 over the DER encoding, as 40 lower-case hex characters. %02x on a byte gives two
     * digits even for negative values; for example, (byte) -1 gives "ff".
     */
    private static String thumbprint(X509Certificate cert) throws CertificateException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so that a missing SHA-1 provider surfaces as a failed certificate check.
            throw new CertificateException(e);
        }
    }
}
