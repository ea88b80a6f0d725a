/*
 * Lists the provisioning requests a client offers. Six of its methods take a listener type that a
 * response handler in the handlers package casts its listener to. requestValidation and
 * requestRefresh take a plain KandyResponseListener instead.
 */
package com.ixroto.kandy.provisioning.listeners;

import com.ixroto.kandy.api.provisioning.KandyHeaderEnhancementProvisionInfoResponceListener;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyProvisionDataResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.provisioning.handlers.DomainTokenListener;

public interface ProvisioningCallbacks {

        void    requestValidation(final KandyValidationMethoud method,
                                  final String userId,
                                  final String deviceName,
                                  final String userPhoneNumber,
                                  final KandyResponseListener listener);

        void    requestRefresh(KandyResponseListener listener);

        /**
         * Takes the listener type that ValidationResponseHandler reports to.
         */
        void    validateUser(final String userId,
                             final String userPhoneNumber,
                             final String validationCode,
                             KandyValidationResponseListener validationResponseListener);

        /**
         * DomainTokenResponseHandler delivers its token to this kind of listener.
         */
        void requestDomainToken(final String userId,
                                final String userPhoneNumber,
                                DomainTokenListener domainTokenListener);

        /**
         * ProvisionResponseHandler reports to this listener after updating the session user.
         */
        void    provisionUser(final String userId,
                              final KandyProvsionResponseListener listener);

        /**
         * Matches the listener that ProvisionInfoResponseHandler reports to.
         */
        void    requestProvisionInfo(final String userId, final String operator,
                                     final KandyProvisionInfoResponseListener listener);

        void    requestHeaderEnhancementInfo(KandyHeaderEnhancementProvisionInfoResponceListener listener);

        /**
         * The user is passed here as a KandyRecord, while the other requests take a plain string.
         */
        void    requestProvisionData(KandyRecord userId, KandyProvisionDataResponseListener listener);
}
