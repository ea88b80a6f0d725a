/*
 * Process-wide singleton that keeps the pinned certificate thumbprints and the pinning on/off
 * flag. Thumbprints come from the server through setTrustedCertificateThumbprints, which replaces
 * the in-memory list and saves it comma-joined in Preferences. apply reloads that saved list and
 * re-reads the flag from the global settings. Until apply runs, the flag is false and the list is
 * empty. Both paths skip Preferences when Kandy has no application context, so they then work on
 * memory only.
 */
package com.ixroto.kandy.data.persistence;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.storage.Preferences;

import org.json.JSONArray;

/**
 * Certificate pinning policy: the trusted thumbprints, kept in the preferences, and whether
 * pinning is on (the global settings switch).
 */
public final class ConnectionPolicy implements Persistence {

    private static final String KEY_THUMBPRINTS = "trustedCertificateThumbprints";

    private static ConnectionPolicy instance = null;

    /**
     * Never null: it starts empty and is only ever replaced by a whole new array.
     */
    private String[] pinnedHashes = new String[0];
    private boolean pinningEnabled;

    private ConnectionPolicy() {
    }

    public static synchronized ConnectionPolicy getInstance() {
        if (instance == null) {
            instance = new ConnectionPolicy();
        }
        return instance;
    }

    /**
     * Loads the stored thumbprints and takes the pinning switch of the global settings.
     */
    public synchronized void apply() {
        if (Kandy.getApplicationContext() != null) {
            String stored = Preferences.getInstance().getString(KEY_THUMBPRINTS, null);
            if (stored != null) {
                // An empty stored string is mapped by hand because "".split(",") yields one empty
                // element, which would count as a pin. A null value, meaning nothing was stored,
                // keeps the current list.
                pinnedHashes = stored.length() == 0 ? new String[0] : stored.split(",");
            }
        }
        // The flag is re-read even without a context, so a settings change takes effect on the
        // next apply.
        pinningEnabled = KandyGlobalSettingsImpl.getInstance().isCertificatePinningEnabled();
    }

    public static void applyPolicy() {
        getInstance().apply();
    }

    public static boolean isPinningEnabled() {
        return getInstance().pinningEnabled;
    }

    @Override
    public synchronized String[] getPinnedHashes() {
        return pinnedHashes;
    }

    @Override
    public synchronized void setTrustedCertificateThumbprints(JSONArray thumbprints) {
        String[] hashes = new String[thumbprints.length()];
        for (int i = 0; i < hashes.length; i++) {
            hashes[i] = thumbprints.optString(i);
        }
        pinnedHashes = hashes;
        if (Kandy.getApplicationContext() != null) {
            // Stored as one comma-joined string. For example, ["ab12","cd34"] becomes "ab12,cd34",
            // which apply splits back into the same two entries.
            Preferences.getInstance().putString(KEY_THUMBPRINTS, TextUtils.join(",", hashes));
        }
    }
}
