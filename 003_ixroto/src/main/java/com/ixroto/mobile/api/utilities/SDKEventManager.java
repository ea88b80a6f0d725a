package com.ixroto.mobile.api.utilities;

/**
 * This Class is used to send information of the any SDKEvent change by the User.
 *
 */
public class SDKEventManager {

    /**
     * Private constructor; the class is used only through its static method.
     */
    private SDKEventManager() {

    }

    /**
     * This method used to notify the SDK events
     * @param event
     */
    public static void handleEvent(Constants.SDKEvents event) {
    }
}
