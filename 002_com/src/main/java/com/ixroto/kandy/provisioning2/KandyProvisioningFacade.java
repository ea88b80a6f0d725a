package com.ixroto.kandy.provisioning2;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.provisioning.KandyHeaderEnhancementProvisionInfoResponceListener;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyProvisionDataResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.provisioning.handlers.DomainTokenListener;
import com.ixroto.kandy.provisioning.models.DomainAccessToken;

/**
 * This class provides support for fetching the user information,
 * validation and provisioning from the KANDY cloud. In
 * addition to it the user will have the ability to deactivate the provisioned user
 *
 */
public final class KandyProvisioningFacade implements IKandyProvisioning {

	/**
	 * Created lazily by the synchronized getInstance and never cleared.
	 */
	private static KandyProvisioningFacade instance = null;

	private KandyProvisioningFacade() {
		KandyLog.d("KandyProvisioning", "initialize KandyProvisioning");
	}
	

	public static synchronized KandyProvisioningFacade getInstance() {
		if (instance == null) {
			instance = new KandyProvisioningFacade();
		}
		return instance;
	}


	/**
	 * This method triggers from Application layer.<br>
	 * User should pass phoneNumber and the two letter country code.
	 * <p>
	 * @param method             validation type
	 * @param phoneNumber          the user phone number
	 * @param twoLetterISOCountryCode          the user country code
	 * @param commonResponseListener          the response listener
	 */
	@Override
	public void requestCode(KandyValidationMethoud method, String phoneNumber, String twoLetterISOCountryCode,
							final KandyResponseListener commonResponseListener) {
		KandyLog.d("KandyProvisioning", "signup: phoneNumber: " + phoneNumber + " twoLetterISOCountryCode: " +
				twoLetterISOCountryCode);
		// Passing a null prefix skips all prefix checking and padding in the full overload.
		requestCode(method , phoneNumber, twoLetterISOCountryCode, null, commonResponseListener);
	}

