/*
 * Turns an entitlements response into digital access on the right side of the Either, using
 * MppService.mapEntitlements. The left side, user details, comes from
 * SubscriptionsToDigitalAccessMapper instead. The output type matches the input of
 * DigitalAccessUserMapper.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import com.elnoro.phoenix.ema.domain.mpp.EntitlementInfo
import com.elnoro.phoenix.ema.domain.mpp.MppUserDetails
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveEntitlementsResponse
import io.reactivex.functions.Function

internal class EntitlementsMapper(
  private val service: MppService
) : Function<RetrieveEntitlementsResponse, Either<List<MppUserDetails>, List<EntitlementInfo>>> {
  override fun apply(response: RetrieveEntitlementsResponse): Either<List<MppUserDetails>, List<EntitlementInfo>> =
    Either.right(
      service.mapEntitlements(
        response
      )
    )
}
