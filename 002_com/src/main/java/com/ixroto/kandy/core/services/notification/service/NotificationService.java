package com.ixroto.kandy.core.services.notification.service;

import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;

/**
 * Billing module as the service registry hands it out (getLogService).
 */
public interface NotificationService {

    void getUserCredit(KandyUserCreditResponseListener listener);
}