	/**
	 * This method triggers from Application layer.<br>
	 * User should pass phoneNumber, the two letter country code and the caller prefix.<br>
	 * The caller prefix can't be longer than 6 digits; a shorter one
	 * is padded with zeros in order to meet the length of 6 digits.
	 * <p>
	 * @param commonResponseListener          the response listener
	 */
	@Override
	public void requestCode(final KandyValidationMethoud validationMethod, final String phoneNumber,
							final String twoLetterISOCountryCode, String callerPhonePrefix,
							final KandyResponseListener commonResponseListener) {
		KandyLog.d("KandyProvisioning", "signup: phoneNumber: " + phoneNumber + " twoLetterISOCountryCode: " +
				twoLetterISOCountryCode + " callerPhonePRefix: " + callerPhonePrefix);

		//Validate User Input

		if (TextUtils.isEmpty(phoneNumber)) {
			// The checks run in order: phone number, then country code, then method. Only the
			// first failure is reported, always with code 2002, and the method returns without a
			// callback if the listener is null.
			if (commonResponseListener != null) {
				commonResponseListener.onRequestFailed(2002, "invalid phone number: " +
						phoneNumber);
			}
			return;
		}

		// Only null or empty is rejected; the length and letters of the country code are not
		// checked here.
		if (TextUtils.isEmpty(twoLetterISOCountryCode)) {
			if (commonResponseListener != null) {
				commonResponseListener.onRequestFailed(2002, "invalid two letter ISO country code: " +
						twoLetterISOCountryCode);
			}
			return;
		}

		if (validationMethod == null) {
			if (commonResponseListener != null) {
				commonResponseListener.onRequestFailed(2002, "invalid validation methoud: " +
						validationMethod);
			}
			return;
		}

		//--- Fix the callerPhonePrefix if needed
		if (!TextUtils.isEmpty(callerPhonePrefix)) {
			// A null or empty prefix is left as it is and passed on unchanged.
			int len = callerPhonePrefix.length();

			// The prefix must be digits only, with at most 6 of them. For example, "12a" and
			// "1234567" are both rejected with 2002.
			if ((!callerPhonePrefix.matches("[0-9]+")) || (len > 6)) {
				KandyLog.w("KandyProvisioning", "requestCode: invalid paramater callerPhonePrefix: "
						+ callerPhonePrefix);
				if(commonResponseListener != null){
					commonResponseListener.onRequestFailed(2002, "Invalid caller phone prefix: " +
							callerPhonePrefix);
				}
				return;
			} else if (len < 6) {
				// Zeros are appended on the right, not the left. For example, "123" gives diff 3
				// and becomes "123000".
				int diff = 6 - len;
				for (int index = 0; index < diff; index++) {
					callerPhonePrefix = callerPhonePrefix + "0";
				}
			}
		}

		// A final copy is needed because callerPhonePrefix may have been reassigned above, and the
		// anonymous listener below has to capture an effectively final value.
		final String fCallerPhonePrefix = callerPhonePrefix;

		//Check Access Token
		String domainAccessToken = KandyCore.getInstance().getSessionManager().getDomain().getAccessToken();

		// If a domain token is already stored, the request goes straight to the module. Otherwise
		// a token is first fetched with the domain API key and secret, and the request is sent
		// only after it arrives.
		if (!TextUtils.isEmpty(domainAccessToken)) {
			KandyCore.getInstance().getModules().getProvisioningModule().requestValidation(validationMethod,
                    phoneNumber, twoLetterISOCountryCode, fCallerPhonePrefix,
                    commonResponseListener);
		} else { // There is no access token - get new token

			String apiKey = Kandy.getSession()
					.getKandyDomain().getApiKey();

			// Both the key and the secret are checked with isEmpty, so null and "" each fail with
			// 2002 before any token request is made.
			if (TextUtils.isEmpty(apiKey)) {
				if (commonResponseListener != null) {
					commonResponseListener.onRequestFailed(2002, "invalid apiKey: " +
							apiKey);
				}
				return;
			}

			String apiSecret = Kandy.getSession()
					.getKandyDomain().getApiSecret();

			if (TextUtils.isEmpty(apiSecret)) {
				if (commonResponseListener != null) {
					commonResponseListener.onRequestFailed(2002, "invalid apiSecret: " +
							apiSecret);
				}
				return;
			}

			KandyCore.getInstance().getModules().getProvisioningModule().requestDomainToken(apiKey,
					apiSecret, new DomainTokenListener() {

						@Override
						public void onRequestFailed(int responseCode, String err) {

							// Token failures keep the server response code and add a "Signup
							// failed: " prefix to the message.
							if (null != commonResponseListener) {
								commonResponseListener.onRequestFailed(responseCode, "Signup failed: " +
										err);
							}
						}

						@Override
						public void onDomainTokenReceived(
								DomainAccessToken kandyAccessToken) {
                            // This sends the same request with the validated, padded arguments
                            // that were captured above.
                            KandyCore.getInstance().getModules().getProvisioningModule().requestValidation(validationMethod, phoneNumber,
                                    twoLetterISOCountryCode, fCallerPhonePrefix,
                                    commonResponseListener);
						}
					});
		}
	}

	/**
	 * This method triggers from Application layer.<br>
	 * User should pass verificationCode, phoneNumber, and two letter
	 * country code.
	 * <p>
	 * @param phoneNumber          the user phone number
	 * @param verificationCode          the code which was sent to the user
	 * @param twoLetterISOCountryCode          two letter country code of the user
	 */
	@Override
	public void validateAndProvision(final String phoneNumber, final String verificationCode, final String twoLetterISOCountryCode,
							   final KandyValidationResponseListener validationListenre) {
		KandyLog.d("KandyProvisioning", "validation: phoneNumber: " + phoneNumber + " validationCode: " + verificationCode + " twoLetterISOCountryCode: " +
                twoLetterISOCountryCode);

        // The facade does no input checks here; the module receives the arguments as given.
        KandyCore.getInstance().getModules().getProvisioningModule().validateUser(phoneNumber, verificationCode, twoLetterISOCountryCode, validationListenre);
	}

	/**
	 * This method triggers from Application layer.<br>
	 * User should listen for call back in case of success or failure of operation.
	 * <p>
	 * @param commonResponseListener          the response listener
	 */
    @Override
    public void deactivate(final KandyResponseListener commonResponseListener) {

        // Logout comes first, and deactivation goes ahead whether logout succeeds or fails. The
        // listener is told only the outcome of the deactivation.
        KandyCore.getInstance().getModules().getAccessModule().logout(new KandyLogoutResponseListener() {

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.d("KandyProvisioning" , "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                performDeactivate(commonResponseListener);
            }

            @Override
            public void onLogoutSucceeded() {
                KandyLog.d("KandyProvisioning" , "onLogoutSucceeded: ");
                performDeactivate(commonResponseListener);
            }
        });
    }
    
