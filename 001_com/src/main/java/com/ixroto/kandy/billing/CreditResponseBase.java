package com.ixroto.kandy.billing;

import com.ixroto.kandy.billing.callback.CreditResponseHandler;

/**
 * Abstract base of {@link CreditResponseHandler} implementations
 * @hide
 */
public abstract class CreditResponseBase implements CreditResponseHandler {

}
