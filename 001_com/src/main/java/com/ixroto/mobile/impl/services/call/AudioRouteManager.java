package com.ixroto.mobile.impl.services.call;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.ParcelUuid;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.implementation.utilities.Globals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Internal {@link #AudioRouteManager()} class that provides the implementation
 * for {@link com.ixroto.mobile.api.services.call.Call#getAvailableAudioRoutes}
 * ,
 * {@link com.ixroto.mobile.api.services.call.Call#getCurrentAudioRoute()} and
 * {@link com.ixroto.mobile.api.services.call.Call#setActiveAudioRoute(
 * AudioDevice)}.
 * <p>
 * This class watches over the system {@link AudioManager} in order to detect
 * for available audio devices.
 * <p>
 * When a new audio device becomes available or when the current active route
 * becomes unavailable or changes, a new event is triggered notifying whether
 * the
 * application have a modified picture of the scenario. If this is the case,
 * an updated event is triggered.
 * <p>
 * It only listen for HeadPhone and Bluetooth (Headset/SCO) events.
 * <p>
 * The actual routes are given by checking either {@link AudioManager#isSpeakerphoneOn()}
 * and {@link AudioManager#isBluetoothScoOn()}, being Earpiece the default when
 * no Speaker, Bluetooth or Headphone are in use.
 * <p>
 * When calling {@link #setActiveAudioRoute(AudioDevice)}, the application
 * modifies between Earpiece/Speaker/Headphone by connecting or
 * disconnecting Bluetooth SCO when necessary.
 * <p>
 * It is a precondition that this class will be available only starting from
 * API Level 14 (ICE_CREAM_SANDWICH). Any attempt to use this class while it is
 * not functional will result in a {@link com.ixroto.mobile.api.utilities.MobileError}
 * error and any method returning an Audio Route or a route list will
 * provide null.
 *
 * @see CallApplicationListener#availableAudioRoutesChanged(ArrayList)
 * @see CallApplicationListener#audioRouteChanged(AudioDevice, MobileError) 
 */
class AudioRouteManager {
	
	/**
	 * Current state of the Audio Router
	 */
	private enum AudioRouterState {
		/**
		 * Audio Router is not available/ready to be used
		 */
		AUDIO_ROUTER_NOT_FUNCTIONAL,
		/**
		 * Audio Router is available/ready to be used
		 */
		AUDIO_ROUTER_FUNCTIONAL
	};

	/**
	 * To access threads dispatcher
	 */
	private CallServiceThreadDispatcher dispatcher;
	
	/**
	 * Saves the last Audio Route to notify for changes
	 */
	private AudioDevice activeAudioDevice = null;
	/**
	 * AudioDevice associated to Headphone
	 */
	private AudioDevice headphoneAudioDevice;
	/**
	 * AudioDevice associated to Bluetooth
	 */
	private AudioDevice bluetoothAudioDevice;
	/**
	 * List of available Audio Routes for this device
	 */
	private ArrayList<AudioDevice> availableAudioDevices;
	/**
	 * Reference to the system AudioManager
	 */
	private AudioManager audioManager;
	/**
	 * Reference to the system BluetoothAdapter
	 */
	private BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Listen for Bluetooth Events
	 */
	private BluetoothProfileListener profileListener = null;
	/**
	 * Broadcast Receiver to listen for System Events
	 */
	private AudioRouteReceiver audioReceiver = null;
	/**
	 * Current state of AudioRouteManager
	 */
	private AudioRouterState state = AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL;
	
	/**
	 * Before AudioRouteManager starts listening AudioManager status is saved.
	 * On stop, it is restored
	 */
	private int savedAudioMode = AudioManager.MODE_NORMAL;
	private boolean savedMicrophoneMute = false;
	/**
	 * These defaults are overwritten by saveAudioState() before restoreAudioState() can use them.
	 */
	private boolean savedSpeakerphoneOn = true;
	private boolean savedBluetoothScoOn = false;
	
	/**
	 * Saves AudioManager status
	 */
	private void saveAudioState()
	{
		this.savedAudioMode = this.audioManager.getMode();
		this.savedMicrophoneMute = this.audioManager.isMicrophoneMute();
		this.savedSpeakerphoneOn = this.audioManager.isSpeakerphoneOn();
		this.savedBluetoothScoOn = this.audioManager.isBluetoothScoOn();		
	}

	/**
	 * Restores AudioManager status
	 */
	private void restoreAudioState()
	{
		if (this.audioManager == null)
		{
			return;
		}
		
		this.audioManager.setMode(this.savedAudioMode);
		this.audioManager.setMicrophoneMute(this.savedMicrophoneMute);				
		this.audioManager.setSpeakerphoneOn(this.savedSpeakerphoneOn);
		// SCO is restored only if a Bluetooth route is listed, so a device without Bluetooth never
		// has SCO started or stopped.
		if (this.hasDeviceType("Bluetooth"))
		{
			this.audioManager.setBluetoothScoOn(this.savedBluetoothScoOn);
			if (this.savedBluetoothScoOn)
			{
				this.audioManager.startBluetoothSco();
			}
			else
			{
				this.audioManager.stopBluetoothSco();
			}
		}
	}
	
	/**
	 * Constructor of {@link AudioRouteManager} to instantiate and assign local
	 * fields. Listeners are started through {@link #startListeners()}.
	 */
	public AudioRouteManager() {
		
		// An SDK below 14 is only logged, and construction continues.
		if(Build.VERSION.SDK_INT < 14)
		{
			LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "AudiRouter is not available for Android " + Build.VERSION.CODENAME + " " + Build.VERSION.SDK_INT);			
		}

		LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Instantiating AudiRouter Skeleton.");
		
		this.dispatcher = CallServiceThreadDispatcher.getInstance();
		// The start is asynchronous, so the state stays NOT_FUNCTIONAL until the dispatcher runs
		// the task, and the getters return null until then.
		this.startListeners();
		
	}
	
	/**
	 * Initializes needed receivers and assign local fields. State is enabled to
	 * AUDIO_ROUTER_FUNCTIONAL means that Audio Router is ready to receive Audio
	 * Route change events.
	 */
	private void startListeners()
	{
		
		this.dispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				// The check runs on the dispatcher thread, so a second start while functional does
				// nothing.
				if(state != AudioRouterState.AUDIO_ROUTER_FUNCTIONAL)
				{
					audioManager = (AudioManager) Globals.applicationContext.getSystemService(Context.AUDIO_SERVICE);
					if (audioManager == null)
					{
						state = AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL;
						LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "Unable to connect with AudioManager.");
						return;
					}
					
					// Saving must come before setMode() so that the mode restored later is the one
					// from before the call.
					saveAudioState();
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					
					LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Starting Listeners.");					
					
					/* Initializing availableAudioDevices */
					availableAudioDevices = new ArrayList<>();
					addDefaultDevices();
					
					/* Initializing receivers for Bluetooth and wired Headset */
					profileListener = new BluetoothProfileListener();
					audioReceiver = new AudioRouteReceiver();
					
					// A null return is normal when no sticky headset broadcast exists yet, so this
					// only logs.
					if (Globals.applicationContext.registerReceiver(audioReceiver, new IntentFilter(
							Intent.ACTION_HEADSET_PLUG)) == null)
					{
						LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "Probable problems listening HeadPhone events.");
					}
					
					// Short-circuit matters: bluetoothAdapter is assigned only when SCO is
					// available off call, so otherwise it stays null and no profile proxy or
					// Bluetooth receiver is registered.
					if (!audioManager.isBluetoothScoAvailableOffCall() || (bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()) == null)
					{
						LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "Unable to listen Bluetooth connection/disconnection events"
								+ " or SCO off call is not available.");					
					}
					else
					{
						bluetoothAdapter.getProfileProxy(Globals.applicationContext, profileListener, BluetoothProfile.HEADSET);
						Globals.applicationContext.registerReceiver(audioReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
						Globals.applicationContext.registerReceiver(audioReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
					}
					
					// Set only after every receiver is registered. If AudioManager is missing, the
					// method returns early and the router stays NOT_FUNCTIONAL.
					state = AudioRouterState.AUDIO_ROUTER_FUNCTIONAL;
				}				
			}
		});		
	}

	/**
	 * Restores saved status of AudioManager and unregister listeners from
	 * registered receivers.
	 * state is set to AUDIO_ROUTER_NOT_FUNCTIONAL
	 * <p>
	 * Only has effect after {@link #startListeners()} succeeded.
	 */
	void stopListeners()
	{
		this.dispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				
				// Restoring happens only after a successful start, which has always called
				// saveAudioState(), so the initial field defaults are never written back.
				if(state != AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL)
				{					
					// Must run before the fields below are cleared, because restoreAudioState()
					// needs audioManager and reads availableAudioDevices to decide whether to
					// touch SCO.
					restoreAudioState();
					LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Stopping Listeners.");
					state = AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL;
					
					profileListener = null;					
					// A single unregister removes audioReceiver for all three filters registered
					// in startListeners().
					Globals.applicationContext.unregisterReceiver(audioReceiver);
					audioReceiver = null;
					availableAudioDevices = null;
					
					bluetoothAudioDevice = null;
					headphoneAudioDevice = null;
					audioManager = null;
					bluetoothAdapter = null;					
				}
			}
		});		
	}

	/**
	 * Determines whether this device has telephony functionality.
	 * @return true if telephony available, false otherwise.
	 */
	private boolean hasTelephony()
	{
		PackageManager packageManager;
		packageManager = Globals.applicationContext.getPackageManager();
		return packageManager.hasSystemFeature("android.hardware.telephony");		
	}
	
	/**
	 * Add the default Audio Devices to the list when AudioRouteManager starts
	 * listening.
	 * <p>
	 * All the devices are created with name and serial as the type.
	 * <p>
	 * Headphone is received in a broadcast and it is handled on its own.
	 * <p>
	 * If there is Telephony Hardware, Earpiece is added to the list of
	 * availables.
	 * <p>
	 * Speaker is added to the list of available devices in any case.
	 */
	private void addDefaultDevices()
	{
		// Earpiece is listed only on hardware with telephony, while Speaker is always listed.
		if (hasTelephony())
		{
			/* Adds Earpiece if phone has Telephony and it is not listed yet */
			if (!hasDeviceType("Earpiece"))
			{
				availableAudioDevices.add(new AudioDevice("Earpiece", "Earpiece", "Earpiece"));
			}
		}
		
		/* Adds Speaker if it is not listed yet */
		if (!hasDeviceType("Speaker"))
		{
			availableAudioDevices.add(new AudioDevice("Speaker", "Speaker", "Speaker"));
		}
	}
	
	/**
	 * Creates an {@link AudioDevice} from parameter bluetoothDevice.
	 * If bluetoothDevice is null, a AudioDevice with type = serial = name =
	 * "Bluetooth" is created and returned.
	 * <p>
	 * Otherwise the name of the bluetoothDevice is used as name and its first
	 * UUID as serial, so that the user gets a basic route and can use
	 * {@link #setActiveAudioRoute(AudioDevice)} on it.
	 *
	 * @param bluetoothDevice
	 * 			A valid reference to a BluetoothDevice or null
	 * @return AudioDevice
	 * 			A bluetooth audio route, if bluetoothDevice is null,
	 * 			its name is defaulted or bluetoothDevice name.
	 */
	private AudioDevice toAudioDevice(BluetoothDevice bluetoothDevice)
	{
		if (bluetoothDevice == null)
		{
			return new AudioDevice("Bluetooth", "Bluetooth", "Bluetooth");
		}
		
		// The serial is the first UUID reported by the device, or "Bluetooth" when none is cached,
		// and the name is the device name as reported.
		ParcelUuid[] uuids = bluetoothDevice.getUuids();
		String serial = (uuids != null && uuids.length > 0) ? uuids[0].getUuid().toString() : "Bluetooth";
		String name = bluetoothDevice.getName();
		return new AudioDevice("Bluetooth", name, serial);
	}

	/**
	 * Checks if there is an Audio Route of type deviceType.
	 * @param deviceType
	 *            One of "Earpiece", "Speaker", "Headphone" or "Bluetooth"
	 * @return boolean
	 *			true, if there is an audioDevice of type deviceType,
	 *			false otherwise
	 */
	private boolean hasDeviceType(String deviceType)
	{
		/* Checking if list is empty or it does have deviceType */
		if (this.availableAudioDevices == null || this.availableAudioDevices.size() == 0)
		{
			return false;
		}
		
		for(AudioDevice availableAudioDevice : this.availableAudioDevices)
		{
			if (availableAudioDevice.deviceType.equals(deviceType))
			{
				return true;
			}
		}
		return false;		
	}

	/**
	 * Gets the current Audio Route in the system's AudioManager.
	 * @return AudioDevice
	 * 			Active Audio Route, or null if AudioRouteManager is not functional
	 */
	AudioDevice getCurrentAudioDevice()
	{
		AudioDevice currentRoute = null;
		
		if (this.state == AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL)
		{
			LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "AudioRouteManager state is " + this.state.toString());
			return null;
		}
		
		/* AudioManager.isSpeakerphoneOn takes precedence over BluetoothSco */
		if (this.audioManager.isSpeakerphoneOn())
		{
			currentRoute = new AudioDevice("Speaker", "Speaker", "Speaker");
		}
		else if (this.bluetoothAudioDevice != null && this.audioManager.isBluetoothScoOn())
		{
			currentRoute = new AudioDevice(this.bluetoothAudioDevice);
		}
		else if (this.headphoneAudioDevice != null)
		{
			currentRoute = new AudioDevice(this.headphoneAudioDevice);
		}
		else if (this.hasTelephony())
		{
			currentRoute = new AudioDevice("Earpiece", "Earpiece", "Earpiece");
		}
		
		return (currentRoute != null) ? currentRoute : new AudioDevice("Unknown", "Unknown", "Unknown");
	}

	/**
	 * Inner {@link BroadcastReceiver} to avoid public abuse.
	 * <p>
	 * Listens for Headphone and Bluetooth connection/disconnection events.
	 */
	private class AudioRouteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			/* Handling Headphone connect/disconnect event */
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()))
			{
				int hasMicrophone = intent.getIntExtra("microphone", 0);
				String name = intent.getStringExtra("name");
				if (name == null)
					name = "Headphone"; 
				int headphoneState = intent.getIntExtra("state", 0);
				
				
				// State 1 means plugged, and any other value, including a missing extra, counts as
				// unplugged. The serial records whether the headset has a microphone.
				if (headphoneState == 1)
				{
					headphoneAudioDevice = new AudioDevice("Headphone", name, (hasMicrophone == 1) ? "WITH_MICROPHONE" : "WITHOUT_MICROPHONE");
					updateAvailableDevices(headphoneAudioDevice, true);
				}
				else if (headphoneAudioDevice != null)
				{
					updateAvailableDevices(headphoneAudioDevice, false);
					headphoneAudioDevice = null;
				}
				
				LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "HeadPhone : " + name + ((headphoneState == 1) ? " PLUGGED" : " UNPLUGGED"));
				
			}
			
			/* Handling Bluetooth connect/disconnect event */
			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction()))
			{
				// A missing state extra counts as disconnected. Other states, such as connecting,
				// leave the list unchanged but still fall through to the route check.
				int btHeadsetState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
				if (btHeadsetState == BluetoothProfile.STATE_CONNECTED)
				{
					LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Bluetooth Device CONNECTED");
					BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					bluetoothAudioDevice = toAudioDevice(bluetoothDevice);
					updateAvailableDevices(bluetoothAudioDevice, true);
					
				}
				else if (btHeadsetState == BluetoothProfile.STATE_DISCONNECTED)
				{
					LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Bluetooth Device DISCONNECTED");
					if (bluetoothAudioDevice != null)
					{
						updateAvailableDevices(bluetoothAudioDevice, false);
						bluetoothAudioDevice = null;
					}
					
				}
			}
			
			/* Handling Bluetooth SCO State */
			if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction()))
			{
				int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
				if (AudioManager.SCO_AUDIO_STATE_CONNECTED == scoState)
				{
					LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Bluetooth SCO_AUDIO_STATE_CONNECTED");
				}
				else if (AudioManager.SCO_AUDIO_STATE_DISCONNECTED == scoState)
				{
					LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Bluetooth SCO_AUDIO_STATE_DISCONNECTED");					
				}
				else if (AudioManager.SCO_AUDIO_STATE_ERROR == scoState)
				{
					/*
					 * On error Bluetooth SCO is turned off so that Bluetooth
					 * does not keep intercepting routes.
					 */
					LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Bluetooth SCO_AUDIO_STATE_ERROR");
					// After an SCO error, SCO is turned off so that getCurrentAudioDevice() no
					// longer reports Bluetooth.
					audioManager.stopBluetoothSco();
					audioManager.setBluetoothScoOn(false);
				}
				else
				{
					/* Any other state is reported as connecting and no route check is done */
					LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Bluetooth SCO_AUDIO_STATE_CONNECTING");					
					// Intermediate SCO states skip the route comparison below, so no notification
					// is sent until SCO settles.
					return;
				}
			}
			
			/* There is no way to detect when Android changes its Audio Route */
			AudioDevice currentAudioDevice = getCurrentAudioDevice();
			// The first event only records the route, because activeAudioDevice starts null. Only
			// deviceType is compared, so switching between two Bluetooth devices raises no
			// notification.
			if (activeAudioDevice != null && !currentAudioDevice.deviceType.equals(activeAudioDevice.deviceType))
			{
				notifyActiveRouteChanged(currentAudioDevice, null);
			}
			/* Saving current Audio Route to trigger events if it changes */
			activeAudioDevice = currentAudioDevice;
		}
	}
	
	/**
	 * Notifies application that an updated list of available audio routes is
	 * available.
	 * <p>
	 * CallApplicationListener will receive a copy of availableAudioRoutes
	 * <p>
	 * This notification is triggered after a device type
	 * (not serial/name) had been added/removed from the list.
	 *
	 * @see CallApplicationListener#availableAudioRoutesChanged(ArrayList)
	 */
	private void updateAvailableDevices(final AudioDevice audioRoute, final boolean connected)
	{
		/* A new copy is needed as add/remove will be done */
		List<AudioDevice> localList = new CopyOnWriteArrayList<>(this.availableAudioDevices);
		boolean updated = false;
		
		// A CopyOnWriteArrayList iterates over a snapshot, so removing from localList inside this
		// loop does not throw ConcurrentModificationException.
		for(AudioDevice audioDevice : localList)
		{
			/* Removing any listed device of the same type */
			if (audioDevice.deviceType.equals(audioRoute.deviceType))
			{
				updated = true;
				localList.remove(audioDevice);
				continue;
			}
			
			/* A plugged Headphone replaces the Earpiece */
			if (connected && audioDevice.deviceType.equals("Earpiece") && audioRoute.deviceType.equals("Headphone"))
			{
				updated = true;
				localList.remove(audioDevice);
			}
		}
		
		if (connected)
		{
			updated = true;
			localList.add(audioRoute);
		}
		else if (audioRoute.deviceType.equals("Headphone") && hasTelephony())
		{
			updated = true;
			localList.add(new AudioDevice("Earpiece", "Earpiece", "Earpiece"));
		}

		// The field is replaced by a new list rather than mutated, so copies already handed to the
		// application or to callers never change afterwards.
		availableAudioDevices = new ArrayList<>(localList);
		if (updated)
		{
			this.dispatcher.dispatchCallback(new Runnable() {

				@Override
				public void run() {
					CallApplicationListener listener;
					listener = CallService.getInstance().getCallApplicationInterface();
					if(listener != null)
					{
						// availableAudioDevices is read when the callback runs, not when it is
						// dispatched, so the application gets the list as it stands at that
						// moment.
						listener.availableAudioRoutesChanged(new ArrayList<>(availableAudioDevices));
					}
				}
			});	
		
		}
	}	
	
	/**
	 * Notifies application that the route to currentAudioDevice is active and
	 * request had an error present in mobileError.
	 *
	 * @param currentAudioDevice
	 * @param mobileError
	 *
	 * @see CallApplicationListener#audioRouteChanged(AudioDevice, MobileError)
	 */
	private void notifyActiveRouteChanged(final AudioDevice currentAudioDevice,final MobileError mobileError)
	{
		LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "ActiveAudioRoute changed to " + currentAudioDevice.deviceType);
		this.dispatcher.dispatchCallback(new Runnable() {
			
			@Override
			public void run() {
				CallApplicationListener applicationListener;
				applicationListener = CallService.getInstance().getCallApplicationInterface();
				if (null != applicationListener)
				{
					applicationListener.audioRouteChanged(currentAudioDevice, mobileError);
				}

			}
		});
	}

	/**
	 * Gets a copy of Audio Routes available to the current Audio Router.
	 * <p/>
	 * @return
	 *      All available audio routes for the active call, a list with only
	 *      Earpiece if the list is not initialized, or null if
	 *      AudioRouteManager is not functional
	 */
	ArrayList<AudioDevice> getAvailableAudioRoutes() {
		if (this.state == AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL)
		{
			LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "AudioRouteManager state is " + this.state.toString());
			return null;
		}
		if (this.availableAudioDevices != null)
		{
			return new ArrayList<>(this.availableAudioDevices);
		}
		
		// This fallback applies while functional but before the list exists, and it reports only
		// Earpiece.
		ArrayList<AudioDevice> localList = new ArrayList<>();
		localList.add(new AudioDevice("Earpiece", "Earpiece", "Earpiece"));
		return localList;
	}
	
	/**
	 * Sets the AudioDevice selected App as preferred route for the current call.
	 * <p>
	 * This only works for Speaker/Earpiece/Headphone/Bluetooth types.
	 * <p>
	 * AudioDevice must be one of the available audio routes. If not, error is
	 * notified and the route is not changed.
	 * <p>
	 * Bluetooth and Headphones could 'silently' change audio routes to device's
	 * defaults without notifications, unlike Speaker/Earpiece routes.
	 *
	 * Delegate {@link CallApplicationListener#audioRouteChanged} triggers
	 * asynchronously the application in case any error
	 * (including audio route unavailability) for requested route.
	 *
	 * @param audioDevice
	 *            The AudioDevice object that represents the device to be active
	 *            for the call
	 */		
	void setActiveAudioRoute(AudioDevice audioDevice) {
		
		// Code 16 is used only when the router is not functional. Every other failure in this
		// method uses 17.
		if (this.state == AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL || this.audioManager == null)
		{
			notifyActiveRouteChanged(new AudioDevice("Unknown", "Unknown", "Unknown"),
					new MobileError(16, "AudioRouteManager is not available!"));
			return;
		}
		
		if (audioDevice == null)
		{
			LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "setActiveAudioRoute() called with null!");
			notifyActiveRouteChanged(getCurrentAudioDevice(), new MobileError(17, "setActiveAudioRoute() called with null!"));
			return;
		}
		
		/* Ensuring selected audioDevice is available */
		if (hasDeviceType(audioDevice.deviceType))
		{
			if ("Bluetooth".equals(audioDevice.deviceType))
			{
				// Only Bluetooth switches the mode to MODE_IN_CALL. Other routes keep whatever
				// mode is current, which is MODE_IN_COMMUNICATION from startListeners() unless
				// Bluetooth was chosen earlier.
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			
			// Checking if there is currently a bluetoothDevice connected
			boolean shoudClose = (bluetoothAudioDevice != null);
			
			switch(audioDevice.deviceType)
			{
			case "Bluetooth" :
				audioManager.setSpeakerphoneOn(false);
				audioManager.setBluetoothScoOn(true);
				audioManager.startBluetoothSco();
				break;
			case "Speaker" :
				if (shoudClose)
				{
					audioManager.stopBluetoothSco();  
					audioManager.setBluetoothScoOn(false);
				}
				audioManager.setSpeakerphoneOn(true);
				break;
			case "Earpiece" :
			case "Headphone" :
				if (shoudClose)
				{
					audioManager.stopBluetoothSco();  
					audioManager.setBluetoothScoOn(false);
				}
				audioManager.setSpeakerphoneOn(false);
				break;
			default:
				/* Should never get here as availableAudioDevices are known */
				LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "setActiveAudioRoute() called with unknown device!");
				notifyActiveRouteChanged(getCurrentAudioDevice(), new MobileError(17, "setActiveAudioRoute() called with unknown device!"));
				return;
			}
				
			MobileError mobileError;
			
			// Bluetooth gets no notification here. The SCO state broadcast later reaches
			// AudioRouteReceiver, which compares routes and notifies.
			if (!audioDevice.deviceType.equals("Bluetooth"))
			{
				/*
				 * No way to verify if bluetooth route changed as
				 * getCurrentAudioDevice() will not return Bluetooth immediately
				 */				
				activeAudioDevice = getCurrentAudioDevice();
				mobileError = null;
				// When the route differs, the actual route is still reported, together with error
				// 17.
				if (!activeAudioDevice.deviceType.equals(audioDevice.deviceType))
				{
					mobileError = new MobileError(17, "setActiveAudioRoute() could not change route to "
							+ audioDevice.deviceType);
				}
				
				notifyActiveRouteChanged(activeAudioDevice, mobileError);
			}
		}
		else
		{
			LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "setActiveAudioRoute() called with unavailable device!");
			notifyActiveRouteChanged(getCurrentAudioDevice(), new MobileError(17,
					"setActiveAudioRoute() called with unavailable device!"));
		}		
	}
	
	/*
	 * Inner Bluetooth ServiceListener to catch the already connected headset.
	 * It closes its Proxy once connected.
	 * 
	 * AudioRouteReceiver listens for later Bluetooth events.
	 */
	private class BluetoothProfileListener implements BluetoothProfile.ServiceListener {
		
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "BluetoothService Connected");
			List<BluetoothDevice> devices = proxy.getConnectedDevices();
			// Only the first already connected headset is taken. The proxy is closed right after,
			// so later connections arrive through AudioRouteReceiver.
			if (devices.size() > 0 && availableAudioDevices != null)
			{
				// Only the first connected device is used
				bluetoothAudioDevice = toAudioDevice(devices.get(0));
				updateAvailableDevices(bluetoothAudioDevice, true);
			}
			// bluetoothAdapter is null after stopListeners(), so the proxy cannot be closed in
			// that case.
			if (bluetoothAdapter != null)
			{
				bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
			}
			else
			{
				LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "Unable to unregister from Bluetooth events.");
			}
		}
		
		@Override
		public void onServiceDisconnected(int profile) {
			LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "BluetoothService Disconnected");
		}
		
	}
}
