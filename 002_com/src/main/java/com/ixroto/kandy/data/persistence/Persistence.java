/*
 * Contract for storing the server's trusted certificate thumbprints and reading them back as a
 * string array.
 */
package com.ixroto.kandy.data.persistence;

import org.json.JSONArray;

/**
 * Keeps the trusted certificate thumbprints the server sends with the domain data.
 */
public interface Persistence {

    String[] getPinnedHashes();

    void setTrustedCertificateThumbprints(JSONArray thumbprints);
}
