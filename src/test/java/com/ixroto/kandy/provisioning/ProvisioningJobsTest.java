/*
 * Exercises the provisioning API against a StubServer that SdkTest.start supplies before each
 * test. Each SDK call reports through a listener that fills a Got: get yields the result, and
 * error gives a failure's text, which begins with the error code. The helpers chain these calls so
 * a test can request an SMS code, read that code back from the server and validate it in one step.
 * Each test uses its own phone number, so the server's records for one test never touch another's.
 */
package com.ixroto.kandy.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixroto.kandy.Got;
import com.ixroto.kandy.SdkTest;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.provisioning.IKandyHeaderEnhancementProvisionInfo;
import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;
import com.ixroto.kandy.api.provisioning.KandyHeaderEnhancementProvisionInfoResponceListener;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyProvisionDataResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyUserProvisionData;
import com.ixroto.kandy.api.services.common.KandyUserProvisionInfo;
import com.ixroto.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProvisioningJobsTest {

    /**
     * Replaced in every setUp; used to read back the validation codes the server generated.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTest.start();
    }

    /**
     * Starts validation for a US number and returns the Got without waiting, so callers choose get
     * for success or error for the failure text.
     */
    private static Got<IKandyValidationResponse> validate(String phone, String code) {
        Got<IKandyValidationResponse> r = new Got<>();
        Kandy.getProvisioning().validateAndProvision(phone, code, "US", new KandyValidationResponseListener() {
            @Override
            public void onRequestSuccess(IKandyValidationResponse response) {
                r.ok(response);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                r.fail(code, text);
            }
        });
        return r;
    }

    /** Requests a code by SMS for the number; returns the code the server made. */
    private String requestCode(String phone) throws Exception {
        Got<Boolean> r = new Got<>();
        // Waiting on get here means the server has stored the code before it is read back.
        Kandy.getProvisioning().requestCode(KandyValidationMethoud.SMS, phone, "US", Got.done(r));
        r.get();
        String code = server.getValidationCode("US", phone);
        assertNotNull(code);
        return code;
    }

    private IKandyValidationResponse provision(String phone) throws Exception {
        // Full provisioning: request an SMS code, then validate with that same code.
        return validate(phone, requestCode(phone)).get();
    }

    private static KandyUserProvisionInfo provisionInfo(String phone) throws Exception {
        Got<KandyUserProvisionInfo> r = new Got<>();
        Kandy.getProvisioning().getUserProvisionInfo(phone, "US", new KandyProvisionInfoResponseListener() {
            @Override
            public void onRequestSucceded(KandyUserProvisionInfo info) {
                r.ok(info);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                r.fail(code, text);
            }
        });
        return r.get();
    }

    @Test
    public void requestCodeBySms() throws Exception {
        requestCode("5550101");
    }

    @Test
    public void requestCodeByCallChecksTheCallerPrefix() throws Exception {
        Got<Boolean> call = new Got<>();
        // A caller prefix of 12 is accepted and a code is stored; the seven-digit prefix fails
        // with error code 2002, and no code is stored for that number.
        Kandy.getProvisioning().requestCode(KandyValidationMethoud.CALL, "5550102", "US", "12", Got.done(call));
        assertTrue(call.get());
        assertNotNull(server.getValidationCode("US", "5550102"));

        Got<Boolean> tooLong = new Got<>();
        Kandy.getProvisioning().requestCode(KandyValidationMethoud.CALL, "5550103", "US", "1234567", Got.done(tooLong));
        assertTrue(tooLong.error().startsWith("2002 "));
        assertNull(server.getValidationCode("US", "5550103"));
    }

    @Test
    public void validateAndProvisionWithTheRightCode() throws Exception {
        IKandyValidationResponse response = provision("5550104");
        // The server forms the user id from the number and its domain, and a successful validation
        // also fills the session's user and domain.
        assertEquals("5550104@stub.test", response.getUserId());
        assertEquals("stub.test", response.getDomainName());
        assertEquals("5550104", Kandy.getSession().getKandyUser().getUser());
        assertEquals("stub.test", Kandy.getSession().getKandyDomain().getName());
        assertTrue(provisionInfo("5550104").isUserProvisioned());
    }

    @Test
    public void validateWithAWrongCodeGetsTheServerError() throws Exception {
        String code = requestCode("5550105");
        // Picks a code that is sure to differ from the real one.
        String wrong = code.equals("0000") ? "1111" : "0000";
        assertTrue(validate("5550105", wrong).error().contains("wrong validation code"));
        assertFalse(provisionInfo("5550105").isUserProvisioned());
    }

    @Test
    public void getUserDetails() throws Exception {
        provision("5550106");
        Got<IKandyUser> r = new Got<>();
        Kandy.getProvisioning().getUserDetails("5550106@stub.test", new KandyProvsionResponseListener() {
            @Override
            public void onRequestSuccess(IKandyUser user) {
                r.ok(user);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                r.fail(code, text);
            }
        });
        assertEquals("5550106@stub.test", r.get().getUserId());
        assertEquals("5550106", r.get().getPhoneNumber());
        // The country code comes back as the US given at validation.
        assertEquals("US", r.get().getCountryCode());
    }

    @Test
    public void getUserProvisionData() throws Exception {
        provision("5550107");
        Got<KandyUserProvisionData> r = new Got<>();
        Kandy.getProvisioning().getUserProvisionData(new KandyRecord("5550107@stub.test"), new KandyProvisionDataResponseListener() {
            @Override
            public void onRequestSucceded(KandyUserProvisionData data) {
                r.ok(data);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                r.fail(code, text);
            }
        });
        assertEquals("5550107", r.get().getJson().getString("user_phone_number"));
    }

    @Test
    public void getHeaderEnhancementProvisionInfo() throws Exception {
        provision("5550108");
        Got<IKandyHeaderEnhancementProvisionInfo> r = new Got<>();
        Kandy.getProvisioning().getHeaderEnhancementProvisionInfo(new KandyHeaderEnhancementProvisionInfoResponceListener() {
            @Override
            public void onRequestSucceded(IKandyHeaderEnhancementProvisionInfo info) {
                r.ok(info);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                r.fail(code, text);
            }
        });
        // The MSISDN is the country code US followed by the number.
        assertEquals("US5550108", r.get().getMSISDN());
        assertFalse(r.get().isOtpRequired());
    }

    @Test
    public void deactivate() throws Exception {
        provision("5550109");
        // Logs the provisioned user in, so the test can check that deactivation leaves the
        // connection state other than CONNECTED.
        SdkTest.login("5550109@stub.test");
        Got<Boolean> r = new Got<>();
        Kandy.getProvisioning().deactivate(Got.done(r));
        assertTrue(r.get());
        assertFalse(Kandy.getAccess().getConnectionState() == KandyConnectionState.CONNECTED);
        assertNull("the session was reset", Kandy.getSession().getKandyUser().getUser());
        SdkTest.start(); // the reset also drops the domain keys
        // After deactivation the number reports neither provisioned nor registered.
        KandyUserProvisionInfo info = provisionInfo("5550109");
        assertFalse(info.isUserProvisioned());
        assertFalse(info.isUserRegistered());
    }
}
