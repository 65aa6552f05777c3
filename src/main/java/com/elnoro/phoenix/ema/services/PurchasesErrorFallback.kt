/*
 * Replaces any Throwable with an empty purchase list, discarding the error itself.
 */
package com.elnoro.phoenix.ema.services

import com.android.billingclient.api.Purchase
import io.reactivex.functions.Function

private object PurchasesErrorFallback: Function<Throwable, List<Purchase>> {

  override fun apply(it: Throwable): List<Purchase> {
    return listOf()
  }
}
