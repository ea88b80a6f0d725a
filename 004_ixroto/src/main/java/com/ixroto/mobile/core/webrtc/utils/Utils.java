package com.ixroto.mobile.core.webrtc.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.implementation.utilities.Globals;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>Utils</code> common variables and functions are being used by WebRtc class
 */
public class Utils {


    /**
     * This method throws a Runtime Exception if the given condition fails
     * @param failCondition the condition to be checked
     * @param message custom message for the Runtime Exception
     * @param TAG TAG to be used for logging purpose
     */
    public static void abortUnless(boolean failCondition, String message, String TAG) {
        // Throws when failCondition is false, so pass the condition that must hold. The message is
        // logged at ERROR before the throw.
        if (failCondition == false) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, message);
            throw new RuntimeException(message);
        }
    }

    /**
     * This method can change given SDP and set preferred audio codec
     * @param sdpDescription SDP which we want to change
     * @param TAG TAG to be used for logging purpose
     */
    public static String preferSpecificAudioCodec(String sdpDescription, String TAG) {

        if (sdpDescription == null) {
            return sdpDescription;
        }

        switch (Config.preferedAudioCodec) {

            case AC_PCMA:
                return preferPCMA(sdpDescription, TAG);
            case AC_PCMU:
                return preferPCMU(sdpDescription, TAG);
            case AC_OPUS:
                return preferOPUS(sdpDescription, TAG);
            case AC_ISAC:
                return preferISAC(sdpDescription, TAG);

            // Any other configured codec leaves the SDP unchanged.
            default:
                break;
        }

        return sdpDescription;
    }

    /**
     * Change given SDP and set preferred audio codec to PCMA
     * @param sdpDescription - SDP which we want to change
     */
    private static String preferPCMA(String sdpDescription, String TAG) {
        return preferCodec(sdpDescription, "PCMA/8000", TAG);
    }

    /**
     * Change given SDP and set preferred audio codec to PCMU
     * @param sdpDescription - SDP which we want to change
     */
    private static String preferPCMU(String sdpDescription, String TAG) {
        return preferCodec(sdpDescription, "PCMU/8000", TAG);
    }


    /**
     * Change given SDP and set preferred audio codec to IsAC
     * @param sdpDescription - SDP which we want to change
     */
    private static String preferISAC(String sdpDescription, String TAG) {
        return preferCodec(sdpDescription, "ISAC/16000", TAG);
    }


    /**
     * Change the given SDP and set preferred audio codec to Opus
     * @param sdpDescription - SDP which we want to change
     */
    private static String preferOPUS(String sdpDescription, String TAG) {
        return preferCodec(sdpDescription, "opus/48000/2", TAG);
    }

    /**
     * Change given SDP and set preferred audio codec
     * @param sdpDescription the sdp string
     * @param codec the preferred codec
     * @return string representing the modified SDP
     */
    private static String preferCodec(String sdpDescription,  String codec, String TAG) {
        // Moves the codec's payload type to the front of the m=audio format list and drops every
        // line containing google-ice. The input comes back unchanged when there is no m=audio line
        // or no matching rtpmap.
        LogManager.log(Constants.LogLevel.INFO, TAG, "Preferring " + codec + " audio codec");


        String[] lines = sdpDescription.split("\n");
        int mLineIndex = -1;
        String pcmaCodecIndex = null;
        // Find the payload type of the codec. Ex: a=rtpmap:111 opus/48000/2
        Pattern regex = Pattern.compile("^a=rtpmap:(\\d+)[ ]" + codec + "[\r]?$");
        int index = 0;
        // Scanning stops once both are found. The rtpmap may come before or after m=audio, and the
        // first match anywhere in the SDP wins.
        while (index < lines.length && (mLineIndex == -1 || pcmaCodecIndex == null)) {
            if (lines[index].startsWith("m=audio ")) {
                mLineIndex = index;
            } else {
                Matcher matcher = regex.matcher(lines[index]);
                if (matcher.matches()) {
                    pcmaCodecIndex = matcher.group(1);
                }
            }
            ++index;
        }

        if (mLineIndex == -1) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "No m=audio line, so can't prefer " + codec);
            return sdpDescription;
        }
        if (pcmaCodecIndex == null) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "No " + codec + " line, so can't prefer it");
            return sdpDescription;
        }

        // The first three tokens (media, port, proto) are copied unchanged. For example, m=audio 9
        // RTP/SAVPF 0 8 111 with payload type 111 becomes m=audio 9 RTP/SAVPF 111 0 8 with a
        // trailing space.
        String[] origLineParts = lines[mLineIndex].split(" ");
        int lineIndex = 0;

        StringBuilder str = new StringBuilder();
        str.append(origLineParts[lineIndex++]).append(" ");
        str.append(origLineParts[lineIndex++]).append(" ");
        str.append(origLineParts[lineIndex++]).append(" ");

        // put the preferred payload type first in the m=audio line
        str.append(pcmaCodecIndex).append(" ");
        for (; lineIndex < origLineParts.length; ++lineIndex) {
            if (!origLineParts[lineIndex].equals(pcmaCodecIndex)) {
                str.append(origLineParts[lineIndex]).append(" ");
            }
        }
        lines[mLineIndex] = str.toString();

        StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {
            // Every line containing google-ice is dropped wherever it appears. Each kept line gets
            // \n appended, so the result always ends with \n.
            if (line.contains("google-ice") == false) {
                newSdpDescription.append(line).append("\n");
            }
        }
        return newSdpDescription.toString();
    }


    /**
     * This method adds the NACK and FIR feedback lines when they are missing from SDP
     * @param sdpDescription the sdp string
     * @return string representing the modified SDP
     */
    public static String fixFIRandNACKLines(String sdpDescription, String TAG) {

        // Only SDPs that contain m=video are changed; null or empty input is returned as is.
        if (sdpDescription == null || sdpDescription.isEmpty() || !sdpContainsVideoMline(sdpDescription)) {
            return sdpDescription;
        }

        LogManager.log(Constants.LogLevel.INFO, TAG, " Fixing FIR and NACK lines");
        String[] lines = sdpDescription.split("\n");
        int arrayPos = -1;
        ArrayList<String> array = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            array.add(lines[i]);
        }
        boolean addNACK = true;
        boolean addFIR = true;

        // The nack and ccm fir checks include the trailing \r, so they match only CRLF lines.
        // arrayPos ends at the last nack pli line.
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).startsWith("a=rtcp-fb:") && array.get(i).contains("nack pli")) {
                arrayPos = i;
            }
            if (array.get(i).startsWith("a=rtcp-fb:") && array.get(i).endsWith("nack\r") ) {
                addNACK = false;
            }
            if (array.get(i).startsWith("a=rtcp-fb:") && array.get(i).endsWith("ccm fir\r")) {
                addFIR = false;
            }
        }
        // Both inserts go at the same index, so the final order is ccm fir, nack, then the
        // existing nack pli.
        if (arrayPos > -1) {
            if (addNACK) {
                array.add(arrayPos, "a=rtcp-fb:* nack\r");
            }
            if (addFIR) {
                array.add(arrayPos, "a=rtcp-fb:* ccm fir\r");
            }
        } else {
            // With no nack pli line, three lines go after the last rtpmap in the whole SDP.
            // Repeated inserts at one index leave them as ccm fir, nack, nack pli.
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).startsWith("a=rtpmap:")) {
                    arrayPos = i;
                }
            }
            if (arrayPos > -1) {
                array.add(arrayPos + 1, "a=rtcp-fb:* nack pli\r");
                array.add(arrayPos + 1, "a=rtcp-fb:* nack\r");
                array.add(arrayPos + 1, "a=rtcp-fb:* ccm fir\r");
            }

        }

        String newSDP = "";
        for (int i = 0; i < array.size(); i++) {
            newSDP += array.get(i) + "\n";
        }
        // Rewrites feedback for payload types 100, 104 and 111 to the wildcard *. It matches
        // anywhere in the text, not only at line starts.
        newSDP = newSDP.replaceAll("-fb:100", "-fb:*");
        newSDP = newSDP.replaceAll("-fb:104", "-fb:*");
        newSDP = newSDP.replaceAll("-fb:111", "-fb:*");

        return newSDP;
    }


    /**
     * This method finds if SDP contains video m line
     * @param sdpStr the sdp string
     * @return result of operation
     */
    public static boolean sdpContainsVideoMline(String sdpStr) {
        // A plain substring test, so m=video anywhere in the text counts.
        boolean result = sdpStr.contains("m=video");
        return result;
    }

    /**
     * This method is used to modify the direction attribute of SDP to remove the video track
     * @param originalSDP the sdp string
     * @param remote flag to indicate remote track or local
     * @return modified sdp string
     */
    public static String modifySDPToRemoveVideoTrack(String originalSDP, boolean remote) {
        if (originalSDP == null || originalSDP.length() <= 0 || !sdpContainsVideoMline(originalSDP)) {
            return originalSDP;
        }
        String newSDP = originalSDP;
        // replaceAll covers the whole SDP, so audio sections change too. Remote maps sendrecv to
        // recvonly and sendonly to inactive; local maps sendrecv to sendonly and recvonly to
        // inactive.
        if (remote) {
            newSDP = newSDP.replaceAll("sendrecv", "recvonly");
            newSDP = newSDP.replaceAll("sendonly", "inactive");
        } else {
            newSDP = newSDP.replaceAll("sendrecv", "sendonly");
            newSDP = newSDP.replaceAll("recvonly", "inactive");
        }
        return newSDP;

    }

    /**
     * This method is used to remove crypto:0 line - SRTP crypto issues in SDP
     * @param originalSDP the sdp string
     * @return modified sdp string
     */
    public static String removeCryptoZeroLines(String originalSDP) {
        // Drops only lines starting with a=crypto:0 and keeps other crypto lines. The result
        // always ends with \n.
        if (originalSDP == null || originalSDP.length() <= 0 || !originalSDP.contains("crypto:0")) {
            return originalSDP;
        }
        String[] lines = originalSDP.split("\n");
        String newSdpDescription = "";
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (!line.startsWith("a=crypto:0")) {
                newSdpDescription += line + "\n";
            }
        }
        return newSdpDescription;

    }

    /**
     * This method is used to get the device default orientation
     * @return the device orientation
     */
    public static int getDeviceDefaultOrientation() {

            // Needs Globals.applicationContext to be set before the call.
            WindowManager windowManager =  (WindowManager) Globals.applicationContext.getSystemService(Context.WINDOW_SERVICE);

            Configuration config = Globals.applicationContext.getResources().getConfiguration();

            int rotation = windowManager.getDefaultDisplay().getRotation();

            // When the current rotation and orientation disagree (landscape at 0 or 180, portrait
            // at 90 or 270), the device's natural orientation is landscape.
            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                    config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                    config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else {
                return Configuration.ORIENTATION_PORTRAIT;
            }

    }

}
