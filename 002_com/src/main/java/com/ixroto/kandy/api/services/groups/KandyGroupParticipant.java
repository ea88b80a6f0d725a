/*
 * Holds one group member's KandyRecord with mute and admin flags. KandyGroup finds an entry by
 * comparing this record with equals, then reads or changes its mute flag.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

public class KandyGroupParticipant {

    private KandyRecord mParticipant;

    private boolean isMuted;

    private boolean isAdmin;

    /**
     * The record is stored as given, null included, and both flags start false until a setter
     * changes them.
     */
    public KandyGroupParticipant(KandyRecord participant) {
        mParticipant = participant;
        isMuted = false;
        isAdmin = false;
    }

    public void setMute(boolean mode) {
        isMuted = mode;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public KandyRecord getParticipant() {
        return mParticipant;
    }

    @Override
    public String toString() {
        return "KandyGroupChatParticipant [mParticipant=" + mParticipant + ", isMuted=" + isMuted + ", isAdmin="
                + isAdmin + "]";
    }
}
