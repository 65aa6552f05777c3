package com.elnoro.phoenix.ema.services

import arrow.core.Either
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveEntitlementsResponse
import io.reactivex.functions.Function

internal class EntitlementsMapper(
  private val service: MppService
) : Function<RetrieveEntitlementsResponse, Either<List<Subscription>, List<Entitlement>>> {
  /**
   * Entitlements always land on the Right side, opposite to subscriptions, so consumers can tell
   * the two sources apart by side.
   */
  override fun apply(response: RetrieveEntitlementsResponse): Either<List<Subscription>, List<Entitlement>> =
    Either.right(
      service.mapEntitlements(
        response
      )
    )
}
