package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.domain.mpp.Subscriptions
import io.reactivex.functions.Function

internal class SubscriptionsToDigitalAccessMapper : Function<Subscriptions, Either<List<Subscription>, List<Entitlement>>> {
  /**
   * Subscriptions always land on the Left side. Missing items become an empty list, never None or
   * an error.
   */
  override fun apply(subscriptions: Subscriptions): Either<List<Subscription>, List<Entitlement>> =
    Either.left(
      subscriptions.items
        .getOrElse(EmptyDigitalAccessProvider)
    )

  companion object {
    // Holds no state, so one shared instance is reused.
    val SUBSCRIPTIONS_MAPPER = SubscriptionsToDigitalAccessMapper()
  }
}
