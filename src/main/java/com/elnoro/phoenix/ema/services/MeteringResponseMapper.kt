/*
 * Maps a raw metering response to a MeteringResult through MppService.mapMetering, for the success
 * path of MeteringRequestFunction.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.mpp.MeteringResult
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeteringResponse
import io.reactivex.functions.Function

internal class MeteringResponseMapper(
  private val service: MppService
) : Function<MeteringResponse, MeteringResult> {
  override fun apply(meteringResponse: MeteringResponse): MeteringResult =
    service.mapMetering(meteringResponse)
}
