/*
 * Turns subscriptions into digital access on the left side of the Either. The value is the
 * user-details list, or an empty list from EmptyDigitalAccessProvider when userDetailsList is
 * None. The class holds no state, so the single SUBSCRIPTIONS_MAPPER instance is shared.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.mpp.EntitlementInfo
import com.elnoro.phoenix.ema.domain.mpp.MppSubscriptions
import com.elnoro.phoenix.ema.domain.mpp.MppUserDetails
import io.reactivex.functions.Function

internal class SubscriptionsToDigitalAccessMapper : Function<MppSubscriptions, Either<List<MppUserDetails>, List<EntitlementInfo>>> {
  override fun apply(subscriptions: MppSubscriptions): Either<List<MppUserDetails>, List<EntitlementInfo>> =
    Either.left(
      subscriptions.userDetailsList
        .getOrElse(EmptyDigitalAccessProvider)
    )

  companion object {
    val SUBSCRIPTIONS_MAPPER = SubscriptionsToDigitalAccessMapper()
  }
}
