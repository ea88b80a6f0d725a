package com.ixroto.kandy.api.services.mpv;

/**
 * contains the list of Annotation type, used to specify the type of annotation in MPC room.
 */
public enum KandyMultiPartyConferenceAnnotation {

    NONE, ALL, NICKNAME;

    /**
     * Each constant maps to its lowercase name. The default branch is reached only if a constant
     * is added without a case here.
     */
    @Override
    public final String toString() {
        final String retVal;
        switch (this) {
            case NONE:
                retVal = "none";
                break;
            case ALL:
                retVal = "all";
                break;
            case NICKNAME:
                retVal = "nickname";
                break;
            default:
                retVal = super.toString();
                break;
        }
        return retVal;
    }
}
