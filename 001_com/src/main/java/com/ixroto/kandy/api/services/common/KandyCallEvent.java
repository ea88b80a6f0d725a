package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.BaseKandyEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * abstract Event from KandyCall service
 *
 */
public abstract class KandyCallEvent extends BaseKandyEvent {

    private static final String TAG = KandyCallEvent.class.getSimpleName();

    private boolean mIsPSTN;
    private boolean mIsVideo;
    private KandyRecord mSource;
    private String mVia;
    private KandyRecord mDestination;

    /**
     * @return boolean true if it is Webrtc <=> pstn call
     */
    public boolean isPSTN() {
        return mIsPSTN;
    }

    /**
     * @param isPSTN Is call pstn endpoint
     */
    public void setIsPSTN(boolean isPSTN) {
        this.mIsPSTN = isPSTN;
    }

    /**
     * @return boolean true if it is pure video call
     */
    public boolean isVideo() {
        return mIsVideo;
    }

    /**
     * @param isVideo Is this video call
     */
    public void setIsVideo(boolean isVideo) {
        this.mIsVideo = isVideo;
    }

    /**
     * Accessor for source record
     * @return source record
     */
    public KandyRecord getSource() {
        return mSource;
    }

    /**
     * Accessor for source record
     * @param source User data
     */
    public void setSource(KandyRecord source) {
        this.mSource = source;
    }

    /**
     * Accessor for via field.
     * @return via user devices (sip contact header)
     */
    public String getVia() {
        return mVia;
    }

    /**
     * Accessor for via field.
     * @param via devices (sip contact header)
     */
    public void setVia(String via) {
        this.mVia = via;
    }

    /**
     * Gets the destination.
     * @return the destination
     */
    public KandyRecord getDestination() {
        return mDestination;
    }

    /**
     * Sets the destination
     * @param destination the destination to set
     */
    public void setDestination(KandyRecord destination) {
        this.mDestination = destination;
    }

    @Override
    public void initFromJson(JSONObject sdkMessageParams) {
        // Base fields are parsed first. Each key below is read in its own try, so a missing or bad
        // key leaves only that field at its previous value and the rest still parse.
        super.initFromJson(sdkMessageParams);

        try {
            // getBoolean also accepts the strings true and false. Any other value, or a missing
            // key, leaves the flag unchanged.
            this.mIsPSTN = sdkMessageParams.getBoolean("is_PSTN");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try {
            this.mIsVideo = sdkMessageParams.getBoolean("is_video");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try {
            String sourceURI = sdkMessageParams.getString("source");
            // The URI is normalized before KandyRecord is built. A value KandyRecord rejects is
            // logged at error level, and the source stays as it was.
            sourceURI = KandyRecord.normalize(sourceURI);
            this.mSource = new KandyRecord(sourceURI);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException ile) {
            KandyLog.e(TAG, "initFromJson:  " + ile.getLocalizedMessage(), ile);
        }

        try {
            this.mVia = sdkMessageParams.getString("via");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try {
            String destinationURI = sdkMessageParams.getString("destination");
            // The destination is handled like the source: it is normalized first, and on rejection
            // it keeps its previous value.
            destinationURI = KandyRecord.normalize(destinationURI);
            this.mDestination = new KandyRecord(destinationURI);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException ile) {
            KandyLog.e(TAG, "initFromJson:  " + ile.getLocalizedMessage(), ile);
        }
    }
}
