/*
 * Checks the SDK right after one initialize call. It must return the given application context,
 * keep the API key in the session's domain and report its version string. Every top-level getter
 * and every service getter must also return a non-null object whose class is under
 * com.ixroto.kandy.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.IKandyServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KandyStartTest {

    private static void assertProgramObject(Object o) {
        // Checked first so that a null fails here, instead of throwing NullPointerException at
        // getClass.
        assertNotNull(o);
        // The class name is the failure message, so the report names the object a failing getter
        // returned.
        assertTrue(o.getClass().getName(), o.getClass().getName().startsWith("com.ixroto.kandy."));
    }

    @Test
    public void initializeThenEveryGetterReturnsTheProgramsObject() {
        // Runs before initialize, the same order SdkTest.start uses.
        SdkTest.passNativeLibraryCheck();
        Kandy.initialize(RuntimeEnvironment.getApplication(), "key", "secret");
        assertSame(RuntimeEnvironment.getApplication(), Kandy.getApplicationContext());
        assertEquals("key", Kandy.getSession().getKandyDomain().getApiKey());
        // The version string is written out literally, so this assertion has to change whenever
        // the SDK's version string does.
        assertEquals("1.8.49", Kandy.getVersion());
        assertProgramObject(Kandy.getAccess());
        assertProgramObject(Kandy.getProvisioning());
        assertProgramObject(Kandy.getSession());
        assertProgramObject(Kandy.getGlobalSettings());
        assertProgramObject(Kandy.getKandyLog());
        IKandyServices services = Kandy.getServices();
        assertProgramObject(services);
        assertProgramObject(services.getCallService());
        assertProgramObject(services.getChatService());
        assertProgramObject(services.getEventsService());
        assertProgramObject(services.getGroupService());
        assertProgramObject(services.getPresenceService());
        assertProgramObject(services.getAddressBookService());
        assertProgramObject(services.getLocationService());
        assertProgramObject(services.getPushService());
        assertProgramObject(services.getProfileService());
        assertProgramObject(services.getBillingService());
        assertProgramObject(services.geCloudStorageService());
        assertProgramObject(services.getMultiPartyConferenceService());
        assertProgramObject(services.getAudioService());
    }
}