    /**
     * The user session is cleared before the module deactivation is requested. A deactivation
     * failure does not restore the session.
     */
    private static void performDeactivate(KandyResponseListener commonResponseListener) {
        KandyCore.getInstance().getModules().getAccessModule().getSession().reset();
        KandyCore.getInstance().getModules().getProvisioningModule().requestRefresh(commonResponseListener);
    }
    

    /**
	 * This method should return details from domain about a user based on userEmail.<br>
	 * The method will return an object that contains the user details.
	 * <p>
	 * @param userEmail the user email
	 */
	@Override
	public void getUserDetails(final String userEmail, final KandyProvsionResponseListener provsionResponseListener) {
		String apiKey = Kandy.getSession()
				.getKandyDomain().getApiKey();

		// A null or empty API key fails with 2002 before anything else is checked.
		if ((apiKey == null) || (TextUtils.isEmpty(apiKey))) {
			if (provsionResponseListener != null) {
				provsionResponseListener.onRequestFailed(2002, "invalid apiKey: " +
						apiKey);
			}
			return;
		}

		String apiSecret = Kandy.getSession()
				.getKandyDomain().getApiSecret();

		// Only null is rejected here, so an empty secret is passed on to the token request.
		if (apiSecret == null) {
			if (provsionResponseListener != null) {
				provsionResponseListener.onRequestFailed(2002, "invalid apiSecret: " +
						apiSecret);
			}
			return;
		}

		// The email is checked after the key and secret, so a missing key or secret is reported
		// first.
		if ((userEmail == null) || (TextUtils.isEmpty(userEmail))) {
			if (provsionResponseListener != null) {
				provsionResponseListener.onRequestFailed(2002, "invalid email Address: " +
						userEmail);
			}
			return;
		}

        // Unlike requestCode, this always requests a new domain token, even when one is already
        // stored. The user lookup runs only after that token arrives.
        KandyCore.getInstance().getModules().getProvisioningModule().requestDomainToken(apiKey,
                apiSecret, new DomainTokenListener() {

                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        if (null != provsionResponseListener) {
                            // The failure message uses the same "Signup failed: " prefix as
                            // requestCode and keeps the server response code.
                            provsionResponseListener.onRequestFailed(responseCode, "Signup failed: " +
                                    err);
                        }
                    }

                    @Override
                    public void onDomainTokenReceived(
                            DomainAccessToken kandyAccessToken) {
                        KandyCore.getInstance().getModules().getProvisioningModule().provisionUser(userEmail, provsionResponseListener);
                    }
                });

	}

	/**
	 * This method triggers from Application layer for fetch provisioning information.<br>
	 * User should pass phone number and country code.
	 * <p>
	 * @param phoneNumber        the phone number of the user to be checked
	 * @param countryCode the country code
	 * @param responseListener the response listener
	 */
	@Override
	public void getUserProvisionInfo(final String phoneNumber, final String countryCode,
			final KandyProvisionInfoResponseListener responseListener) {

		KandyLog.d("KandyProvisioning", "getUserProvisionInfo()");

		KandyCore.getInstance().getModules().getProvisioningModule().requestProvisionInfo(countryCode, phoneNumber, responseListener);
	}

	/**
	 * This method triggers from Application layer for fetch provisioning data
	 * of the user described by the given record.
	 * <p>
	 * @param kandyRecord          the user record
	 * @param responseListener the response listener
	 */
	@Override
	public void getUserProvisionData(final KandyRecord kandyRecord,
			final KandyProvisionDataResponseListener responseListener) {

		// The log tag text is the same as in getUserProvisionInfo.
		KandyLog.d("KandyProvisioning", "getUserProvisionInfo()");

		KandyCore.getInstance().getModules().getProvisioningModule().requestProvisionData(kandyRecord, responseListener);
	}

	/**
	 * Returns all header enhancement details that are saved for a user.
	 * <p><b>Callback:</b></p>
	 * <ul><li>if succeed the listener will get the header enhancement details</li>
	 * <li>if failed the listener will get error code</li></ul>
	 */
	@Override
	public void getHeaderEnhancementProvisionInfo(
			final KandyHeaderEnhancementProvisionInfoResponceListener headerEnhancementListener) {
		KandyLog.d("KandyProvisioning", "getHeaderEnhancementProvisionInfo: listener: " +
                headerEnhancementListener);

        // The listener is passed as given, so a null listener is not rejected here.
        KandyCore.getInstance().getModules().getProvisioningModule().requestHeaderEnhancementInfo(headerEnhancementListener);
	}
}
