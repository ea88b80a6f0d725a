package com.ixroto.example;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.stub.server.StubServer;
import com.ixroto.mobile.ServiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: does an app's part under Robolectric against the stand-in server in stubs/.
 * Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class KandyExample {

    @Test
    public void run() throws Exception {
        try {
            // The mobile layer checks its native library on the first call; there is none here, so it throws once.
            ServiceProvider.getInstance(RuntimeEnvironment.getApplication());
        } catch (RuntimeException e) {
            System.out.println("native library check: " + e.getMessage());
        }
        StubServer server = StubServer.start(0);
        Kandy.getGlobalSettings().setKandyHostURL("http://127.0.0.1:" + server.getPort());
        Kandy.initialize(RuntimeEnvironment.getApplication(), "example-key", "example-secret");
        System.out.println("SDK version: " + Kandy.getVersion());
        System.out.println("access: " + Kandy.getAccess());
        System.out.println("provisioning: " + Kandy.getProvisioning());
        System.out.println("session: " + Kandy.getSession());
        System.out.println("global settings: " + Kandy.getGlobalSettings());
        IKandyServices services = Kandy.getServices();
        System.out.println("call service: " + services.getCallService());
        System.out.println("chat service: " + services.getChatService());
        System.out.println("events service: " + services.getEventsService());
        System.out.println("group service: " + services.getGroupService());
        System.out.println("presence service: " + services.getPresenceService());
        System.out.println("address book service: " + services.getAddressBookService());
        System.out.println("location service: " + services.getLocationService());
        System.out.println("push service: " + services.getPushService());
        System.out.println("profile service: " + services.getProfileService());
        System.out.println("billing service: " + services.getBillingService());
        System.out.println("cloud storage service: " + services.geCloudStorageService());
        System.out.println("conference service: " + services.getMultiPartyConferenceService());
        System.out.println("audio service: " + services.getAudioService());
        server.stop();
    }
}
