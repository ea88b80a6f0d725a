package com.ixroto.kandy.service.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.api.services.presence.PresenceInterface;

import java.util.Date;

/**
 * The presence mapper, to use in order to convert from Spidr presence to <Kandy> presence.
 *
 */
public class PresenceMapper {

    private static final String TAG = PresenceMapper.class.getSimpleName();

    /**
     * Convert Spidr presence to Kandy presence.
     *
     * @param spidrPresence the Spidr presence.
     * @return the conunterpart presence object.
     */
    public static IKandyPresence toKandyPresence(final PresenceInterface spidrPresence){

        // The returned object holds spidrPresence and reads it on each call. Every getUser call
        // normalizes the contact name again.
        return new IKandyPresence() {
            @Override
            public KandyRecord getUser() {
                String contactName = spidrPresence.getContactName();
                // Stays null when the contact name is null or fails normalization. A normalization
                // failure is logged, not thrown.
                KandyRecord user = null;
                if(contactName != null) {
                    try {
                        String formattedRecord = KandyRecord.normalize(contactName);
                        user = new KandyRecord(formattedRecord);
                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.e(TAG, "getUser:  " + e.getLocalizedMessage(), e);
                    }
                }
                return user;
            }
            @Override
            public Date getLastSeenDate() {
                // No last-seen date is supplied, so this always returns null.
                return null;
            }
        };
    }
}
