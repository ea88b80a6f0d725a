package com.ixroto.kandy.account;

import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.request.audio.AbstractAudioService;
import com.ixroto.kandy.call.spidr.SpidrCallCoreService;

import java.util.List;

/**
 * This class is responsible for all audio operations.
 */
public class AudioService extends AbstractAudioService{
	/** Holds the TAG that helps to identify the log origin */
	private static final String TAG = AudioService.class.getSimpleName();

	/** Holds the instance of the class */
	private static AudioService instance = null;

	/**
	 * Every operation delegates to the SpidrCallCoreService singleton, so this class holds no audio state
	 * of its own.
	 */
	private AudioService() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * Singleton pattern
	 * 
	 * @return the instance of the AudioService
	 */
	public static synchronized AudioService getInstance() {
		// Synchronized lazy creation keeps one AudioService across threads.
		if (instance == null)
			instance = new AudioService();

		return instance;
	}

	/**
	 * Method that select a device from the the available devices
	 * 
	 * @param device
	 *            the device to be selected
	 */
	public void selectDevice(KandyAudioDeviceType device) {
		// The selection is applied by SpidrCallCoreService and is not remembered here.
		SpidrCallCoreService.getInstance().selectDevice(device);
	}

	/**
	 * Method that fetch all the available audio devices in the mobile
	 * 
	 * @return a list of all the available devices
	 */
	public List<IKandyAudioDevice> getAvailableDevices() {
		// The list comes straight from SpidrCallCoreService, whose current devices it reflects.
		return SpidrCallCoreService.getInstance().getAvailableDevices();
	}

	/**
	 * Gets the active audio device
	 * 
	 * @return the active audio device
	 */
	public IKandyAudioDevice getActiveDevice() {
		return SpidrCallCoreService.getInstance().getActiveDevice();
	}

}
