package com.elnoro.phoenix.ema.services

import android.content.Context
import com.android.billingclient.api.f_2
import com.elnoro.phoenix.ema.util.common.PreferenceStoreFactory
import io.reactivex.functions.Consumer

internal class SubscriptionConsumer(private val context: Context) : Consumer<List<f_2>> {

    override fun accept(purchases: List<f_2>) {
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
