// Stand-in for com.gen.rxbilling.client.PurchasesUpdate (RxBilling), which no registry here serves: the outcome of
// a purchase flow, a Play Billing response code with the purchases it brought.
package com.gen.rxbilling.client;

import com.android.billingclient.api.Purchase;

import java.util.List;

public final class PurchasesUpdate {
    private final int responseCode;
    private final List<Purchase> purchases;

    public PurchasesUpdate(int responseCode, List<Purchase> purchases) {
        this.responseCode = responseCode;
        this.purchases = purchases;
    }

    /** A BillingClient.BillingResponseCode: 0 OK, 1 USER_CANCELED, ... */
    public int responseCode() {
        return responseCode;
    }

    public List<Purchase> purchases() {
        return purchases;
    }
}
