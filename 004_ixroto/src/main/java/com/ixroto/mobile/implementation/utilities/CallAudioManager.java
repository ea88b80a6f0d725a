package com.ixroto.mobile.implementation.utilities;

import android.content.Context;
import android.media.AudioManager;

/**
 * Changing the speakerphone settings utility class.
 * 
 */
public class CallAudioManager {

	private static final String TAG = "Utils.AudioManager";
	private static CallAudioManager instance = null;
	private AudioManager audioManager;
	private int previouslyMode;
	private boolean speakerOnOff;

	/**
	 * Private constructor
	 */
	private CallAudioManager() {
		audioManager = (AudioManager) Globals.applicationContext.getSystemService(Context.AUDIO_SERVICE);
		previouslyMode = audioManager.getMode();
		speakerOnOff = audioManager.isSpeakerphoneOn();
	}

	/**
	 * The first call snapshots the current audio mode and speakerphone state, and
	 * Globals.applicationContext must already be set by then.
	 */
	public static CallAudioManager getInstance() {
		if (instance == null) {
			instance = new CallAudioManager();
		}

		return instance;
	}

	/**
	 * Speaker (loud speaker) activate method
	 * 
	 * @param status
	 *            for turning on the speaker
	 */
	public void activateSpeaker(boolean status) {
		// With a wired headset both choices use MODE_IN_CALL; without one, turning the speaker on
		// switches to MODE_NORMAL.
		if (audioManager.isWiredHeadsetOn()) {
			if (status) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(true);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(false);
			}
		} else {
			if (status) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(false);
			}
		}
	}

	/**
	 * Method for restoring the previously saved audio mode and speaker phone state
	 */
	public void recoverOldState() {
		// Restores the state captured when the singleton was built, not the state before the
		// latest activateSpeaker call.
		audioManager.setMode(previouslyMode);
		audioManager.setSpeakerphoneOn(speakerOnOff);
	}
}
