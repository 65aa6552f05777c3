/*
 * Turns the billing purchase list into the stored subscriber flag. Any purchase at all sets it
 * true. An empty list sets it false and also writes -1 under "key-app-direct-conversion".
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.util.common.PreferenceStoreFactory
import io.reactivex.functions.Consumer

internal class SubscriptionConsumer(private val context: Context) : Consumer<List<Purchase>> {

    override fun accept(purchases: List<Purchase>) {
        val value = !purchases.isEmpty()
        val preferenceStore = PreferenceStoreFactory.create(context, "preference-app-subscriber")
        preferenceStore.put("key-app-subscriber", value)
        if (!value) {
            PreferenceStoreFactory
                .create(context, "preference-app-direct-conversion")
                .put("key-app-direct-conversion", -1)
        }
    }
}
