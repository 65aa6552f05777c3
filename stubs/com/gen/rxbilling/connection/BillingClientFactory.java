// Stand-in for com.gen.rxbilling.connection.BillingClientFactory (RxBilling), which no registry here serves. The
// billing stand-in (RxBillingImpl) connects to no store, so it needs nothing of the context.
package com.gen.rxbilling.connection;

import android.content.Context;

public class BillingClientFactory {
    public BillingClientFactory(Context context) {
    }
}
