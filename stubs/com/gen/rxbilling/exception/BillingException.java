// Stand-in for com.gen.rxbilling.exception.BillingException (RxBilling), which no registry here serves: the billing
// errors the app tells apart. The billing stand-in raises none.
package com.gen.rxbilling.exception;

public abstract class BillingException extends Exception {
    BillingException(int code) {
        super("billing response code " + code);
    }

    /** Play Billing's BILLING_UNAVAILABLE (3). */
    public static final class BillingUnavailableException extends BillingException {
        public BillingUnavailableException() {
            super(3);
        }
    }
}
