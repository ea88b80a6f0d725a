package com.ixroto.kandy.internal.services.billing;

import com.ixroto.kandy.core.services.notification.service.NotificationService;

/**
 * Base of the billing module implementations.
 */
public abstract class BaseBillingService implements NotificationService {
}
