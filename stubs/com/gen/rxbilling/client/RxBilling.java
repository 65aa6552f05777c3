// Stand-in for com.gen.rxbilling.client.RxBilling (RxBilling, RxJava over Play Billing), which no registry here
// serves. Its members are named as the app calls them. The implementation is RxBillingImpl: it answers unpaid.
package com.gen.rxbilling.client;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

public interface RxBilling {
    /** The purchases the user owns. */
    Single<List<Purchase>> getPurchases();

    /** The outcome of each purchase flow. */
    Flowable<PurchasesUpdate> purchasesUpdate();

    /** Details of the given subscription skus. */
    Single<List<SkuDetails>> querySkuDetails(List<String> skus);

    /** Starts a purchase flow; its outcome arrives through purchasesUpdate(). */
    Completable launchBillingFlow(Activity activity, BillingFlowParams params);
}
