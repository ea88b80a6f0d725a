package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.AbstractChatEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for incoming/missed call event
 */
abstract public class KandyCallEvent extends AbstractChatEvent {
	private static final String TAG = KandyCallEvent.class.getSimpleName();
	

	/**
	 * Call was made over using service provider, or not over internet connection
	 */
	private boolean mIsPSTN;
	/**
	 * If it is video call
	 */
	private boolean mIsVideo;
	/** origin of the call */
	private KandyRecord mSource;
	/** E164 number, pstn-provisioning */
	private String mVia;
	
	
	
	/**
	 * Will indicates if the call was made by PSTN (using service provider) 
	 * @return true if the call was made over using service provider, otherwise false
	 */
	public boolean isPSTN() {
		return mIsPSTN;
	}

	/**
	 * Will indicates if the call was made by PSTN (using service provider)
	 * 
	 * @param isPSTN
	 *            Value will be used by {@link #isPSTN()}
	 */
	public void setIsPSTN(boolean isPSTN) {
		this.mIsPSTN = isPSTN;
	}

	/**
	 * @return the mIsVideo
	 */
	public boolean isVideo() {
		return mIsVideo;
	}

	/**
	 * @param isVideo the isVideo to set
	 */
	public void setIsVideo(boolean isVideo) {
		this.mIsVideo = isVideo;
	}

	/**
	 * @return origin of the call
	 */
	public KandyRecord getSource() {
		return mSource;
	}

	/**
	 * @param source the origin of the call to set
	 */
	public void setSource(KandyRecord source) {
		this.mSource = source;
	}

	/**
	 * @return E164 number, pstn-provisioning
	 */
	public String getVia() {
		return mVia;
	}

	/** E164 number, pstn-provisioning
	 * @param via the via to set
	 */
	public void setVia(String via) {
		this.mVia = via;
	}
	
	@Override
	public void initFromJson(JSONObject data) {
		// The base event fields are parsed first, then the call fields below, each inside its own
		// try block.
		super.initFromJson(data);
		// Each key is read separately, so a missing or mistyped key is only logged and leaves that
		// one field at its old value (false or null), while the rest still parse.
		try {
			this.mIsPSTN = data.getBoolean("is_PSTN");
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  "+ e.getLocalizedMessage());
		}
		try {
			this.mIsVideo = data.getBoolean("is_video");
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  "+ e.getLocalizedMessage());
		}
		/*
		 * Source
		 */
		try {
			// The source string is normalized before the record is built. A missing key is only a
			// warning, but a value KandyRecord rejects is logged as an error. In both cases
			// mSource is left unchanged.
			String strSource = KandyRecord.normalize(data.getString("source"));
			this.mSource = new KandyRecord(strSource);
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  "+ e.getLocalizedMessage());
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "initFromJson:  "+ e.getLocalizedMessage(), e);
		}
		try {
			this.mVia = data.getString("via");
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  "+ e.getLocalizedMessage());
		}
	}
	
}
