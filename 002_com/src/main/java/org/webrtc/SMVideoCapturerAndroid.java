/*
 * Camera capturer whose self-view orientation comes from broadcasts instead of the device. A
 * receiver stores the degree from each matching broadcast, and the orientation override hands that
 * value to the base class. The receiver is registered after the base capture starts and
 * unregistered before it stops, so startCapture must come before stopCapture. create resolves a
 * camera name to an index and returns null when no camera matches.
 */
package org.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;

public class SMVideoCapturerAndroid extends VideoCapturerAndroid 
{
    private static final String TAG = "SMVideoCapturerAndroid";
    private int rotation;
    
    /*
     * receive broadcasts to rotate self-view.
     */
	private final BroadcastReceiver rotate_receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra resets rotation to 0, which is also the field's value
			// before any broadcast arrives.
			int degree = intent.getIntExtra("DEGREE", 0);
			rotation = degree;
		}
	};
    
    private SMVideoCapturerAndroid(int cameraId,
    							 CameraEventsHandler eventsHandler,
    							 boolean captureToTexture) {
    	super(cameraId, eventsHandler, captureToTexture);
    }

    public static SMVideoCapturerAndroid create(
        String name, CameraEventsHandler eventsHandler) {

    	int deviceId = lookupDeviceName(name); 
    	if (deviceId == -1) {
    		return null;
    	}
    	
    	return new SMVideoCapturerAndroid(deviceId, eventsHandler, false);
    }
    
    // rotation from the last rotate broadcast.
    @Override
    protected int getDeviceOrientation() {
   		return rotation;
    }
    
    @Override
    public void startCapture(int width, int height, int framerate,
    					     SurfaceTextureHelper surfaceTextureHelper,
                        	 Context applicationContext, CapturerObserver frameObserver) {
    	super.startCapture(width, height, framerate, surfaceTextureHelper, applicationContext, frameObserver);
		/*
		 * register rotate receiver to rotate self-view.
		 */
		IntentFilter rotate_filter = new IntentFilter(
		        "org.webrtc.ROTATE_RECEIVER");
		applicationContext.registerReceiver(rotate_receiver, rotate_filter);
    }
    
    @Override
    public void stopCapture() throws InterruptedException {
    	// This uses the inherited applicationContext field, because this method has no context
    	// parameter.
    	applicationContext.unregisterReceiver(rotate_receiver);
    	super.stopCapture();
    }
    
    /*
     * Get the device id of a device specified by name.
     */
    private static int lookupDeviceName(String deviceName) {
    	Logging.d(TAG, "lookupDeviceName: " + deviceName);
    	
        // A null name or a device with no cameras yields -1, which makes create return null.
        if (deviceName == null || Camera.getNumberOfCameras() == 0) {
        	return -1;
        }
        
        // An empty name selects the first camera.
		if (deviceName.isEmpty()) {
			return 0;
		}
        
		// The match is exact and case-sensitive, and the first index that matches wins; a name
		// that matches no camera falls through to -1.
		for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
			if (deviceName.equals((CameraEnumerationAndroid.getDeviceName(i)))) {
				return i;
			}
		}
		
    	return -1;
    }
}
