/*
 * Runs as a single JUnit test under Robolectric. It starts the StubServer in the same process,
 * points the SDK's host URL at it, initializes the SDK and prints every top-level component and
 * service. It then logs in, asks for the user's credit and logs out. Each step passes a listener
 * that counts down its own latch on both success and failure, and await drains the main looper
 * until that latch opens. The steps therefore run strictly one after another, and a failure is
 * printed instead of stopping the run.
 */
package com.ixroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.billing.IKandyCredit;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.mobile.ServiceProvider;
import com.ixroto.stub.server.StubServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /** Waits for the SDK's answer, running what it posts to the main looper. */
    private static void await(CountDownLatch done) throws InterruptedException {
        // Makes at most 2000 passes of a 10 ms wait, about 20 seconds in all. On timeout the loop
        // just ends without failing, and the next step starts anyway.
        for (int i = 0; i < 2000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        try {
            // The mobile layer checks its native library on the first call; there is none here, so it throws once.
            ServiceProvider.getInstance(RuntimeEnvironment.getApplication());
        } catch (RuntimeException e) {
            // The exception is only printed, so a missing or changed exception never stops the
            // example.
            System.out.println("native library check: " + e.getMessage());
        }
        // The host URL uses the port the server reports, so the SDK's requests reach this server
        // on the loopback address.
        StubServer server = StubServer.start(0);
        Kandy.getGlobalSettings().setKandyHostURL("http://127.0.0.1:" + server.getPort());
        // initialize runs after setKandyHostURL, the same order SdkTest.start uses.
        Kandy.initialize(RuntimeEnvironment.getApplication(), "example-key", "example-secret");
        // These prints show, through each object's toString, what every getter returns after
        // initialize.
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

        // Each step gets a new latch, because a CountDownLatch cannot be reset once it reaches
        // zero.
        CountDownLatch loggedIn = new CountDownLatch(1);
        Kandy.getAccess().login(new KandyRecord("alice@stub.test"), "any", new KandyLoginResponseListener() {
            @Override
            public void onLoginSucceeded() {
                System.out.println("login: " + Kandy.getSession().getKandyUser().getUser() + ", "
                        + Kandy.getAccess().getConnectionState());
                // Counting down on both the success and the failure path lets await return early
                // whatever the outcome.
                loggedIn.countDown();
            }

            @Override
            public void onRequestFailed(int code, String text) {
                System.out.println("login failed: " + code + " " + text);
                loggedIn.countDown();
            }
        });
        await(loggedIn);

        CountDownLatch credit = new CountDownLatch(1);
        // This request is sent once the login wait ends, so it is also sent when login failed.
        services.getBillingService().getUserCredit(new KandyUserCreditResponseListener() {
            @Override
            public void onRequestSuccess(IKandyCredit c) {
                System.out.println("credit: " + c.getCredit());
                credit.countDown();
            }

            @Override
            public void onRequestFailed(int code, String text) {
                System.out.println("credit failed: " + code + " " + text);
                credit.countDown();
            }
        });
        await(credit);

        CountDownLatch loggedOut = new CountDownLatch(1);
        // Logout is requested whatever the earlier steps returned.
        Kandy.getAccess().logout(new KandyLogoutResponseListener() {
            @Override
            public void onLogoutSucceeded() {
                System.out.println("logout: " + Kandy.getAccess().getConnectionState());
                loggedOut.countDown();
            }

            @Override
            public void onRequestFailed(int code, String text) {
                System.out.println("logout failed: " + code + " " + text);
                loggedOut.countDown();
            }
        });
        await(loggedOut);
        server.stop();
    }
}
