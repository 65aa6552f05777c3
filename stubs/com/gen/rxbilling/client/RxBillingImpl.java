// Stand-in for com.gen.rxbilling.client.RxBillingImpl (RxBilling over Play Billing), which no registry here serves.
// No store: it answers UNPAID. No purchases; a purchase flow ends cancelled (USER_CANCELED, nothing bought). Sku
// details are built from the skus the caller asks for (each with one price), nothing else. Only a test may give it
// purchases (setPurchases); then they are owned and a purchase flow ends with them.
package com.gen.rxbilling.client;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.gen.rxbilling.connection.BillingClientFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

public class RxBillingImpl implements RxBilling {
    static final String PRICE = "$1.99";
    static final long PRICE_AMOUNT_MICROS = 1_990_000L;

    private final FlowableProcessor<PurchasesUpdate> updates = PublishProcessor.<PurchasesUpdate>create().toSerialized();
    private volatile List<Purchase> purchases = Collections.emptyList();

    public RxBillingImpl(BillingClientFactory billingFactory) {
    }

    /** For tests only: the purchases the user owns from now on. No app code calls it. */
    public void setPurchases(List<Purchase> purchases) {
        this.purchases = Collections.unmodifiableList(new ArrayList<>(purchases));
    }

    @Override
    public Single<List<Purchase>> getPurchases() {
        return Single.fromCallable(new Callable<List<Purchase>>() {
            @Override
            public List<Purchase> call() {
                return purchases;
            }
        });
    }

    @Override
    public Flowable<PurchasesUpdate> purchasesUpdate() {
        return updates;
    }

    @Override
    public Single<List<SkuDetails>> querySkuDetails(final List<String> skus) {
        return Single.fromCallable(new Callable<List<SkuDetails>>() {
            @Override
            public List<SkuDetails> call() throws Exception {
                List<SkuDetails> details = new ArrayList<>();
                for (String sku : skus) {
                    JSONObject json = new JSONObject()
                            .put("productId", sku)
                            .put("type", BillingClient.SkuType.SUBS)
                            .put("price", PRICE)
                            .put("price_amount_micros", PRICE_AMOUNT_MICROS)
                            .put("price_currency_code", "USD")
                            .put("title", sku)
                            .put("description", "");
                    details.add(new SkuDetails(json.toString()));
                }
                return details;
            }
        });
    }

    @Override
    public Completable launchBillingFlow(Activity activity, BillingFlowParams params) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                List<Purchase> owned = purchases;
                updates.onNext(owned.isEmpty()
                        ? new PurchasesUpdate(BillingClient.BillingResponseCode.USER_CANCELED, owned)
                        : new PurchasesUpdate(BillingClient.BillingResponseCode.OK, owned));
            }
        });
    }
}
