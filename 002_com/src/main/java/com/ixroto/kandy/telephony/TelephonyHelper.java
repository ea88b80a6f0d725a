package com.ixroto.kandy.telephony;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * Use helper methods to obtain instance of TelephonyManager from the current Context.
 * Use this class to access telephony services on the device.
 */
public final class TelephonyHelper {

    private static TelephonyHelper instance     = null;
    /**
     * Runs at construction, so the Kandy application context must be set before the first
     * getInstance call.
     */
    private TelephonyManager telephonyManager   = (TelephonyManager) Kandy.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

    private TelephonyHelper() {
    }

    public static synchronized TelephonyHelper getInstance() {

        if (instance == null) {
            instance = new TelephonyHelper();
        }
        return instance;
    }

    /**
     * Returns the Mobile Country Code
     * @return the MCC, returns null if not available or when the device is
     *         not currently registered to a mobile network.
     */
    public final String getMobileCountryCode() {

        String mcc = null;
        // The operator string is MCC followed by MNC, e.g. "310260" gives MCC "310" and MNC "260".
        // It is empty when not registered.
        final String networkOperator = telephonyManager.getNetworkOperator();
        if (networkOperator != null && !TextUtils.isEmpty(networkOperator)) {
            try {
                // A string shorter than 3 characters throws; the exception is logged and null is
                // returned.
                mcc = networkOperator.substring(0, 3);
            }
            catch (final StringIndexOutOfBoundsException e) {
                KandyLog.e("KandyTelephonyManager", "getMCC:  " + e.getLocalizedMessage(),
                        e);
            }
        }
        return mcc;
    }

    /**
     * Returns the Mobile Network Code
     * @return the MNC, returns null if not available or when the device is
     *         not currently registered to a mobile network.
     */
    public final String getMobileNetworkCode() {

        String mnc = null;
        final String networkOperator = telephonyManager.getNetworkOperator();
        if (networkOperator != null && !TextUtils.isEmpty(networkOperator)) {
            try {
                // A string of exactly 3 characters yields an empty string, not null. A two-digit
                // MNC works too: "23415" gives "15".
                mnc = networkOperator.substring(3);
            }
            catch (final StringIndexOutOfBoundsException e) {
                KandyLog.e("KandyTelephonyManager", "getMNC:  " + e.getLocalizedMessage(),
                        e);
            }
        }
        return mnc;
    }

    /**
    *
    * @return true if a call is ringing or ongoing (dialing, connected or on
    *         hold) false otherwise
    *         如果当前处于与别人通话的状态 或者当前的电话是响铃状态
    */
   public final boolean isInCall() {

       final int callState = telephonyManager.getCallState();
       // OFFHOOK covers dialing, active and held calls.
       if (callState == TelephonyManager.CALL_STATE_OFFHOOK
               || callState == TelephonyManager.CALL_STATE_RINGING) return true;
       return false;
   }

    /**
     * Null for non-GSM cell locations such as CDMA, or when no location is known.
     */
    private GsmCellLocation getGsmCellLocation() {

        GsmCellLocation gsmCellLocation = null;
        final CellLocation cellLocation = telephonyManager.getCellLocation();
        if (cellLocation instanceof GsmCellLocation) {
            gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
        }
        return gsmCellLocation;
    }

    /**
     * @return int Cell Identity (cid), equal -1 if is not available;
     */
    public final int getCellId() {

        final GsmCellLocation gsmCellLocation = getGsmCellLocation();
        // Keeps only the low 16 bits, e.g. 0x1A2B3C4 becomes 0xB3C4 = 46020. An unknown cid of -1
        // becomes 65535, so -1 here only means no GSM location.
        if (gsmCellLocation != null) return gsmCellLocation.getCid() & 0xffff;
        return -1;
    }

    /**
     * @return int LAC (Location Area Code), equal -1 if is not available;
     */
    public final int getLocationAreaCode() {

        final GsmCellLocation gsmCellLocation = getGsmCellLocation();
        // Not masked, so an unknown LAC from the platform stays -1.
        if (gsmCellLocation != null) return gsmCellLocation.getLac();
        return -1;
    }


    public final String getSubscriberId() {

        String subscriberId = null;
        // May be null; reading it needs the READ_PHONE_STATE permission.
        subscriberId = telephonyManager.getSubscriberId();
        return subscriberId;
    }
}
