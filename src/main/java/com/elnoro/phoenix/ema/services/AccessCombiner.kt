/*
 * Grants access when the user is a subscriber or at least one purchase exists.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.functions.BiFunction

private object AccessCombiner : BiFunction<Option<User>, List<Purchase>, Boolean> {

  override fun apply(userOption: Option<User>, purchases: List<Purchase>): Boolean {
    // An absent user or a null flag reads as not subscribed, so only purchases decide.
    return userOption.orNull()?.isSubscriber == true || !purchases.isEmpty()
  }
}
